/*
 * Binds a list of PeopleTalk comments to RecyclerView rows, each showing an avatar, name, message,
 * date, like and dislike counts, and share and report buttons. The adapter owns the talks list;
 * callers fill it with addTalks and empty it with clearTalks, and each change refreshes the whole
 * list. A vote tap by a logged-in user first toggles the vote on the model and on the row's views,
 * then posts the new vote state to the server through buildLikeParams, postRequest and
 * createLikeCallback. Users who are not logged in are sent to UserLoginActivity instead. Tapping
 * the avatar or the name opens UserViewActivity for the comment's author.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.network.response.LikeResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.UserLoginActivity;
import ir.cyrofen.news.app.cyrofen.activity.UserViewActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.model.PeopleTalk;

import app.dialog.ReportDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeopleTalkAdapter extends RecyclerView.Adapter<PeopleTalkAdapter.PeopleTalkViewHolder> {

    /**
     * Serves as the context for Glide loads, intents, toasts and the report dialog, so it must
     * outlive the adapter's bound rows.
     */
    private final Activity activity;
    /**
     * Backing list that adapter positions index into; the vote handlers change its items in place,
     * so counts and vote state survive a rebind.
     */
    private final List<PeopleTalk> talks = new ArrayList<>();
    private long lastClickTime;

    public PeopleTalkAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the form body for one vote. comment_like carries the state after the toggle ("like",
     * "disLike" or an empty string for a withdrawn vote), and comment_type is always "peopleTalk".
     */
    @NonNull
    private Map<String, String> buildLikeParams(String newsId, String commentId, String androidId, String like) {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("news_id", newsId);
        params.put("comment_id", commentId);
        params.put("android_id", androidId);
        params.put("comment_like", like);
        params.put("comment_type", "peopleTalk");
        return params;
    }

    /**
     * Sends the params as form body fields at medium priority; the listener is called back
     * asynchronously with the raw response text.
     */
    private void postRequest(String url, Map<String, String> params, StringRequestListener listener) {
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.addBodyParameter(params);
        request.setPriority(Priority.MEDIUM);
        request.build().getAsString(listener);
    }

    /**
     * Passes only the author's user id as the "user_id" extra; the clicked view is not read.
     */
    private void openUserProfile(PeopleTalk talk, View view) {
        Intent intent = new Intent(activity, UserViewActivity.class);
        intent.putExtra("user_id", talk.getUserId());
        activity.startActivity(intent);
    }

    /**
     * Opens the same profile screen as an avatar tap, with the same "user_id" extra.
     */
    private void openUserProfileByName(PeopleTalk talk, View view) {
        Intent intent = new Intent(activity, UserViewActivity.class);
        intent.putExtra("user_id", talk.getUserId());
        activity.startActivity(intent);
    }

    /**
     * Builds a new listener for each vote request. A response is parsed with Gson into
     * LikeResponse, and a network failure logs the detail and shows a short toast. Neither path
     * changes the counts that were already updated locally.
     */
    private StringRequestListener createLikeCallback() {
        return new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                String message = "onResponse: " + response;
                try {
                    // A malformed body, or an empty one for which Gson returns null, makes the
                    // next line throw, and the exception ends in the catch below with a log entry
                    // and a toast.
                    LikeResponse res1 = G.getGson().fromJson(response, LikeResponse.class);
                    boolean status_register_like = res1.getStatusRegisterLike();

                } catch (Exception e) {
                    Log.e("AdapterPeopleTalks", " error catch onResponse : " + e);
                    Toast.makeText(activity, "error catch onResponse " + e, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ANError anError) {
                String message = "onError: " + anError.getResponse();
                Log.e("AdapterPeopleTalks", message + " detail: " + anError.getErrorDetail());
                Toast.makeText(activity, "ارسال رای انجام نشد", Toast.LENGTH_SHORT).show();
                if (anError.getErrorDetail() != null) {
                    anError.getErrorDetail().equals("connectionError");
                }
            }
        };
    }

    @NonNull
    @Override
    public PeopleTalkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself.
        View view = G.getLayoutInflater().inflate(R.layout.item_peoples_talk, parent, false);
        return new PeopleTalkViewHolder(view);
    }

    /**
     * Appends without checking for duplicates, then redraws every row instead of only the new
     * range.
     */
    public void addTalks(List<PeopleTalk> data) {
        talks.addAll(data);
        notifyDataSetChanged();
    }

    public void clearTalks() {
        talks.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull PeopleTalkViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final PeopleTalk peopleTalk = talks.get(position);

        // When getMode() returns true, the title turns red, the other text turns white and the
        // card takes the tablayout_text_color_n color.
        if (G.getUserHelper().getMode()) {
            holder.titleText.setTextColor(Color.RED);
            holder.messageText.setTextColor(Color.WHITE);
            holder.likeCount.setTextColor(Color.WHITE);
            holder.dislikeCount.setTextColor(Color.WHITE);
            holder.dateText.setTextColor(Color.WHITE);
            holder.cardView.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(activity, R.color.tablayout_text_color_n));

        }

        String message = "onBindViewHolderpeopleTalk.getUserImage()): " + peopleTalk.getUserImage();
        // A null or empty image URL falls back to the bundled default avatar, so a row never keeps
        // the previous item's picture.
        if (peopleTalk.getUserImage() != null && !peopleTalk.getUserImage().equals("")) {
            Glide.with(activity).load(peopleTalk.getUserImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.userImage);
        } else {
            Glide.with(activity).load(R.drawable.default_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.userImage);

        }

        holder.titleText.setText(peopleTalk.getUserName());
        holder.messageText.setText(peopleTalk.getMessage());
        holder.dateText.setText(peopleTalk.getDate());
        holder.cardView.setOnClickListener((View.OnClickListener) v -> {

        });
        holder.userImage.setOnClickListener(view -> openUserProfile(peopleTalk, view));

        holder.titleText.setOnClickListener(view -> openUserProfileByName(peopleTalk, view));

        // Reports this comment under the type "PeopleTalk"; setCancelable(false) keeps back
        // presses and outside taps from closing the dialog.
        holder.reportImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ReportDialog alert = new ReportDialog(activity, "PeopleTalk", peopleTalk.getId());
                alert.show();
                alert.setCancelable(false);
            }
        });

        // Shares plain text through the system chooser: the message wrapped in asterisks, its date
        // and a closing app promotion line.
        holder.shareImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "*" + peopleTalk.getMessage() + "*" +
                        "\n\n" + "تاریخ انتشار: " + peopleTalk.getDate() +
                        "\n\n" + "با اپلیکیشن خبری نوای شهر در سریعترین زمان باخبر شوید " + "\n" +
                        "https://cafebazaar.ir/app/com.example.newsapp/?l=fa");
                activity.startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری"));
            }
        });
        // Appending "" turns each count into a String; setText(int) would treat the number as a
        // string resource id and fail at runtime.
        holder.likeCount.setText(peopleTalk.getLikeCount() + "");
        holder.dislikeCount.setText(peopleTalk.getDislikeCount() + "");

        // The filled like icon shows only when the stored vote equals "like" exactly and the user
        // is logged in, so logged-out users always see outline icons.
        if (peopleTalk.getLike() != null && peopleTalk.getLike().equals("like") && G.getUserHelper().isLoggedIn()) {
            holder.likeImage.setImageResource(R.drawable.ic_like);

        } else {
            holder.likeImage.setImageResource(R.drawable.ic_up);

        }

        // Matches "disLike" with a capital L, the same value that the dislike handler stores.
        if (peopleTalk.getLike() != null &&  peopleTalk.getLike().equals("disLike") && G.getUserHelper().isLoggedIn()) {
            holder.disLikeImage.setImageResource(R.drawable.ic_dis_like);
        } else {
            holder.disLikeImage.setImageResource(R.drawable.ic_down);

        }


        // فلش دیسلایک

        holder.disLikeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long clickTime = SystemClock.elapsedRealtime();
                lastClickTime = clickTime;


                // Voting needs a login; the else branch opens the login screen and leaves the
                // counts untouched.
                if (G.getUserHelper().isLoggedIn()) {


                    int like;
                    int disslik;

                    // Toggles a dislike. If the current vote is not "disLike", any existing like
                    // is removed first and then the dislike is added. Otherwise the dislike is
                    // withdrawn. Example: likes 5, dislikes 2, vote "like" gives likes 4, dislikes
                    // 3, vote "disLike"; a second tap gives dislikes 2 and an empty vote.
                    if (peopleTalk.getLike() == null || !peopleTalk.getLike().equals("disLike")) {
                        if (peopleTalk.getLike() != null && peopleTalk.getLike().equals("like")) {

                            like = peopleTalk.getLikeCount();

                            holder.likeImage.setImageResource(R.drawable.ic_up);
                            // Stops at zero so a stale count never shows a negative number.
                            if (like > 0) {
                                like = like - 1;
                            } else {
                                like = 0;
                            }
                            holder.likeCount.setText(like + "");
                            // The empty vote set here is overwritten by "disLike" a few lines
                            // below; only the like count is kept from this branch.
                            talks.get(position).setLike("");
                            talks.get(position).setLikeCount(like);


                        }

                        // Reads the count from the same object that was just updated, which is
                        // safe because only the like count changed above.
                        disslik = peopleTalk.getDislikeCount();
                        holder.disLikeImage.setImageResource(R.drawable.ic_dis_like);

                        disslik = disslik + 1;
                        holder.dislikeCount.setText(disslik + "");
                        talks.get(position).setLike("disLike");
                        talks.get(position).setDislikeCount(disslik);
                    } else {

                        disslik = peopleTalk.getDislikeCount();
                        holder.disLikeImage.setImageResource(R.drawable.ic_down);

                        if (disslik > 0) {
                            disslik = disslik - 1;
                        } else {
                            disslik = 0;
                        }
                        holder.dislikeCount.setText(disslik + "");
                        talks.get(position).setLike("");
                        talks.get(position).setDislikeCount(disslik);
                    }
                    String newsId = peopleTalk.getId();
                    String commentId = peopleTalk.getId();
                    String androidId = G.deviceId;
                    // Read after the toggle, so this holds the new vote state that the server
                    // receives as comment_like.
                    String usImage = peopleTalk.getLike();
                    // The request is sent after the views are updated; the callback does not roll
                    // back the local change.
                    postRequest("https://api.news-portal.example/app-api/comment/insertNewLikeComment", buildLikeParams(newsId, commentId, androidId, usImage), createLikeCallback());
                } else {
                    Intent intent = new Intent(activity, UserLoginActivity.class);
                    // NEW_TASK starts the login screen in a new task instead of stacking it on
                    // this activity's task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            }
        });

        holder.likeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                long clickTime = SystemClock.elapsedRealtime();
                lastClickTime = clickTime;

                if (G.getUserHelper().isLoggedIn()) {


                    int like;
                    int disslik;

                    // Mirrors the dislike handler. If the current vote is not "like", any dislike
                    // is removed first and then a like is added. Otherwise the like is withdrawn.
                    // Example: likes 0, dislikes 1, vote "disLike" gives dislikes 0, likes 1, vote
                    // "like".
                    if (peopleTalk.getLike() == null || !peopleTalk.getLike().equals("like")) {
                        if (peopleTalk.getLike() != null && peopleTalk.getLike().equals("disLike")) {

                            disslik = peopleTalk.getDislikeCount();

                            holder.disLikeImage.setImageResource(R.drawable.ic_down);

                            if (disslik > 0) {
                                disslik = disslik - 1;
                            } else {
                                disslik = 0;
                            }
                            holder.dislikeCount.setText(disslik + "");
                            talks.get(position).setLike("");
                            talks.get(position).setDislikeCount(disslik);
                        }

                        // There is no upper bound; the count grows by one from whatever the model
                        // holds.
                        like = peopleTalk.getLikeCount() + 1;
                        holder.likeImage.setImageResource(R.drawable.ic_like);

                        holder.likeCount.setText(like + "");
                        talks.get(position).setLike("like");
                        talks.get(position).setLikeCount(like);
                    } else {
                        like = peopleTalk.getLikeCount();

                        holder.likeImage.setImageResource(R.drawable.ic_up);

                        // Withdrawing a like stops at zero, the same as the dislike floor.
                        if (like > 0) {
                            like = like - 1;
                        } else {
                            like = 0;
                        }

                        holder.likeCount.setText(like + "");
                        talks.get(position).setLike("");
                        talks.get(position).setLikeCount(like);
                    }

                    String newsId = peopleTalk.getId();
                    String commentId = peopleTalk.getId();
                    String androidId = G.deviceId;
                    // Taken after the toggle, so a withdrawn like sends an empty comment_like
                    // value.
                    String usImage = peopleTalk.getLike();


                    postRequest("https://api.news-portal.example/app-api/comment/insertNewLikeComment", buildLikeParams(newsId, commentId, androidId, usImage), createLikeCallback());


                } else {
                    Intent intent = new Intent(activity, UserLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the backing list, which is why addTalks and clearTalks must call
        // notifyDataSetChanged.
        return talks.size();
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding reuses the stored
     * references instead of calling findViewById again.
     */
    public class PeopleTalkViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private ImageView userImage, likeImage, disLikeImage, shareImage, reportImage;
        private TextView titleText, messageText, likeCount, dislikeCount, dateText;

        public PeopleTalkViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.cardView);
            userImage = view.findViewById(R.id.imgUserComent);
            likeImage = view.findViewById(R.id.imgLike);
            disLikeImage = view.findViewById(R.id.dis_like);
            shareImage = view.findViewById(R.id.appCompatImageView6);
            reportImage = view.findViewById(R.id.appCompatImageView);
            likeCount = view.findViewById(R.id.txtLik);
            dislikeCount = view.findViewById(R.id.txtDisLike);
            titleText = view.findViewById(R.id.txtTietlComment);
            messageText = view.findViewById(R.id.txtText);
            dateText = view.findViewById(R.id.txtDate);
        }
    }


}
