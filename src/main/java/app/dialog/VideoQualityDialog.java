package app.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.helper.MediaFileScanner;
import ir.cyrofen.news.app.cyrofen.helper.PermissionRequester;

import java.io.File;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * A custom dialog that presents various video quality options and handles the video download process.
 * <p>
 * This dialog allows a user to select a desired video quality (e.g., 720p, 480p).
 * Upon selection, it manages the entire download lifecycle:
 * <ol>
 * <li>Requests necessary storage permissions.</li>
 * <li>Displays a progress dialog and a notification with progress updates.</li>
 * <li>Downloads the file using the Fast Android Networking library.</li>
 * <li>Scans the downloaded file into the MediaStore, making it visible in gallery apps.</li>
 * <li>Shows a completion notification with an option to open the file.</li>
 * </ol>
 */
public class VideoQualityDialog extends Dialog implements View.OnClickListener {


    // --- Data and Context ---
    private Activity activity;
    private Map<String, String> videoData;

    // --- Utility Variables ---
    private long mLastClickTime = 0;

    // --- UI Components ---
    private TextView btnQuality720p;
    private TextView btnQuality480p;
    private TextView btnQuality360p;
    private TextView btnQuality240p;
    private TextView btnQualityMain;
    // A general-purpose download progress dialog.
    public ProgressDialog progressDialog;

    // --- Notification Components ---
    public NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private int notificationId = 0;
    int lastProgress = 0;


    public VideoQualityDialog(Activity context, Map<String, String> data, String unused) {
        super(context);
        this.activity = context;
        this.videoData = data;
    }

    /**
     * Requests necessary storage permissions based on the Android version.
     * On Android R (API 30) and above, it direct-guides the user to the
     * "All files access" settings screen if the permission is not granted.
     * On older versions, it requests WRITE_EXTERNAL_STORAGE at runtime.
     *
     * @param url The video URL to download if permission is granted.
     */
    private void startDownloadWithPermissionCheck(String url) {
        // On API 30 and above, a missing all-files permission only opens the settings screen. No
        // download starts, and the user must pick a quality again after granting it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // For Android 11 (API 30) and above
            if (Environment.isExternalStorageManager()) {
                // Permission is already granted
                G.createDownloadDir();
                // The file name uses a random number from 0 to 999999999, so repeated downloads of
                // the same video get separate files rather than overwriting one.
                String filepath = "video_" + String.valueOf(new Random().nextInt(1000000000)) + ".mp4";
                startDownload(filepath, url);
            } else {
                // Permission not granted, prompt user to grant it.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        } else {
            // For older Android versions
            PermissionRequester permissionRequester = new PermissionRequester();
            // On older versions the download starts from the grant callback, which may run after
            // the dialog has already been dismissed by onClick().
            permissionRequester.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionRequester.PermissionCallback() {
                @Override
                public void onGranted() {
                    G.createDownloadDir();
                    String filepath = "video_" + String.valueOf(new Random().nextInt(1000000000)) + ".mp4";
                    startDownload(filepath, url);
                }

                @Override
                public void onDenied() {
                    Toast.makeText(G.getContext(), " اجازه ندارد", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Initializes all the TextView buttons for different video qualities
     * and hides any where a URL is not provided.
     */
    private void initViews() {
        btnQuality720p = (TextView) findViewById(R.id.video720);
        btnQuality480p = (TextView) findViewById(R.id.video480);
        btnQuality360p = (TextView) findViewById(R.id.video360);
        btnQuality240p = (TextView) findViewById(R.id.video240);
        btnQualityMain = (TextView) findViewById(R.id.videoMain);

        // A quality whose URL is missing or empty is hidden, so its click never passes a null URL
        // to the download. The "main" button is never hidden by this check.
        if (Objects.equals(videoData.get("720"), null) || Objects.equals(videoData.get("720"), "")) {
            btnQuality720p.setVisibility(View.GONE);
        }
        if (Objects.equals(videoData.get("480"), null) || Objects.equals(videoData.get("480"), "")) {
            btnQuality480p.setVisibility(View.GONE);
        }
        if (Objects.equals(videoData.get("360"), null) || Objects.equals(videoData.get("360"), "")) {
            btnQuality360p.setVisibility(View.GONE);
        }
        if (Objects.equals(videoData.get("240"), null) || Objects.equals(videoData.get("240"), "")) {
            btnQuality240p.setVisibility(View.GONE);
        }
    }

    /**
     * Initiates and manages the process of downloading a video file.
     * <p>
     * This method performs several key tasks:
     * <ul>
     * <li>Sets up and displays a progress ProgressDialog.</li>
     * <li>Configures and shows an "in-progress" notification.</li>
     * <li>Downloads the file from the given URL to the app's download directory.</li>
     * <li>Updates the UI (ProgressDialog and Notification) on download progress.</li>
     * <li>Scans the file into the MediaStore to make it visible in gallery apps.</li>
     * <li>Displays a completion notification with an intent to open the file.</li>
     * </ul>
     *
     * @param fileName      The name to save the file as.
     * @param fileDownloadURL The URL of the video to download.
     */
    private void startDownload(String fileName, String fileDownloadURL) {
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The in-progress notification uses the id assigned in onClick(). That same id is used to
        // cancel it on cancel, failure and completion.
        int notifyID = notificationId;
        String CHANNEL_ID = "Download";
        CharSequence name = "Download";// The user-visible name of the channel.
        String Description = "no sound";

        //region notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(Description);
            mChannel.setSound(null, null);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }

        notificationBuilder = new NotificationCompat.Builder(activity, CHANNEL_ID);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        notificationBuilder.setContentTitle(fileName);
        notificationBuilder.setContentText("در حال آماده سازی برای دانلود...");
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification);

        notificationManager.notify(notifyID, notificationBuilder.build());
        //endregion

        //region progress dialog
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("در حال آماده سازی برای دانلود...");
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "لغو دانلود", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling removes the notification and calls cancel(fileName) with the tag that the
                // download request is given below.
                notificationManager.cancel(notificationId);
                AndroidNetworking.cancel(fileName);
            }
        });
        // "Close" only hides the progress dialog. The download and its notification continue.
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "بستن", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        progressDialog.show();
        //endregion

        //region download
        ANRequest.DownloadBuilder anDownloadRequestBuilder = AndroidNetworking.download(fileDownloadURL, G.downloadDir.toString(), fileName);
        anDownloadRequestBuilder.setPriority(Priority.MEDIUM);
        anDownloadRequestBuilder.doNotCacheResponse();
        anDownloadRequestBuilder.setTag(fileName);
        final ANRequest anDownloadRequest = anDownloadRequestBuilder.build();
        anDownloadRequest.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                // The multiplication happens in long before the division, so large files do not
                // overflow. For example, 512 of 2048 bytes gives 25.
                int percent = totalBytes != 0 ? (int) (bytesDownloaded * 100 / totalBytes) : 0;
                // lastProgress only rises, so the notification and dialog are updated at most once
                // per whole percent. onClick() resets it to 0 for each new download.
                if (percent > lastProgress) {
                    notificationBuilder.setProgress(100, percent, false);
                    notificationBuilder.setContentText("در حال دانلود " + percent + "%");
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    progressDialog.setMessage("در حال دانلود " + percent + "%");
                    lastProgress = percent;
                }

                // The file is scanned into the media store on the progress callback where every
                // byte has arrived, not in the completion callback.
                if (bytesDownloaded != 0 && totalBytes != 0 && bytesDownloaded == totalBytes) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        String filePath = G.downloadDir.toString();
                        File file = new File(filePath, fileName);

                        new MediaFileScanner(activity, file);

                    }else {
                        String filePath = G.downloadDir.toString();
                        File file = new File(filePath, fileName);

                        MediaScannerConnection.scanFile(activity,
                                new String[]{file.toString()},
                                null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        String TAG = "Scanned " + path + ":";
                                        String TAG2 = "-> uri=" + uri;
                                    }
                                });
                    }

                }

            }
        });
        anDownloadRequest.startDownload(new DownloadListener() {
            @Override
            public void onError(ANError anError) {
                progressDialog.dismiss();
                notificationManager.cancel(notificationId);
                if (!"requestCancelledError".equals(anError.getErrorDetail())) {
                    Toast.makeText(activity, "خطا در دانلود فایل", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDownloadComplete() {
                progressDialog.dismiss();
                // The progress notification is removed before the completion notification is
                // posted.
                notificationManager.cancel(notificationId);
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                String CHANNEL_ID = "Download";
                CharSequence name = "Download";// The user-visible name of the channel.
                String Description = "no sound";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                    mChannel.setDescription(Description);
                    mChannel.setSound(null, null);
                    mChannel.enableLights(false);
                    mChannel.setLightColor(Color.BLUE);
                    mChannel.enableVibration(false);
                    notificationManager.createNotificationChannel(mChannel);
                }

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(activity, CHANNEL_ID);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
                notificationBuilder.setContentTitle(fileName);
                notificationBuilder.setContentText("دانلود با موفقیت انجام شد");
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setSmallIcon(R.drawable.ic_notification);

                File dir = G.downloadDir;
                String filePath = dir.toString();
                File file = new File(filePath, fileName);

                String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                String mime = mimetype;
                if (mime == null) {
                    mime = "*/*";
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority string must match the FileProvider declared in the app manifest,
                // or getUriForFile throws.
                Uri fileUri = FileProvider.getUriForFile(activity,
                        "ir.cyrofen.app.provider",
                        file);
                intent.setDataAndType(fileUri, mime);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The read grant lets the viewing app open the content URI without storage
                // permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // FLAG_IMMUTABLE is required for PendingIntents from API 31 onward.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.setContentIntent(resultPendingIntent);

                // The completion notification gets a new random id, so it does not replace other
                // notifications using the shared progress id.
                notificationManager.notify(generateNotificationId(), notificationBuilder.build());

                G.showMessageDialog(activity, "دانلود فایل به اتمام رسید و در مسیر زیر ذخیره شد.", String.valueOf(dir));
            }
        });
        //endregion
    }

    /**
     * Generates a random 4-digit ID for a notification.
     *
     * @return An integer ID between 1000 and 9998.
     */
    public int generateNotificationId() {
        // nextInt(8999) returns 0 to 8998, so the result ranges from 1000 to 9998.
        return new Random().nextInt(8999) + 1000;
    }

    /**
     * Assigns a new random ID to the notificationId field, so that each
     * new download gets its own notification.
     */
    public void assignNotificationId() {
        // A new id is drawn for every download, so concurrent downloads usually keep separate
        // progress notifications. Ids can still repeat.
        notificationId = new Random().nextInt(8999) + 1000;
    }

    /**
     * Handles the back button press. If the dialog is showing, it dismisses the dialog.
     * Otherwise, it allows the default back behavior.
     */
    @Override
    public void onBackPressed() {
        if (this.isShowing()) {
            this.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles click events for the quality buttons.
     * Each click triggers the download process for the corresponding quality and dismisses the dialog.
     * Includes debouncing to prevent rapid multiple clicks.
     *
     * @param v The view that was clicked.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Clicks within 1000 ms of the last accepted one are ignored, so a double tap does not
        // start two downloads.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        } else {
            mLastClickTime = SystemClock.elapsedRealtime();
        }
        // The progress counter is reset before a new download so the first percentages are not
        // suppressed by the previous run.
        lastProgress = 0;
        switch (v.getId()) {
            case R.id.video720:
                assignNotificationId();
                startDownloadWithPermissionCheck(videoData.get("720"));
                // This dialog closes right after the download is started. Progress is then shown
                // only through the progress dialog and the notification.
                this.dismiss();
                break;
            case R.id.video480:
                assignNotificationId();
                startDownloadWithPermissionCheck(videoData.get("480"));
                this.dismiss();
                break;
            case R.id.video360:
                assignNotificationId();
                startDownloadWithPermissionCheck(videoData.get("360"));
                this.dismiss();
                break;
            case R.id.video240:
                assignNotificationId();
                startDownloadWithPermissionCheck(videoData.get("240"));
                this.dismiss();
                break;
            case R.id.videoMain:
                assignNotificationId();
                startDownloadWithPermissionCheck(videoData.get("main"));
                this.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Initializes the dialog's UI from the layout resource and sets up the view
     * and listeners when the dialog is first created.
     *
     * @param savedInstanceState A Bundle containing the dialog's previously
     * frozen state, if any.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_quality);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(lp);

        initViews();
        btnQuality720p.setOnClickListener(this);
        btnQuality480p.setOnClickListener(this);
        btnQuality360p.setOnClickListener(this);
        btnQuality240p.setOnClickListener(this);
        btnQualityMain.setOnClickListener(this);
    }
}
