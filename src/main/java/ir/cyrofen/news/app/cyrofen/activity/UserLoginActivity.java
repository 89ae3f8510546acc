/*
 * Hosts the phone login screen and handles picking and cropping a profile image. onCreate stores
 * the support fragment manager in a static field and places a PhoneLoginFragment in
 * frameContainer. showLoginFragment and onBackPressed read that field, so onCreate must run first.
 * Image picking uses two request codes. Code 1 returns a gallery URI, which is resolved to a file
 * path through MediaStore and passed to startCrop. startCrop asks for code 2, and that result's
 * bitmap is written straight into UserEditActivity's static profile views.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.PhoneLoginFragment;

import ir.cyrofen.app.R;

import java.io.File;

public class UserLoginActivity extends AppCompatActivity {
    /**
     * Static, so it outlives this instance; each onCreate overwrites it with the newest activity's
     * manager.
     */
    private static FragmentManager fragmentManager;

    /**
     * imgUri is a filesystem path, not a URI string, and position becomes the request code. The
     * only caller passes 2, so the crop result arrives in case 2 of onActivityResult.
     */
    private void startCrop(final String imgUri , int position) {
        try {

            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            Uri u ;

            if (Build.VERSION.SDK_INT>23){
                u = FileProvider.getUriForFile(this,"ir.cyrofen.app.provider",new File(imgUri));
                getApplicationContext().grantUriPermission("com.android.camera", u, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }else {
                u = Uri.fromFile(new File(imgUri));
            }

            cropIntent.setDataAndType(u, "image/*");
            // These extras ask for a square 1:1 crop scaled to 200 by 200. return-data true makes
            // the result come back as a bitmap in the "data" extra instead of a file.
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 200);
            cropIntent.putExtra("outputY",  200);
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, position);
        } catch (ActivityNotFoundException anfe) {
            // Thrown when no installed app handles the crop action; it is logged and no crop
            // happens.
            Log.e("Activity Not Found", "" + anfe.toString());
        }
    }

    public void showLoginFragment(){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.left_enter, R.anim.right_out);
        transaction.replace(R.id.frameContainer, new PhoneLoginFragment(), "FragmentUserLogin");
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Gallery pick. The DATA column of the returned URI is queried to get the file path.
            // If the cursor is null, has no row or lacks the column, s stays null and cropping is
            // skipped.
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getData() != null) {
                       Uri selectedImage = data.getData();
                        String[] filePath ={MediaStore.Images.Media.DATA};

                            Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                            if (c != null) {
                                String s = null;
                                try {
                                    if (c.moveToFirst()) {
                                        int columnIndex = c.getColumnIndex(filePath[0]);
                                        if (columnIndex >= 0)
                                            s = c.getString(columnIndex);
                                    }
                                } finally {
                                    // The cursor is closed in finally, so it is released even if
                                    // reading the column throws.
                                    c.close();
                                }
                                if (s != null)
                                    startCrop(s, 2);
                            }

                    }
                }

                break;

            // Crop result. The bitmap from the "data" extra replaces the profile image on
            // UserEditActivity, its label is changed, and imageChanged is set so the edit screen
            // knows a new image exists.
            case 2:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    Bitmap bitmap =extras.getParcelable("data");
                    UserEditActivity.profileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    UserEditActivity.profileImageView.setImageBitmap(bitmap);
                    UserEditActivity.changeImageText.setText("تغییر تصویر");
                    UserEditActivity.imageChanged = true;
                }
                break;


        }
    }

    @Override
    public void onBackPressed() {

        // Back from the verify-code fragment returns to the login fragment instead of leaving the
        // activity.
        if (fragmentManager.findFragmentByTag("FragmentVerifyCodeLogin") != null)
            showLoginFragment();
        else
            super.onBackPressed();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment manager is captured before anything uses it. The login fragment is only
        // added on a fresh start because after recreation the manager restores its own fragments,
        // and adding again would stack a second copy. The tag matches the one showLoginFragment
        // uses.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frameContainer, new PhoneLoginFragment(), "FragmentUserLogin");
            transaction.commit();
        }

    }
}
