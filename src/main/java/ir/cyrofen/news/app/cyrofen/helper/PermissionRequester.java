package ir.cyrofen.news.app.cyrofen.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

/**
 * Requests one runtime permission and reports the outcome through a broadcast with the action
 * "PERMISSION_RECEIVER".
 */
public class PermissionRequester {

    //broadCast
    private BroadcastReceiver resultReceiver;

    //PermissionCallback
    private PermissionCallback callback;

    //activity
    private Activity activity;

    /**
     * callback for permission request
     */
    public static interface PermissionCallback{
        public void onGranted();
        public void onDenied();
    }

    /**
     * register a receiver to get the permission result broadcast
     */
    private void registerResultReceiver(){

        // The receiver expects a "requestCode" int, a "permissions" string array and a
        // "grantResults" int array in its extras.
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if(bundle != null) {
                    int requestCode = bundle.getInt("requestCode");
                    String permissions[] = intent.getStringArrayExtra("permissions");
                    int[] grantedResults = intent.getIntArrayExtra("grantResults");
                    onRequestPermissionsResult(requestCode, permissions, grantedResults);
                    // The receiver is unregistered after the first result, so each request handles
                    // exactly one broadcast.
                    activity.unregisterReceiver(resultReceiver);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PERMISSION_RECEIVER");
        // From Android 13 a receiver must say whether other apps may reach it; this one is only
        // for the app's own broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            activity.registerReceiver(resultReceiver , intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            activity.registerReceiver(resultReceiver , intentFilter);
    }

    /**
     * call it for request permission
     * @param activity context to call ActivityCompat.requestPermissions
     * @param permission android.Manifest.permission.*
     * @param result if permission granted or denied this method will be called
     */
    public void requestPermission(Activity activity, String permission, PermissionCallback result){

        callback = result;
        this.activity = activity;

        // Runtime permissions apply only from API 23 onward; on older versions, permissions
        // granted at install count as already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED){
                //delivers result immediately if it is already granted
                callback.onGranted();
                return;
            }

            //register receiver to get the result
            registerResultReceiver();

            // The request code is always 1, and the result arrives through the broadcast rather
            // than through this call.
            ActivityCompat.requestPermissions(this.activity, new String[]{permission},1);
        }
        else
        {
            //delivers result immediately below Marshmallow (23)
            callback.onGranted();
        }
    }

    /**
     * Hands an activity's onRequestPermissionsResult on to the waiting request: the answer to its
     * request code 1 goes out as the "PERMISSION_RECEIVER" broadcast; other codes are the activity's own.
     */
    public static void deliverResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1)
            activity.sendBroadcast(new Intent("PERMISSION_RECEIVER").setPackage(activity.getPackageName()).putExtra("requestCode", requestCode)
                    .putExtra("permissions", permissions).putExtra("grantResults", grantResults));
    }

    /**
     * delivers result of permission request to the callback
     * @param requestCode permission request Code
     * @param permissions requested permissions
     * @param grantedResults requested permissions grant status
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantedResults){

        // Only the first entry is read, since exactly one permission is requested at a time.
        if(grantedResults != null && grantedResults.length > 0 && grantedResults[0] == PackageManager.PERMISSION_GRANTED){
            callback.onGranted();
        }
        else{
            callback.onDenied();
        }
    }
}
