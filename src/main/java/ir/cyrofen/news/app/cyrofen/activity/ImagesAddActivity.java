/*
 * Lets a user pick and crop one image, upload it, and then submit it with a written description. A
 * tap on the image view runs pickImage, which opens the storage-permission flow and the cropper.
 * onActivityResult hands the cropped Uri to loadAndCompress, which re-encodes it on a worker
 * thread, and then startUpload calls uploadImage. A successful upload stores the server's image
 * name in selectedImages under the pickAction key. The send button validates the description and
 * calls submitRequest, which posts the description and that name. The progress bar's visibility
 * marks a load or upload as running, and the image view's tag marks whether an upload has
 * succeeded; later steps read both.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.google.android.material.textfield.TextInputLayout;

import app.toast.CustomToast;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;

import ir.cyrofen.news.app.cyrofen.helper.PermissionRequester;
import ir.cyrofen.news.app.cyrofen.helper.font.FontLoader;
import ir.cyrofen.news.app.cyrofen.helper.font.FontSpanHelper;

import app.network.response.ReportResponse;
import app.network.response.UploadStatusResponse;
import app.bottomsheet.ImageOptionsSheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ImagesAddActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = ImagesAddActivity.class.getSimpleName();
    private AppCompatImageView backButton;
    private AppCompatImageView imageView;
    private ProgressBar progressBar;
    private AppCompatImageView uploadedView;
    /**
     * Set to 1 by pickImage; onActivityResult only handles a crop when it equals 1, and it becomes
     * the key in selectedImages.
     */
    private int pickAction = 0;

    private CardView descriptionLayout;
    private TextInputLayout descriptionInput;
    private TextView descriptionText;
    private TextView sendButton;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Maps the pickAction key to the image name returned by the upload endpoint; buildParams reads
     * only key 1, and the send button requires the map to be non-empty.
     */
    public HashMap<Integer, String> selectedImages = new HashMap<>();
    /**
     * Last cropped image Uri, passed to the options sheet when the user taps an image that is
     * already uploaded.
     */
    private Uri imageUri;
    private SweetAlertDialog loadingDialog;
    /**
     * Highest upload percentage shown so far, so the dialog text is only rewritten when the
     * percentage rises.
     */
    private int lastPercent;
    /**
     * Created in startUpload before uploadImage runs; the progress listener and both upload
     * callbacks write to or dismiss it.
     */
    public ProgressDialog uploadDialog;

    /**
     * Chooses between a fresh pick and the options sheet by reading the image view's tag, which
     * uploadImage sets after a successful upload.
     */
    private void pickImage(
            AppCompatImageView imageView,
            AppCompatImageView uploadedView,
            ProgressBar progressBar,
            Uri cropImageUri) {

        pickAction = 1;

        // A null tag or "0" means no upload has succeeded yet, so the picker opens. Once
        // uploadImage sets the tag to "setimage", later taps go to the options sheet instead.
        if (imageView.getTag() == null ||
                imageView.getTag().equals("0")) {

            openImagePicker();

        } else {

            // The progress bar is visible from the start of loadAndCompress until the upload
            // callback hides it. During that time the sheet is blocked and a warning toast is
            // shown.
            if (progressBar.getVisibility() == View.GONE) {

                ImageOptionsSheet imageSheet =
                        new ImageOptionsSheet(
                                this,
                                imageView,
                                uploadedView,
                                0,
                                progressBar,
                                cropImageUri);

                imageSheet.show(getSupportFragmentManager(), imageSheet.getTag());

            } else if (progressBar.getVisibility() == View.VISIBLE) {

                CustomToast.makeWarning(G.getContext(),
                        " برای حذف و تغییر عکس لطفا تا زمان پایان آپلود تصویر صبر کنید. ",
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }

    private void bindViews() {
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        backButton = findViewById(R.id.back_btn);
        imageView = findViewById(R.id.image);
        progressBar = findViewById(R.id.prograss_bar);
        uploadedView = findViewById(R.id.uploaded);
        descriptionLayout = findViewById(R.id.description_layout);
        descriptionInput = findViewById(R.id.description_input);
        descriptionText = findViewById(R.id.description);
        sendButton = findViewById(R.id.send_btn);
    }

    /**
     * Builds the form fields for submitRequest: package name, user id, description, and the
     * uploaded image name when one exists.
     */
    private Map<String, String> buildParams() {

        Map<String, String> param = new HashMap<>();

        param.put("Package", G.getContext().getPackageName());
        param.put("user_id", G.getUserHelper().getUser().getId());

        param.put("description", descriptionText.getText().toString() + "");

        if (selectedImages != null && selectedImages.size() > 0) {

            // Only key 1 is read, matching the pickAction value that pickImage sets and
            // uploadImage uses as the map key.
            int first = 1;

            if (selectedImages.get(first) != null) {

                param.put("image", selectedImages.get(first));
            }
        }

        return param;
    }

    /**
     * Upload progress listener. It turns bytes sent into a whole percentage and writes it into
     * uploadDialog.
     */
    private void updateUploadProgress(long bytesRead, long contentLength) {

        // Integer division floors the result: 512000 of 2048000 bytes gives 25, and 2047999 of
        // 2048000 gives 99.
        long percentValue = 100L * bytesRead / contentLength;

        int percent = (int) percentValue;

        // Repeated callbacks with the same or a lower percentage leave the message unchanged.
        if (percent > lastPercent) {

            String percentSign = "%";

            uploadDialog.setMessage(
                    "در حال آپلود " + percent + percentSign
            );

            lastPercent = percent;
        }

        // After the last byte is sent, the percentage is replaced by a wait message until
        // onResponse or onError dismisses the dialog.
        boolean isEnd = bytesRead != 0 && contentLength != 0 && bytesRead == contentLength;

        if (isEnd) {

            uploadDialog.setMessage(
                    "لطفا کمی صبر کنید "
            );
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then posts the fields from buildParams;
     * createSubmitCallback dismisses that dialog on every outcome.
     */
    private void submitRequest() {

        loadingDialog =
                new SweetAlertDialog(
                        ImagesAddActivity.this,
                        SweetAlertDialog.PROGRESS_TYPE
                );

        loadingDialog.getProgressHelper()
                .setBarColor(Color.parseColor("#A5DC86"));

        String dialogText = "لطفا صبر کنید...";
        loadingDialog.setTitleText(dialogText);

        loadingDialog.setCancelable(false);
        loadingDialog.show();

        String url = "https://api.news.example/app-api/images/setImageUploaed";

        ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(url);

        requestBuilder.addBodyParameter(buildParams());

        requestBuilder.setPriority(Priority.MEDIUM);
        requestBuilder.setTag(TAG);

        requestBuilder.build().getAsString(createSubmitCallback());
    }

    /**
     * Moves focus to a field, and only when focus is actually gained forces the soft keyboard to
     * stay visible.
     */
    private void focusView(View field) {

        boolean focused = field.requestFocus();

        if (focused) {

            int softInputMode =
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;

            getWindow().setSoftInputMode(softInputMode);
        }
    }

    /**
     * Callback for the final submit. It always dismisses loadingDialog first, then reports
     * success, a server-side error, a parse failure or a connection error.
     */
    private StringRequestListener createSubmitCallback() {

        return new StringRequestListener() {

            @Override
            public void onResponse(String s) {

                loadingDialog.dismiss();

                String tag = TAG;
                String msg = "onResponsexxxx: " + s;

                try {

                    ReportResponse response =
                            G.getGson()
                                    .fromJson(s, ReportResponse.class);

                    // A response that fails to parse, or a null response, throws into the catch
                    // below and only shows an error toast.
                    boolean hasError = response.getError();

                    if (!hasError) {

                        // The uploaded name is dropped once the server accepts the submission.
                        selectedImages.clear();

                        SweetAlertDialog dialog =
                                new SweetAlertDialog(
                                        ImagesAddActivity.this,
                                        SweetAlertDialog.SUCCESS_TYPE
                                );

                        dialog.setTitle("تصویر شما با موفقیت ثبت گردید");

                        String confirmText = "متوجه شدم";
                        dialog.setContentText("پس از بررسی توسط مدیریت نوای شهر منتشر می شود.");

                        dialog.setConfirmText(confirmText);

                        // The success dialog is non-cancelable, so this confirm button is its only
                        // way out. It closes the dialog and finishes the activity.
                        SweetAlertDialog.OnSweetClickListener listener = sweetAlertDialog -> closeDialog(sweetAlertDialog);
                        dialog.setConfirmClickListener(listener);

                        dialog.setCancelable(false);
                        dialog.show();

                    } else {

                        String errorTitle =
                                G.getContext()
                                        .getString(R.string.error_ads);

                        String errorMsg = "خطایی رخ داد!";

                        G.showWarningDialog(
                                ImagesAddActivity.this,
                                errorTitle,
                                errorMsg
                        );
                    }

                } catch (Exception e) {

                    String msgError = "خطایی رخ داد!";

                    CustomToast.makeError(
                            G.getContext(),
                            msgError,
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }

            private void closeDialog(SweetAlertDialog sweetAlertDialog) {

                sweetAlertDialog.cancel();

                finish();
            }

            @Override
            public void onError(ANError anError) {

                loadingDialog.dismiss();

                String type = anError.getErrorDetail();

                // Errors with no detail string end here silently; only the "connectionError"
                // detail gets a toast.
                if (type == null) {
                    return;
                }

                String connectionError = "connectionError";

                if (type.equals(connectionError)) {

                    String noConnectionMsg =
                            G.getContext()
                                    .getString(R.string.error_conction_internet);

                    CustomToast.makeError(
                            G.getContext(),
                            noConnectionMsg,
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        };
    }

    /**
     * Sends the prepared JPEG as the multipart field "image" and updates the status icon and tags
     * from the result. On success it records the server's image name in selectedImages.
     */
    private void uploadImage(File imagePath,
                             AppCompatImageView image,
                             AppCompatImageView uploaded,
                             ProgressBar progressBar,
                             int pickAction) {

        // Reset so a second upload shows progress from 0. Without it, messages would stay frozen
        // until the old percentage was passed.
        lastPercent = 0;

        String requestTag = "IdImageUpload";

        OkHttpClient httpClient;

        httpClient = new OkHttpClient();

        int newTimeOut = 360;

        TimeUnit unitSecond = TimeUnit.SECONDS;

        // Connect, read and write timeouts of 360 seconds apply only to this upload's client, not
        // to the submit request.
        httpClient = httpClient.newBuilder()
                .connectTimeout(newTimeOut, unitSecond)
                .readTimeout(newTimeOut, unitSecond)
                .writeTimeout(newTimeOut, unitSecond)
                .build();


        progressBar.setVisibility(View.VISIBLE);

        String url = "https://api.news.example/app-api/images/uploadImageActivity";

        ANRequest.MultiPartBuilder builder = AndroidNetworking.upload(url);
        builder.addMultipartFile("image", imagePath);
        // startUpload's cancel button cancels requests by this same tag, so the two strings must
        // stay equal.
        builder.setTag(requestTag);

        builder.setOkHttpClient(httpClient);

        builder.setPriority(Priority.MEDIUM);

        ANRequest req = builder.build();
        // The listener writes into uploadDialog, so startUpload must create the dialog before
        // calling this method.
        req.setUploadProgressListener(this::updateUploadProgress);

        req.getAsString(new StringRequestListener() {

            @Override
            public void onError(ANError error) {
                String tag = TAG;
                String msg = "onResponssadasdasde: " + error;
                // On failure the spinner is replaced by an error icon tagged "ErrorUpload". The
                // image view's tag is not changed here.
                uploadDialog.dismiss();
                progressBar.setVisibility(View.GONE);
                uploaded.setVisibility(View.VISIBLE);
                Drawable d = AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_error_dialog);
                uploaded.setImageDrawable(d);
                uploaded.setTag("ErrorUpload");
                if (error.getErrorDetail() == null) {
                    return;
                }
                boolean isConnError = error.getErrorDetail().equals("connectionError");
                if (isConnError) {
                    CustomToast.makeError(
                            G.getContext(),
                            getString(R.string.error_conction_internet),
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }

            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                uploadDialog.dismiss();
                String tag = TAG;
                String msg = "onResponssadasdasde: " + response;
                try {
                    UploadStatusResponse successImage =
                            G.getGson().fromJson(response,
                                    UploadStatusResponse.class);
                    // On success the image view is tagged "setimage", so a later tap opens the
                    // options sheet, and the server name is stored for buildParams.
                    if (successImage.getStatus()) {
                        Toast.makeText(G.getContext(),
                                "آپلود فایل با موفقیت به اتمام رسید",
                                Toast.LENGTH_SHORT)
                                .show();
                        uploaded.setVisibility(View.VISIBLE);
                        Drawable d = AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_cloud_upload);
                        uploaded.setImageDrawable(d);
                        uploaded.setTag("");
                        image.setTag("setimage");

                        selectedImages.put(pickAction, successImage.getImageName());

                    } else {
                        // The toast appears only when the response carries errors, but the error
                        // icon is shown either way.
                        if (successImage.getErrors() != null) {
                            CustomToast.makeError(
                                    G.getContext(),
                                    "خطایی رخ داد!",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                        Drawable d = AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_error_dialog);
                        uploaded.setImageDrawable(d);
                        uploaded.setVisibility(View.VISIBLE);
                        uploaded.setTag("ErrorUpload");
                    }
                } catch (Exception e) {
                    CustomToast.makeError(
                            G.getContext(),
                            "خطایی رخ داد!",
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        });
    }

    /**
     * Runs after the send button's length and image checks. It validates the description, then
     * either submits or warns that an upload is still running.
     */
    private void confirmSubmit() {

        if (!validateDescription()) {
            return;
        }

        final int zeroValue = 0;

        // View.VISIBLE is 0, so this branch runs when the progress bar is GONE or INVISIBLE,
        // meaning no load or upload is in progress.
        if (progressBar.getVisibility() != zeroValue) {

            submitRequest();

        } else {

            int alertThemeRes = R.style.AppCompatAlertDialogStyle;

            AlertDialog.Builder dialogBuilder =
                    new AlertDialog.Builder(
                            this,
                            alertThemeRes
                    );

            String font = "fonts/IRAN-Sans-Light.ttf";

            String warningTitle = "هشدار";

            Typeface titleTypeface = FontLoader.getInstance(this, font).getTypeface();

            CharSequence warningText = FontSpanHelper.applyTypeface(titleTypeface, warningTitle);

            dialogBuilder.setTitle(warningText);

            String warningMessage =
                    "آپلود تصاویر در حال انجام است و هنوز به اتمام نرسیده است . ";

            Typeface messageTypeface = FontLoader.getInstance(this, font).getTypeface();

            CharSequence messageText = FontSpanHelper.applyTypeface(messageTypeface, warningMessage);

            dialogBuilder.setMessage(messageText);

            dialogBuilder.setIcon(R.drawable.ic_error_dialog);

            String btnText = "صبر میکنم";

            // The dialog offers only a dismiss button; the user must send again once the upload
            // finishes.
            dialogBuilder.setNegativeButton(btnText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {

                    dialog.dismiss();
                }
            });

            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
    }

    /**
     * Rejects descriptions that contain an apostrophe or are blank after trimming. It shows the
     * error on the input layout and focuses the field.
     */
    private boolean validateDescription() {

        String descriptionValue =
                descriptionText.getText().toString();

        String badChar = "'";

        boolean containsBadChar =
                descriptionValue.contains(badChar);

        if (containsBadChar) {

            int errorText =
                    R.string.error_edt_carocter;

            descriptionInput.setError(getString(errorText));

            focusView(descriptionText);

            return false;
        }

        boolean error = false;

        // The error is cleared between checks so a fixed apostrophe error does not linger when the
        // next check passes.
        descriptionInput.setErrorEnabled(error);

        String trimmed =
                descriptionText.getText()
                        .toString()
                        .trim();

        // The send button's length check counts spaces, so ten spaces pass it but are rejected
        // here.
        boolean isEmpty = trimmed.isEmpty();

        if (isEmpty) {

            int errorText =
                    R.string.error_edt_text;

            descriptionInput.setError(getString(errorText));

            focusView(descriptionText);

            return false;
        }

        boolean isError = false;

        descriptionInput.setErrorEnabled(isError);

        return true;
    }

    /**
     * Starts the crop activity once storage access is available, using a different permission path
     * below and from Android 11 (API 30) upward.
     */
    public void openImagePicker() {

        int androidR = Build.VERSION_CODES.R;
        int buildVersion = Build.VERSION.SDK_INT;

        boolean isAndroidR =
                buildVersion >= androidR;

        // Below API 30 the runtime WRITE_EXTERNAL_STORAGE permission is requested through
        // PermissionRequester, and the cropper starts only in onGranted.
        if (!isAndroidR) {

            PermissionRequester requester =
                    new PermissionRequester();

            String permission =
                    Manifest.permission.WRITE_EXTERNAL_STORAGE;

            requester.requestPermission(
                    ImagesAddActivity.this,
                    permission,
                    new PermissionRequester.PermissionCallback() {

                        @Override
                        public void onGranted() {
                            G.createDownloadDir();
                            try {
                                CropImage.ActivityBuilder imageCrop = CropImage
                                        .activity();

                                CropImageView.Guidelines guidelinesMode =
                                        CropImageView.Guidelines.ON;

                                imageCrop.setGuidelines(guidelinesMode);

                                imageCrop.start(ImagesAddActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onDenied() {
                            CustomToast.makeError(
                                    G.getContext(),
                                    "درخواست لغو شد",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    });

        } else {

            // From API 30 the all-files-access grant is checked instead of a runtime permission.
            boolean hasPermission =
                    Environment.isExternalStorageManager();

            if (hasPermission) {

                try {
                    CropImage.ActivityBuilder imageCrop = CropImage
                            .activity();

                    CropImageView.Guidelines guidelinesMode =
                            CropImageView.Guidelines.ON;

                    imageCrop.setGuidelines(guidelinesMode);

                    imageCrop.start(ImagesAddActivity.this);
                } catch (Exception e) {
                    Toast.makeText(G.getContext(),
                            "خطا در انتخاب تصویر",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } else {

                // Without the grant, the system settings screen for this package is opened. The
                // cropper is not started here; a later tap runs the check again.
                String actionValue =
                        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION;

                Intent intent = new Intent(actionValue);

                String uriSchemePackage = "package";

                Uri uri = Uri.fromParts(uriSchemePackage, getPackageName(), null);

                intent.setData(uri);

                startActivity(intent);
            }
        }
    }

    /**
     * Estimates a file's size in whole kilobytes from InputStream.available(), flooring the
     * result. It returns 0 if the stream cannot be opened or read.
     */
    public int getFileSizeKb(Uri uri, Activity context) {
        InputStream in = null;
        try {
            ContentResolver cr = context.getContentResolver();
            in = cr.openInputStream(uri);
        } catch (Exception e) {
        }
        int sizeinKb = 0;
        try {
            // If openInputStream threw, in is still null. The exception here is swallowed and 0 is
            // returned.
            long sizeInBytes = in.available();
            sizeinKb = (int) (sizeInBytes / 1024);
        } catch (Exception e) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }

        return sizeinKb;
    }

    /**
     * Shows the progress bar, decodes the Uri to a bitmap with Glide, and hands it to
     * compressAndPrepare on a new thread. The steps that follow reach the UI only through posted
     * runnables.
     */
    public void loadAndCompress(AppCompatImageView imageView,
                                Uri uri,
                                AppCompatImageView uploaded,
                                ProgressBar progressBar,
                                int pickAction) {

        // Made visible here, before the upload starts, so pickImage and confirmSubmit already
        // treat the image as busy while it is being decoded and compressed.
        progressBar.setVisibility(View.VISIBLE);

        RequestManager glide = Glide.with(this);
        RequestBuilder<Bitmap> asBitmapReq = glide.asBitmap();
        RequestBuilder<Bitmap> loadWithUri = asBitmapReq.load(uri);

        loadWithUri.into(new CustomTarget<Bitmap>() {

            @Override
            public void onResourceReady(@NonNull Bitmap resource,
                                        @Nullable Transition<? super Bitmap> transition) {

                // File size lookup, JPEG encoding and the file write all run on this thread, so
                // each UI change afterwards goes through G.getHandler().post.
                Thread thread =
                        new Thread(() ->
                                compressAndPrepare(uri,
                                        progressBar,
                                        imageView,
                                        resource,
                                        uploaded,
                                        pickAction));

                thread.start();
            }

            // Checks the source size, writes the bitmap to a fixed JPEG file in external storage,
            // and then posts startUpload. A size or write failure ends the chain early.
            private void compressAndPrepare(final Uri uri,
                                            final ProgressBar progressBar,
                                            final AppCompatImageView imageView,
                                            final Bitmap resource,
                                            final AppCompatImageView uploaded,
                                            final int pickAction) {

                int fileSizeKb =
                        getFileSizeKb(uri, ImagesAddActivity.this);

                // Images larger than 3 MB are rejected
                int maxKb = 3 * 1024;

                // Example: 3,146,239 bytes floors to 3072 KB and is accepted; 3,146,752 bytes
                // gives 3073 KB and is rejected.
                if (fileSizeKb > maxKb) {

                    Handler handler = G.getHandler();
                    Runnable runnable = () -> showSizeError(progressBar, imageView);

                    handler.post(runnable);

                } else {

                    File externalDir =
                            Environment.getExternalStorageDirectory();

                    String fileName = "zxc.jpg";

                    File finalFile =
                            new File(externalDir, fileName);

                    // The same file name is used for every pick, so an earlier copy is removed
                    // before writing.
                    boolean exists = finalFile.exists();

                    if (exists) {
                        finalFile.delete();
                    }

                    try {
                        OutputStream fos =
                                new FileOutputStream(finalFile);

                        Bitmap rescon = resource;

                        // The decoded bitmap is re-encoded as JPEG at quality 90, regardless of
                        // the original format. If writing fails, no upload is started and the
                        // progress bar is hidden again.
                        boolean written = rescon.compress(
                                Bitmap.CompressFormat.JPEG,
                                90,
                                fos
                        );

                        fos.flush();
                        fos.close();

                        if (!written) {
                            throw new IOException();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        // The write failed, so the chain stops here: the progress bar is hidden,
                        // an error toast is shown, and startUpload is never posted.
                        G.getHandler().post(() -> {
                            progressBar.setVisibility(View.GONE);
                            CustomToast.makeError(
                                    G.getContext(),
                                    "خطایی رخ داد!",
                                    Toast.LENGTH_SHORT
                            ).show();
                        });
                        return;
                    }

                    long length = finalFile.length();

                    long newValue = length / 1024;

                    Handler handler = G.getHandler();
                    // finalFile is final, so the posted lambda can capture it for startUpload.
                    Runnable runnable = () -> startUpload(progressBar, finalFile, imageView, uploaded, pickAction);

                    handler.post(runnable);
                }
            }

            // Builds a new, non-cancelable upload dialog with cancel and background buttons, then
            // calls uploadImage, which relies on this dialog already existing.
            private void startUpload(final ProgressBar progressBar,
                                     final File finalFile,
                                     final AppCompatImageView imageView,
                                     final AppCompatImageView uploaded,
                                     final int pickAction) {

                uploadDialog = new ProgressDialog(ImagesAddActivity.this);

                String uploadMessage =
                        "در حال آماده سازی برای آپلود...";

                uploadDialog.setMessage(uploadMessage);
                uploadDialog.setCancelable(false);

                String cancelText = "لغو آپلود";

                // Cancel dismisses the dialog and cancels the network request through the tag that
                // uploadImage sets.
                uploadDialog.setButton(
                        DialogInterface.BUTTON_NEGATIVE,
                        cancelText,
                        (dialog, which) -> {
                            dialog.dismiss();
                            String tag = "IdImageUpload";
                            AndroidNetworking.cancel(tag);
                        }
                );

                String backgroundText = "آپلود در پس زمینه";

                // The background button only hides the dialog. The upload keeps running and the
                // progress bar stays visible, so confirmSubmit keeps showing its warning.
                uploadDialog.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        backgroundText,
                        (dialog, which) -> dialog.dismiss()
                );

                uploadDialog.show();

                progressBar.setVisibility(View.VISIBLE);

                uploadImage(
                        finalFile,
                        imageView,
                        uploaded,
                        progressBar,
                        pickAction
                );
            }

            // Runs when the source exceeds 3072 KB: it hides the progress bar, shows a toast and a
            // warning dialog, and resets the image to the add-image icon.
            private void showSizeError(final ProgressBar progressBar,
                                       final AppCompatImageView imageView) {

                progressBar.setVisibility(View.GONE);

                String message =
                        " متاسفانه حجم عکس بیش از 3 مگابایت است ";

                CustomToast.makeWarning(
                        G.getContext(),
                        message,
                        Toast.LENGTH_SHORT
                ).show();

                String title = "محدودیت حجم عکس";
                String msg = "حجم عکس باید کمتر از 3 مگابایت باشد";

                G.showWarningDialog(
                        ImagesAddActivity.this,
                        title,
                        msg
                );

                Drawable d =
                        AppCompatResources.getDrawable(
                                G.getContext(),
                                R.drawable.ic_add_image
                        );

                // Replaces the crop preview that onActivityResult loaded. The tag is untouched, so
                // a later tap still follows whatever the tag says.
                imageView.setImageDrawable(d);
            }

            // Nothing to release here: this target passes the bitmap only to compressAndPrepare
            // and never shows it in a view.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    /**
     * Handles the cropper's result. On success it shows a preview and starts loadAndCompress, but
     * only when pickImage set pickAction to 1.
     */
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        int cropRequest = 203;

        if (requestCode == cropRequest) {

            CropImageView.CropResult cropResult =
                    CropImage.getActivityResult(data);

            int okResult = -1;

            // -1 is Activity.RESULT_OK.
            if (resultCode == okResult) {

                // Stored so a later tap on the uploaded image can pass it to the options sheet.
                imageUri = cropResult.getUriContent();

                final int imageAction = 1;
                if (pickAction == imageAction) {

                    RequestManager glide = Glide.with(this);
                    RequestBuilder<Bitmap> asBitmapReq = glide.asBitmap();
                    RequestBuilder<Bitmap> loadWithImage = asBitmapReq.load(cropResult.getUriContent());

                    // This preview is a separate Glide load; the bitmap used for compression comes
                    // from loadAndCompress's own request.
                    loadWithImage.into(imageView);

                    loadAndCompress(
                            imageView,
                            cropResult.getUriContent(),
                            uploadedView,
                            progressBar,
                            pickAction
                    );
                }

            } else {
                int cropError = 204;

                if (resultCode == cropError) {
                    cropResult.getError();
                }
            }
        }
    }

    private long lastClickTime; // Stores the time of the last click

    /**
     * One handler for the back button, the image view and the send button, all registered in
     * onCreate.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {

        long currentTime =
                SystemClock.elapsedRealtime();

        long threshold = 1000L;

        boolean isTooFast =
                currentTime - lastClickTime < threshold;

        // Taps less than 1000 ms apart are dropped. For example, taps at 5000 ms and 5600 ms run
        // only the first.
        if (isTooFast) {
            return;
        }

        lastClickTime =
                SystemClock.elapsedRealtime();

        int id = v.getId();

        int backBtn =
                R.id.back_btn;

        if (id == backBtn) {

            finish();
            return;
        }

        int imageId =
                R.id.image;

        if (id == imageId) {

            pickImage(
                    imageView,
                    uploadedView,
                    progressBar,
                    imageUri
            );
            return;
        }

        int sendBtn =
                R.id.send_btn;

        if (id == sendBtn) {

            int descriptionLength =
                    descriptionText.getText()
                            .toString()
                            .length();

            // The length counts every character, spaces included; a 9-character description is
            // rejected before any image check.
            int minLength = 10;

            int zeroValue = 0;

            boolean shortDescription =
                    descriptionLength < minLength;

            if (shortDescription) {

                int errorText =
                        R.string.error_edt_carocter_length_text;

                descriptionInput.setError(getString(errorText));

                focusView(descriptionText);

            } else {

                // The map fills only after uploadImage succeeds, so this branch requires a
                // completed upload, not just a picked image.
                boolean hasImages =
                        selectedImages != null &&
                                selectedImages.size() > zeroValue;

                if (hasImages) {

                    confirmSubmit();

                } else {

                    String msg =
                            " انتخاب تصویر الزامی است. ";

                    CustomToast.makeWarning(
                            G.getContext(),
                            msg,
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        }
    }
    /**
     * Inflates the layout, binds the views, applies night or light background colours from the
     * user's mode flag, and registers this activity as the click listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_add);

        bindViews();

        // When getMode() returns true, the night background and card colours are used; otherwise
        // the light ones are.
        if (G.getUserHelper().getMode()) {
            coordinatorLayout.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.background_night)
            );
            descriptionLayout.setCardBackgroundColor(
                    ContextCompat.getColor(this, R.color.card_view_night)
            );
        } else {
            coordinatorLayout.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.background_light)
            );
            descriptionLayout.setCardBackgroundColor(
                    ContextCompat.getColor(this, R.color.card_view)
            );
        }

        backButton.setOnClickListener(this);
        imageView.setOnClickListener(this);
        sendButton.setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on to PermissionRequester.deliverResult with this
        // activity, so the request made in openImagePicker can resolve.
        PermissionRequester.deliverResult(this, requestCode, permissions, grantResults);
    }
}
