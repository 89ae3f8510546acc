/*
 * Reacts to the result of a permission request made before downloading a post's media. When
 * granted, it makes sure the download directory exists and derives a file name from the URL. If no
 * file of that name is present, it asks the activity to download it. Otherwise it shows a dialog
 * whose positive and negative buttons are handled by DeleteFileClickListener and
 * OpenVideoClickListener, each given this callback and the file. When denied, it only shows a
 * short toast.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.widget.Toast;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.helper.PermissionRequester;
import ir.cyrofen.news.app.cyrofen.helper.font.FontLoader;
import ir.cyrofen.news.app.cyrofen.helper.font.FontSpanHelper;

import java.io.File;

class DownloadPermissionCallback implements PermissionRequester.PermissionCallback {
    final PostActivity activity;
    final String url;
    final String mimeType;

    DownloadPermissionCallback(PostActivity activity, String url, String mimeType) {
        this.activity = activity;
        this.url = url;
        this.mimeType = mimeType;
    }

    @Override
    public void onGranted() {
        G.createDownloadDir();
        // The name is everything after the last '/', so ".../media/clip.mp4" gives "clip.mp4". A
        // URL with no '/' gives the whole string, since lastIndexOf returns -1 and the substring
        // starts at 0.
        String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
        File file = new File(G.downloadDir.toString() + "/", fileName);

        if (!file.exists()) {
            activity.downloadFile(fileName, url, mimeType);
        } else {
            // The file is already there: offer to download it again or to play it
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
            Typeface type = FontLoader.getInstance(G.getContext(), "fonts/IRAN-Sans-Light.ttf").getTypeface();
            alertDialog.setTitle(FontSpanHelper.applyTypeface(type, "توجه"));
            alertDialog.setMessage(FontSpanHelper.applyTypeface(type, "این فایل قبلا دانلود شده است آیا مجدد مایل به دانلود آن می باشید؟"));
            alertDialog.setPositiveButton("دانلود مجدد", new DeleteFileClickListener(this, file, fileName));
            alertDialog.setNegativeButton("پخش فیلم", new OpenVideoClickListener(this, file));
            alertDialog.create().show();
        }
    }

    @Override
    public void onDenied() {
        Toast.makeText(G.getContext(), "مجوز لغو شد", Toast.LENGTH_SHORT).show();
    }
}
