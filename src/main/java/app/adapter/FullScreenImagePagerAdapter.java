/*
 * Pages through a list of image URLs at full screen. Each page loads its image into a PhotoView
 * with Glide and hides its progress bar once the bitmap arrives. Pages made by instantiateItem are
 * tracked by position in photoViews and removed in destroyItem, which lets shareImage find the
 * page that shows a given drawable. downloadAt picks a new notification id, then requestDownload
 * checks storage access and passes a random file name to startDownload. startDownload drives a
 * progress notification and a dialog from the download callbacks, then posts a notification that
 * opens the saved file. shareImage writes the shown bitmap to a temporary JPEG and offers it in a
 * share chooser.
 */
package app.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.photoview.PhotoView;
import ir.cyrofen.news.app.cyrofen.helper.PermissionRequester;
import ir.cyrofen.news.app.cyrofen.helper.MediaFileScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class FullScreenImagePagerAdapter extends PagerAdapter {

    private Activity activity;
    private LayoutInflater layoutInflater;
    /**
     * Held as passed in. getCount and instantiateItem read it directly, and positions index into
     * it.
     */
    private ArrayList<String> imagePaths;
    /**
     * The PhotoView of the page instantiated most recently. ViewPager also creates the pages next
     * to the visible one, so this need not be the page on screen. photoViewOf returns it when no
     * tracked page matches.
     */
    private PhotoView currentPhotoView;

    private String caption;
    /**
     * Stays 0 until regenerateNotificationId runs, and is replaced on every downloadAt call.
     */
    private int notificationId = 0;
    private NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;
    private static final String TAG = "p0";

    /**
     * Replaced by each startDownload call. The download callbacks use their own captured copies
     * rather than this field.
     */
    public ProgressDialog progressDialog;

    public FullScreenImagePagerAdapter(Activity activity, ArrayList<String> imagePaths, String caption) {
        this.activity = activity;
        this.imagePaths = imagePaths;
        this.caption = caption;
    }

    @Override
    public int getCount() {
        return this.imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated ConstraintLayout itself as the page key, so a plain
        // identity check is enough.
        return view == ((ConstraintLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        layoutInflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("ViewHolder") View viewLayout = layoutInflater.inflate(R.layout.layout_fullscreen_image, container,
                false);
        // Overwritten for every page created, which is what makes it mean the newest page.
        currentPhotoView = viewLayout.findViewById(R.id.imgDisplay);
        final ProgressBar progressBar = viewLayout.findViewById(R.id.progressBar);

        //----------------------- start using glide --------------------
        Glide
                .with(activity)
                .asBitmap()
                .load(imagePaths.get(position))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Bitmap>() {
                    // Returning false lets Glide handle the failure itself. The progress bar is
                    // hidden only on success, so after a failure it stays visible.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(currentPhotoView);

        // Keyed by position, so creating the same position again replaces the older entry.
        photoViews.put(position, currentPhotoView);

        ((ViewPager) container).addView(viewLayout);
        return viewLayout;
    }

    /**
     * Live pages keyed by position. destroyItem removes entries, so only attached pages remain for
     * photoViewOf to search.
     */
    public HashMap<Integer, PhotoView> photoViews = new HashMap<>();

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        ((ViewPager) container).removeView((ConstraintLayout) object);
        photoViews.remove(position);
    }

    /**
     * On API 30 and up, a download starts only when all-files access is already granted. Without
     * it, the user is sent to the settings screen and nothing is downloaded, so the user has to
     * try again afterwards. Below API 30, the write permission is requested and the download runs
     * in onGranted.
     */
    private void requestDownload(final String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                {
                    G.createDownloadDir();
                    // nextInt(1000000000) gives 0..999999999, so a draw of 4821 gives the name
                    // img_4821.jpg.
                    @SuppressLint("HardwareIds") String filename = "img_" + new String(String.valueOf(new Random().nextInt((999999999 - 0) + 1) + 0)) + ".jpg";
                    startDownload(filename, url);

                }
            } else {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        } else {
            new PermissionRequester().requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionRequester.PermissionCallback() {
                @Override
                public void onGranted() {
                    G.createDownloadDir();
                    @SuppressLint("HardwareIds") String filename = "img_" + new String(String.valueOf(new Random().nextInt((999999999 - 0) + 1) + 0)) + ".jpg";
                    startDownload(filename, url);
                }

                @Override
                public void onDenied() {
                    // When the permission is refused, a short toast is the only feedback and no
                    // file is written.
                    Toast.makeText(G.getContext(), " اجازه ندارد", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Shows a progress notification and a dialog, then downloads the URL into G.downloadDir
     * under filename. notificationId has to be set before this call, which downloadAt does.
     */
    private void startDownload(String filename, String url) {
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "Download";
            // Uses the same channel id, "Download", as every notification in this class. Creating
            // a channel that already exists does not fail, so this can run on every download.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("no sound");
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationBuilder = new NotificationCompat.Builder(activity, "Download")
                .setPriority(NotificationCompat.PRIORITY_LOW).setContentTitle(filename)
                .setContentText("در حال آماده سازی برای دانلود...")
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification);
        // Posted before any bytes arrive, with preparing text and no progress bar yet.
        notificationManager.notify(notificationId, notificationBuilder.build());

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("در حال آماده سازی برای دانلود...");
        // Because the dialog is not cancelable, back presses and outside taps leave it open, and
        // only the two buttons below close it.
        progressDialog.setCancelable(false);
        // The cancel button dismisses the dialog, clears the notification and, on API 26 and up,
        // deletes the channel. It then cancels every request tagged TAG, and each download started
        // here uses that same tag.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "لغو دانلود", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                notificationManager.cancel(notificationId);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.deleteNotificationChannel("Download");
                }
                AndroidNetworking.cancel(TAG);

            }
        });
        // The close button only hides the dialog. The download keeps running, and the notification
        // keeps updating.
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "بستن", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        progressDialog.show();

        ANRequest.DownloadBuilder downloadRequestBuilder = AndroidNetworking.download(url,
                G.downloadDir.toString(),
                filename);

        downloadRequestBuilder.setPriority(Priority.MEDIUM);
        // The response is not cached, so repeating the same URL downloads it again.
        downloadRequestBuilder.doNotCacheResponse();
        downloadRequestBuilder.setTag(TAG);


        ANRequest downloadId = downloadRequestBuilder.build();
        // These captures fix this download's notification id, builder and dialog. A later
        // downloadAt call that replaces the fields then cannot redirect this download's updates.
        final int downloadNotificationId = notificationId;
        final NotificationCompat.Builder downloadBuilder = notificationBuilder;
        final ProgressDialog downloadDialog = progressDialog;
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but still needs a counter it can change.
        final int[] shownProgress = {0};
        downloadId.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                // totalBytes can be 0 or negative when the server sends no length; then no
                // percentage is computed. Example: 512000 of 2048000 bytes gives 25.
                int progress = totalBytes > 0 ? (int) ((bytesDownloaded * 100) / totalBytes) : 0;

                // update only when the percentage grows
                if (progress > shownProgress[0]) {
                    downloadBuilder.setProgress(100, progress, false);
                    downloadBuilder.setContentText("در حال دانلود " + progress + "%");
                    notificationManager.notify(downloadNotificationId, downloadBuilder.build());
                    downloadDialog.setMessage("در حال دانلود " + progress + "%");
                    shownProgress[0] = progress;
                }
                // When downloaded bytes equal the known total, the finished file is passed to the
                // media scanner.
                if (bytesDownloaded != 0 && totalBytes != 0) {
                    if (bytesDownloaded == totalBytes) {
                        // Both branches build the same path from the download directory and file
                        // name. Only the scanning call differs by API level.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            final File file = new File(G.downloadDir.toString(), filename);
                            new MediaFileScanner(activity, file);
                        } else {
                            final File mediaFile = new File(G.downloadDir.toString(), filename);
                            MediaScannerConnection.scanFile(activity, new String[]{mediaFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(final String path, final Uri uri) {
                                }
                            });
                        }
                    }
                }
            }
        });
        downloadId.startDownload(new DownloadListener() {
            @Override
            public void onError(ANError anError) {
                // On error, the dialog closes and the progress notification is removed. Nothing
                // else is reported to the user.
                downloadDialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On API 26 and up deleting the channel also removes its progress notification.
                    notificationManager.deleteNotificationChannel("Download");
                } else {
                    notificationManager.cancel(downloadNotificationId);
                }
            }

            @Override
            public void onDownloadComplete() {
                downloadDialog.dismiss();
                // The progress notification is cleared first. Completion then gets its own
                // separate notification.
                notificationManager.cancel(downloadNotificationId);
                NotificationManager mgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel is created again here because the cancel button and onError can
                // delete it on API 26 and up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String NOTIFICATION_CHANNEL_ID = "Download";
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
                    notificationChannel.setDescription("no sound");
                    notificationChannel.setSound(null, null);
                    notificationChannel.enableLights(false);
                    notificationChannel.setLightColor(Color.BLUE);
                    notificationChannel.enableVibration(false);
                    mgr.createNotificationChannel(notificationChannel);
                }
                NotificationCompat.Builder taskFinish = new NotificationCompat.Builder(activity, "Download")
                        .setPriority(NotificationCompat.PRIORITY_LOW).setContentTitle(filename)
                        .setContentText("دانلود با موفقیت انجام شد")
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_notification);

                File file = new File(G.downloadDir.toString(), filename);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
                if (mimeType == null) {
                    mimeType = "*/*";
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A content URI from the FileProvider, together with the read-grant flag, lets the
                // viewer app open the file without file-path access.
                intent.setDataAndType(FileProvider.getUriForFile(activity, "ir.cyrofen.app.provider", file), mimeType);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // FLAG_IMMUTABLE is needed on API 31 and up, where a PendingIntent must declare
                // whether it is mutable.
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                taskFinish.setContentIntent(pendingIntent);

                // The id is a new random value from 1000..9998 rather than downloadNotificationId.
                mgr.notify(randomNotificationId(), taskFinish.build());

                G.showMessageDialog(activity, "دانلود فایل به اتمام رسید و در مسیر زیر ذخیره شد.", String.valueOf(G.downloadDir));

            }
        });
    }

    /**
     * nextInt(8999) gives 0..8998, so ids fall in 1000..9998. For example, a draw of 0 gives 1000.
     */
    public void regenerateNotificationId() {
        int countMessage = 8999;
        notificationId = new Random().nextInt(countMessage) + 1000;
    }

    public int randomNotificationId() {
        int countMessage = 8999;
        return new Random().nextInt(countMessage) + 1000;
    }

    /**
     * Compares drawables by identity against each attached page, so only the very object a page is
     * showing matches.
     */
    private PhotoView photoViewOf(Drawable drawable) {
        for (PhotoView photoView : photoViews.values()) {
            if (photoView.getDrawable() == drawable) {
                return photoView;
            }
        }
        return currentPhotoView;
    }

    /**
     * Must be called instead of requestDownload directly, because it sets the notification id
     * first. position indexes imagePaths, so it must be in 0..getCount()-1.
     */
    public void downloadAt(final int position) {

        regenerateNotificationId();
        requestDownload(imagePaths.get(position));

    }

    /**
     * Shares the given drawable together with the pager caption. On API 30 and up, it needs
     * all-files access, and without it the user is sent to settings. Below API 30, it asks for the
     * write permission and then runs the same steps in onGranted.
     */
    public void shareImage(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                G.createTempDirectory();

                try {
                    // The check looks at the attached page showing the drawable passed in.
                    if (!G.isSameDrawable(activity, photoViewOf(drawable), R.color.transparent)) {

                        // A drawable that is not a BitmapDrawable throws ClassCastException here.
                        // The outer catch prints it and nothing is shared.
                        BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        //create a file to write bitmap data
                        File f = new File(G.tempDir.toString(), "temp.jpg");
                        if (f.exists()) {
                            f.delete();
                        }

                        try {
                            OutputStream outStream = new FileOutputStream(f);
                            // Written as JPEG at quality 100.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                            outStream.flush();
                            outStream.close();
                        } catch (Exception e) {
                            Log.e(TAG, "outStream bitmap Exception : " + e);
                        }

                        // A content URI lets the receiving app read the file through the
                        // FileProvider authority.
                        final Uri myImageUri = FileProvider.getUriForFile(activity,
                                "ir.cyrofen.app.provider", f);

                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("image/*");
                        // The shared text is the caption, a blank line, a fixed promotional line,
                        // then a store link.
                        intent.putExtra(Intent.EXTRA_TEXT, "\uD83D\uDCF8 " + caption + "\n" + "\n" + "دانلود اپلیکیشن خبری آوای شهر \uD83D\uDC47" + "\n" + "https://cafebazaar.ir/app/YOUR_APP_ID/?l=fa");
                        intent.putExtra(Intent.EXTRA_STREAM, myImageUri);
                        activity.startActivity(Intent.createChooser(intent, "Share Image"));
                    } else {
                        // image not loaded yet, ask the user to wait
                        Toast.makeText(activity, "لطفا برای اشتراک گذاری  صبر کنید تا تصویر مورد نظر بارگزاری شود", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without all-files access, the user is sent to the settings screen and nothing is
                // shared. The user has to try again afterwards.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        } else {
            new PermissionRequester().requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionRequester.PermissionCallback() {
                @Override
                public void onGranted() {
                    G.createTempDirectory();
                    try {
                        if (!G.isSameDrawable(activity, photoViewOf(drawable), R.color.transparent)) {

                            BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            //create a file to write bitmap data
                            File f = new File(G.tempDir.toString(), "temp.jpg");
                            if (f.exists()) {
                                f.delete();
                            }

                            try {
                                OutputStream outStream = new FileOutputStream(f);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                                outStream.flush();
                                outStream.close();
                            } catch (Exception e) {
                                Log.e(TAG, "outStream bitmap Exception : " + e);
                            }

                            final Uri myImageUri = FileProvider.getUriForFile(activity,
                                    "ir.cyrofen.app.provider", f);

                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_TEXT, "\uD83D\uDCF8 " + caption + "\n" + "\n" + "دانلود اپلیکیشن خبری آوای شهر \uD83D\uDC47" + "\n" + "https://cafebazaar.ir/app/YOUR_APP_ID/?l=fa");
                            intent.putExtra(Intent.EXTRA_STREAM, myImageUri);
                            activity.startActivity(Intent.createChooser(intent, "Share Image"));
                        } else {
                            // image not loaded yet, ask the user to wait
                            Toast.makeText(activity, "لطفا برای اشتراک گذاری  صبر کنید تا تصویر مورد نظر بارگزاری شود", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDenied() {
                    // When the permission is refused, only a toast is shown and nothing is shared.
                    Toast.makeText(G.getContext(), " canceled permission", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
