/*
 * Handles Firebase Cloud Messaging callbacks. A message with data entries is copied into a
 * JSONObject, read for title, message, news_id, url and action, and shown through
 * NotificationHelper with an intent that opens MainActivity. A new push token is saved in
 * NotificationPrefs and, unless null, posted as form fields to the registerDevice endpoint from a
 * runnable on G's handler; the reply is only logged or, when it is not JSON, toasted.
 */
package ir.cyrofen.news.app.cyrofen.firebase.service;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.StringRequestListener;

import app.notification.NotificationHelper;
import app.notification.NotificationPrefs;

import ir.cyrofen.news.app.cyrofen.activity.MainActivity;
import ir.cyrofen.news.app.cyrofen.app.G;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Persists the latest token via NotificationPrefs.setTagToken, independently of whether
     * registration later succeeds.
     */
    private void storeToken(String token) {
        NotificationPrefs.getInstance(getApplicationContext()).setTagToken(token);
    }

    /**
     * Form fields for registration: this app's package name, G.deviceId and the push token.
     */
    private Map<String, String> buildRegisterParams(String pushToken) {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("android_id", G.deviceId);
        params.put("token", pushToken);
        return params;
    }

    private StringRequestListener createRegisterCallback() {
        // Listener for the registration POST: failures are logged with error code, detail and
        // body, and a reply that is not valid JSON is logged, toasted and printed.
        return new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                Log.e(TAG, "registerDevice onError: code=" + anError.getErrorCode()
                        + " detail=" + anError.getErrorDetail()
                        + " body=" + anError.getErrorBody(), anError);
                if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("connectionError")) {
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);

                } catch (JSONException e) {
                    Log.e (TAG, "error onResponse : " + e);
                    Toast.makeText (G.getContext (), "Exception" + e, Toast.LENGTH_SHORT).show ();
                    e.printStackTrace();
                }
            }
        };
    }

    private void showNotification(JSONObject data) {
        Log.e(TAG, "Notification JSON " + data.toString());

        try {

            // Each getString throws JSONException when its key is missing, so a payload lacking
            // any of the five keys shows no notification and is only logged.
            String title = data.getString("title");
            String message = data.getString("message");
            String id = data.getString("news_id");
            String url = data.getString("url");
            String action = data.getString("action");

            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());

            Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
            mIntent.putExtra ("action",action);
            // The literal string "null" marks an absent value and news_id wins over url: news_id
            // "7" with url "x" adds only news_id, news_id "null" with url "x" adds only url, and
            // both "null" leave just action.
            if(!id.equals("null"))
                mIntent.putExtra("news_id", id);
            else if (!url.equals("null"))
                mIntent.putExtra("url", url);

            notificationHelper.showNotification(title, message, mIntent);


        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Messages without data entries are ignored here.
        if (message.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + message.getData().toString());

            try {
                JSONObject data = new JSONObject(message.getData());
                showNotification(data);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // Storing comes first and does not depend on the server reply or the null check in
        // sendRegistrationToServer.
        storeToken(token);
        sendRegistrationToServer(token);
        super.onNewToken(token);
        Log.e("NEW_TOKEN", token);
    }

    private void sendRegistrationToServer(String token) {
        Log.e(TAG, "sendRegistrationToServer: " + token);
        if (token == null) {
            return;
        }

        // Registration is deferred to a runnable on G's handler, which hands the token to
        // registerDevice unchanged.
        G.getHandler().post(new Runnable() {
            @Override
            public void run() {
                registerDevice(token);
            }
        });

    }

    private void registerDevice(String pushToken) {

        // POSTs Package, android_id and token as form fields with medium priority and this class's
        // tag, delivering the reply asynchronously to the listener from createRegisterCallback.
        ANRequest.PostRequestBuilder anRequest = AndroidNetworking.post("https://www.newsapp.example/app-api/firebase/registerDevice");
        anRequest.addBodyParameter(buildRegisterParams(pushToken));
        anRequest.setPriority(Priority.MEDIUM);
        anRequest.setTag(TAG);
        anRequest.build().getAsString(createRegisterCallback());

    }
}
