/*
 * Shows a news item's comments in a RecyclerView, drawing top-level comments and replies with two
 * card layouts, and lets the user vote, reply, report and open an author's profile from each card.
 * Rows are appended with addComment or dropped all at once with clearComments; getItemViewType
 * picks the layout from each entry's level, and onBindViewHolder fills the card and wires its
 * click handlers. A like or dislike tap changes the icons, counters and the stored model at once,
 * then posts the resulting vote state to the comment-like endpoint. The network reply is only
 * parsed and logged, so the on-screen vote is never rolled back.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import de.hdodenhof.circleimageview.CircleImageView;

import app.network.response.LikeResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.UserLoginActivity;
import ir.cyrofen.news.app.cyrofen.activity.UserViewActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.model.Comments;
import ir.cyrofen.news.app.cyrofen.model.DataModalComment;
import ir.cyrofen.news.app.cyrofen.model.Level;

import app.dialog.AddCommentDialog;
import app.dialog.ReportDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Row types are the plain integers 1 (top-level comment, item_comment layout) and 2 (reply,
 * item_comment_reply layout); getItemViewType, onCreateViewHolder and onBindViewHolder must all
 * agree on these two values.
 */
public class CommentsAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final String newsId;
    /**
     * Backing list for the adapter, owned here and changed only by addComment and clearComments;
     * every position used in binding and click handling indexes into it.
     */
    private final List<DataModalComment> comments = new ArrayList<>();

    /**
     * The news id is kept for the whole adapter life and is sent with every vote request and
     * passed to each add-comment dialog, so one adapter serves the comments of exactly one news
     * item.
     */
    public CommentsAdapter3(Activity activity, String newsId) {
        this.activity = activity;
        this.newsId = newsId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 1 or 2; getItemViewType only ever yields those
        // two, so a new level needs a case here as well.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 2 inflates the reply card, which has no "more" controls; type 1 inflates the full
        // comment card.
        switch (viewType) {
            case 1:
                View view1 = inflater.inflate(R.layout.item_comment, parent, false);
                viewHolder = new CommentViewHolder(view1);
                break;
            case 2:
                View view2 = inflater.inflate(R.layout.item_comment_reply, parent, false);
                viewHolder = new ReplyViewHolder(view2);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // The type is recomputed from the list rather than read from the holder, so the cast below
        // matches the holder only because onCreateViewHolder built it for the same type.
        int type = getItemViewType(position);

        switch (type) {
            case 1:
                CommentViewHolder holder1 = (CommentViewHolder) holder;
                // The click handlers below capture this Comments object and the bind-time
                // position, so they act on the row as it was when bound; the lint warning about
                // capturing position is suppressed above.
                final Comments comments1 = comments.get(position).getComments();

                // Night mode is only ever applied, never reset: a recycled card that was tinted
                // for night keeps those colors if the mode is later off, because no else branch
                // restores the day colors.
                if (G.getUserHelper().getMode()) {
                    ((CommentViewHolder) holder).cardView.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(activity, R.color.card_view_night));
                    ((CommentViewHolder) holder).reportText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.date_night));
                    ((CommentViewHolder) holder).moreText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.date_night));
                    ((CommentViewHolder) holder).disLikeCountText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.date_night));
                    ((CommentViewHolder) holder).likeCountText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.date_night));
                    ((CommentViewHolder) holder).moreText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.date_night));
                    ((CommentViewHolder) holder).dateText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.date_night));
                    ((CommentViewHolder) holder).contentText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.white));
                }


                // Either branch loads the comment's image URL into the round avatar, cropped to
                // fill it, cached on disk in all forms, with default_avatar shown while loading.
                if (comments1.getImage() == null && Objects.equals(comments1.getImage(), "")) {
                    com.bumptech.glide.Glide.with(activity)
                            .load(comments1.getImage())
                            .centerCrop()
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.default_avatar)
                            .into(((CommentViewHolder) holder).avatarImage);
                } else {
                    com.bumptech.glide.Glide.with(activity)
                            .load(comments1.getImage())
                            .centerCrop()
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.default_avatar)
                            .into(((CommentViewHolder) holder).avatarImage);
                }

                ((CommentViewHolder) holder).authorText.setText(comments1.getAuthor());
                ((CommentViewHolder) holder).contentText.setText(comments1.getContent());
                ((CommentViewHolder) holder).dateText.setText(comments1.getDate());
                ((CommentViewHolder) holder).likeCountText.setText("" + comments1.getLikeCount());
                ((CommentViewHolder) holder).disLikeCountText.setText("" + comments1.getDislikeCount());

                // The filled like icon appears only when the stored vote is exactly "like" and
                // someone is logged in; a logged-out user always sees the neutral arrows even if a
                // vote string is stored.
                if (comments1.getLike() != null && comments1.getLike().equals("like") && G.getUserHelper().isLoggedIn())
                    ((CommentViewHolder) holder).likeImage.setImageResource(R.drawable.ic_like);
                else
                    ((CommentViewHolder) holder).likeImage.setImageResource(R.drawable.ic_up);

                if (comments1.getLike() != null && comments1.getLike().equals("disLike") && G.getUserHelper().isLoggedIn())
                    ((CommentViewHolder) holder).disLikeImage.setImageResource(R.drawable.ic_dis_like);
                else
                    ((CommentViewHolder) holder).disLikeImage.setImageResource(R.drawable.ic_down);

                ((CommentViewHolder) holder).moreImage.setOnClickListener(view -> showNewCommentDialog(view));
                ((CommentViewHolder) holder).moreText.setOnClickListener(view -> showReplyDialog(comments1, view));
                ((CommentViewHolder) holder).reportText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is labeled with "Comment " plus the host activity's simple
                        // class name and the comment id, and is made non-cancelable after showing
                        // so it can only close from its own controls.
                        Dialog dialog = new ReportDialog(activity, "Comment " + activity.getClass().getSimpleName(), comments1.getId());
                        dialog.show();
                        dialog.setCancelable(false);
                    }
                });
                ((CommentViewHolder) holder).replyImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The reply icon on a top-level card opens the same report dialog as the
                        // report text; replying is reached through the "more" text instead.
                        Dialog dialog = new ReportDialog(activity, "Comment " + activity.getClass().getSimpleName(), comments1.getId());
                        dialog.show();
                        dialog.setCancelable(false);
                    }
                });
                ((CommentViewHolder) holder).authorText.setOnClickListener(view -> openUserProfile(comments1, view));
                ((CommentViewHolder) holder).avatarImage.setOnClickListener(view -> openUserProfileWithTransition(comments1, view));
                ((CommentViewHolder) holder).disLikeImage.setOnClickListener(view -> onDislikeClick(comments1, holder1, position, view));
                ((CommentViewHolder) holder).likeImage.setOnClickListener(view -> onLikeClick(comments1, holder1, position, view));
                // Type 1 wires likes, dislikes and profile taps through the helper methods, which
                // enforce login first; type 2 below does its own inline handling without a login
                // check.
                break;
            case 2:
                // Reply rows read the same DataModalComment list; only the level decides that this
                // position is drawn as a reply.
                final Comments comments2 = comments.get(position).getComments();

                // Night colors for replies skip the "more" text, which the reply layout does not
                // have.
                if (G.getUserHelper().getMode()) {
                    ((ReplyViewHolder) holder).cardView.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(activity, R.color.card_view_night));
                    ((ReplyViewHolder) holder).reportText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.date_night));
                    ((ReplyViewHolder) holder).disLikeCountText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.date_night));
                    ((ReplyViewHolder) holder).likeCountText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.date_night));
                    ((ReplyViewHolder) holder).dateText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.date_night));
                    ((ReplyViewHolder) holder).contentText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.white));
                }


                // Replies with a non-empty image URL load it; otherwise the generic account icon
                // is loaded instead.
                if (comments2.getImage() != null && !Objects.equals(comments2.getImage(), "")) {
                    com.bumptech.glide.Glide.with(activity).load(comments2.getImage())
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .into(((ReplyViewHolder) holder).avatarImage);

                } else {
                    com.bumptech.glide.Glide.with(activity).load(R.drawable.ic_account_button_user)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .into(((ReplyViewHolder) holder).avatarImage);
                }

                ((ReplyViewHolder) holder).authorText.setText(comments2.getAuthor());
                ((ReplyViewHolder) holder).contentText.setText(comments2.getContent());
                ((ReplyViewHolder) holder).dateText.setText(comments2.getDate());
                ((ReplyViewHolder) holder).likeCountText.setText("" + comments2.getLikeCount());
                ((ReplyViewHolder) holder).disLikeCountText.setText("" + comments2.getDislikeCount());

                // Unlike top-level rows, reply vote icons follow the stored vote string whether or
                // not anyone is logged in.
                if (comments2.getLike() != null && comments2.getLike().equals("like"))
                    ((ReplyViewHolder) holder).likeImage.setImageResource(R.drawable.ic_like);
                else
                    ((ReplyViewHolder) holder).likeImage.setImageResource(R.drawable.ic_up);

                if (comments2.getLike() != null && comments2.getLike().equals("disLike"))
                    ((ReplyViewHolder) holder).disLikeImage.setImageResource(R.drawable.ic_dis_like);
                else
                    ((ReplyViewHolder) holder).disLikeImage.setImageResource(R.drawable.ic_down);

                ((ReplyViewHolder) holder).reportText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Dialog dialog = new ReportDialog(activity, "Comment " + activity.getClass().getSimpleName(), comments2.getId());
                        dialog.show();
                        dialog.setCancelable(false);
                    }
                });
                ((ReplyViewHolder) holder).replyImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Dialog dialog = new ReportDialog(activity, "Comment " + activity.getClass().getSimpleName(), comments2.getId());
                        dialog.show();
                        dialog.setCancelable(false);
                    }
                });
                ((ReplyViewHolder) holder).disLikeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Tapping dislike on a reply already disliked removes that vote. Example:
                        // dislike count 4 and state "disLike" gives count 3, state "" and the
                        // neutral down arrow.
                        if (comments2.getLike() != null && comments2.getLike().equals("disLike")) {
                            ((ReplyViewHolder) holder).disLikeImage.setImageResource(R.drawable.ic_down);
                            // The count is floored at zero so a stale or zero counter never
                            // displays a negative number.
                            int dislikeCount = comments2.getDislikeCount();
                            if (dislikeCount > 0) {
                                dislikeCount = dislikeCount - 1;
                            } else {
                                dislikeCount = 0;
                            }
                            ((ReplyViewHolder) holder).disLikeCountText.setText("" + dislikeCount);


                            // The model is updated through the list rather than the captured
                            // object, so a later rebind of this position shows the new state.
                            comments.get(position).getComments().setLike("");
                            comments.get(position).getComments().setDislikeCount(dislikeCount);


                        } else {
                            // Switching from like to dislike first withdraws the like. Example:
                            // like 5, dislike 2, state "like" becomes like 4, then dislike 3 with
                            // state "disLike".
                            if (comments2.getLike() != null && comments2.getLike().equals("like")) {
                                ((ReplyViewHolder) holder).likeImage.setImageResource(R.drawable.ic_up);
                                int likeCount = comments2.getLikeCount();
                                if (likeCount > 0) {
                                    likeCount = likeCount - 1;
                                } else {
                                    likeCount = 0;
                                }
                                ((ReplyViewHolder) holder).likeCountText.setText("" + likeCount);


                                comments.get(position).getComments().setLike("");
                                comments.get(position).getComments().setLikeCount(likeCount);
                            }
                            ((ReplyViewHolder) holder).disLikeImage.setImageResource(R.drawable.ic_dis_like);
                            // The new dislike is added to the current dislike count with no upper
                            // check; the like count was the only value changed just above.
                            int dislikeCount = comments2.getDislikeCount();
                            dislikeCount = dislikeCount + 1;

                            ((ReplyViewHolder) holder).disLikeCountText.setText("" + dislikeCount);
                            comments.get(position).getComments().setLike("disLike");
                            comments.get(position).getComments().setDislikeCount(dislikeCount);
                        }

                        // The vote string sent is read after the setters above, so the server gets
                        // the new state ("", "like" or "disLike") together with the device id and
                        // news and comment ids.
                        sendRequest("https://www.news-portal.example/app-api/comment/insertNewLikeComment", buildLikeParams(newsId, comments2.getId(), G.deviceId, comments2.getLike()), createResponseListener());
                    }
                });
                ((ReplyViewHolder) holder).avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // An author id of "0" marks a guest author with no profile page, so
                            // only a short toast is shown.
                            if (Objects.equals(comments2.getAuthorId(), "0")) {
                                Toast.makeText(activity, "کاربر مهمان میباشد", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(activity, UserViewActivity.class);
                                intent.putExtra("user_id", comments2.getAuthorId());
                                Bundle bundle;
                                // On Lollipop and later the tapped avatar becomes a shared-element
                                // transition keyed by its transition name; earlier versions pass a
                                // null bundle and start the profile normally.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, v, v.getTransitionName()).toBundle();
                                } else bundle = null;
                                activity.startActivity(intent, bundle);
                            }

                        } catch (Exception e) {
                            // Any failure while building or starting the profile intent is only
                            // printed, so a broken tap leaves the list as it was.
                            e.printStackTrace();
                        }
                    }
                });

                ((ReplyViewHolder) holder).authorText.setOnClickListener(view -> openAuthorProfile(comments2, view));


                ((ReplyViewHolder) holder).likeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // Tapping like on a reply already liked removes the like, flooring the
                        // count at zero, and clears the stored vote.
                        if (comments2.getLike() != null && comments2.getLike().equals("like")) {
                            ((ReplyViewHolder) holder).likeImage.setImageResource(R.drawable.ic_up);
                            int likeCount = comments2.getLikeCount();
                            if (likeCount > 0) {
                                likeCount = likeCount - 1;
                            } else {
                                likeCount = 0;
                            }
                            ((ReplyViewHolder) holder).likeCountText.setText("" + likeCount);


                            comments.get(position).getComments().setLike("");
                            comments.get(position).getComments().setLikeCount(likeCount);


                        } else {
                            // Moving from dislike to like first takes back the dislike so one
                            // reply never holds both votes at once.
                            if (comments2.getLike() != null && comments2.getLike().equals("disLike")) {
                                ((ReplyViewHolder) holder).disLikeImage.setImageResource(R.drawable.ic_down);
                                int dislikeCount = comments2.getDislikeCount();
                                if (dislikeCount > 0) {
                                    dislikeCount = dislikeCount - 1;
                                } else {
                                    dislikeCount = 0;
                                }
                                ((ReplyViewHolder) holder).disLikeCountText.setText("" + dislikeCount);

                                comments.get(position).getComments().setLike("");
                                comments.get(position).getComments().setDislikeCount(dislikeCount);
                            }
                            ((ReplyViewHolder) holder).likeImage.setImageResource(R.drawable.ic_like);
                            // Example: like 7 with state "disLike" and dislike 1 ends as dislike
                            // 0, like 8 and state "like".
                            int likeCount = comments2.getLikeCount();
                            likeCount = likeCount + 1;

                            ((ReplyViewHolder) holder).likeCountText.setText("" + likeCount);
                            comments.get(position).getComments().setLike("like");
                            comments.get(position).getComments().setLikeCount(likeCount);
                        }
                        // Same request as the dislike handler; the server is expected to treat the
                        // state string as the user's current vote on this comment.
                        sendRequest("https://www.news-portal.example/app-api/comment/insertNewLikeComment", buildLikeParams(newsId, comments2.getId(), G.deviceId, comments2.getLike()), createResponseListener());
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One row per stored entry; replies are separate entries, not nested inside their parent.
        return comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        // Only LEVEL_TWO entries render as replies; every other level, including any deeper one,
        // uses the top-level card.
        if (comments.get(position).getLevel() == Level.LEVEL_TWO)
            type = 2;
        else
            type = 1;

        return type;
    }

    public void addComment(DataModalComment dataModalComment) {
        comments.add(dataModalComment);
        // Appending at the end keeps the positions captured by already-bound rows valid, and only
        // the new row is animated in.
        notifyItemInserted(comments.size() - 1);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearComments() {
        comments.clear();
        // Clearing invalidates every position, so a full refresh is used instead of a range
        // removal.
        notifyDataSetChanged();
    }

    // Helper Methods

    private Map<String, String> buildLikeParams(String newsId, String commentId, String androidId, String commentLike) {
        // Body fields for the vote endpoint: the app package, news id, comment id, device id and
        // the new vote state, with the state possibly "" when a vote was withdrawn.
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("news_id", newsId);
        params.put("comment_id", commentId);
        params.put("android_id", androidId);
        params.put("comment_like", commentLike);
        // The comment type is chosen from the hosting activity's class name: "imgUpload" when
        // hosted by ImagesSingleActivity, "news" for every other screen.
        if (activity.getClass().getSimpleName().equals("ImagesSingleActivity"))
            params.put("comment_type", "imgUpload");
        else
            params.put("comment_type", "news");
        return params;
    }

    private void sendRequest(String url, Map<String, String> params, StringRequestListener listener) {
        // Sends the fields as a form-encoded POST at medium priority; the listener receives the
        // raw body as a string or an ANError.
        AndroidNetworking.post(url).addBodyParameter(params)
                .setPriority(Priority.MEDIUM)
                .build().getAsString(listener);
    }


    private void showNewCommentDialog(View view) {
        // Writing a new comment needs a logged-in user; otherwise the login screen opens instead
        // of the dialog.
        if (G.getUserHelper().isLoggedIn()) {
            Dialog dialog = new AddCommentDialog(activity, newsId);
            dialog.show();
            dialog.setCancelable(false);
        } else {
            Intent intent = new Intent(activity, UserLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    private void showReplyDialog(Comments comment, View view) {
        if (G.getUserHelper().isLoggedIn()) {
            // Passing the comment id makes the dialog a reply to that comment; the no-id form used
            // by showNewCommentDialog posts a top-level comment on the news item.
            Dialog dialog = new AddCommentDialog(activity, newsId, comment.getId());
            dialog.show();
            dialog.setCancelable(false);
        } else {
            Intent intent = new Intent(activity, UserLoginActivity.class);
            // The new-task flag lets the login screen start in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    private void openUserProfile(Comments comment, View v) {
        try {
            // Opens the author profile without a transition; guest authors (id "0") only get a
            // toast.
            if (Objects.equals(comment.getAuthorId(), "0")) {
                Toast.makeText(activity, "کاربر مهمان میباشد", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(activity, UserViewActivity.class);
                intent.putExtra("user_id", comment.getAuthorId());
                activity.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openUserProfileWithTransition(Comments comment, View v) {
        try {
            // Same guest rule as openUserProfile, used for avatar taps so the image can animate
            // into the profile screen.
            if (Objects.equals(comment.getAuthorId(), "0")) {
                Toast.makeText(activity, "کاربر مهمان میباشد", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(activity, UserViewActivity.class);
                intent.putExtra("user_id", comment.getAuthorId());
                Bundle bundle;
                // Scene transitions exist only from Lollipop, hence the null bundle fallback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, v, v.getTransitionName()).toBundle();
                } else {
                    bundle = null;
                }
                activity.startActivity(intent, bundle);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openAuthorProfile(Comments comment, View v) {
        try {
            // Used by reply rows; behaves the same as openUserProfile.
            if (Objects.equals(comment.getAuthorId(), "0")) {
                Toast.makeText(activity, "کاربر مهمان میباشد", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(activity, UserViewActivity.class);
                intent.putExtra("user_id", comment.getAuthorId());
                activity.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLikeClick(Comments comment, CommentViewHolder holder, int position, View view) {
        // Voting on a top-level comment needs a logged-in user; otherwise nothing changes and the
        // login screen opens.
        if (G.getUserHelper().isLoggedIn()) {
            // A second like tap withdraws the like. Example: like 3, state "like" gives like 2 and
            // state "".
            if (comment.getLike() != null && comment.getLike().equals("like")) {
                holder.likeImage.setImageResource(R.drawable.ic_up);
                int likeCount = comment.getLikeCount();
                likeCount = likeCount > 0 ? likeCount - 1 : 0;
                holder.likeCountText.setText(String.valueOf(likeCount));
                comments.get(position).getComments().setLike("");
                comments.get(position).getComments().setLikeCount(likeCount);
            } else {
                // Liking a disliked comment first withdraws the dislike, flooring it at zero, so
                // the comment never holds both votes.
                if (comment.getLike() != null && comment.getLike().equals("disLike")) {
                    holder.disLikeImage.setImageResource(R.drawable.ic_down);
                    int dislikeCount = comment.getDislikeCount();
                    dislikeCount = dislikeCount > 0 ? dislikeCount - 1 : 0;
                    holder.disLikeCountText.setText(String.valueOf(dislikeCount));
                    comments.get(position).getComments().setLike("");
                    comments.get(position).getComments().setDislikeCount(dislikeCount);
                }
                holder.likeImage.setImageResource(R.drawable.ic_like);
                // The like count read here is unchanged by the dislike step above. Example: like
                // 0, dislike 1, state "disLike" ends as like 1, dislike 0, state "like".
                int likeCount = comment.getLikeCount() + 1;
                holder.likeCountText.setText(String.valueOf(likeCount));
                comments.get(position).getComments().setLike("like");
                comments.get(position).getComments().setLikeCount(likeCount);
            }
            // The vote is sent only after the local update, reading the already-changed state; if
            // the request fails, the icons and counts keep the new values.
            sendRequest("https://www.news-portal.example/app-api/comment/insertNewLikeComment", buildLikeParams(newsId, comment.getId(), G.deviceId, comment.getLike()), createResponseListener());
        } else {
            Intent intent = new Intent(activity, UserLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    private void onDislikeClick(Comments comment, CommentViewHolder holder, int position, View view) {
        // Mirror of onLikeClick with like and dislike swapped; login is required first.
        if (G.getUserHelper().isLoggedIn()) {
            // A second dislike tap withdraws the dislike and clears the stored vote.
            if (comment.getLike() != null && comment.getLike().equals("disLike")) {
                holder.disLikeImage.setImageResource(R.drawable.ic_down);
                int dislikeCount = comment.getDislikeCount();
                dislikeCount = dislikeCount > 0 ? dislikeCount - 1 : 0;
                holder.disLikeCountText.setText(String.valueOf(dislikeCount));
                comments.get(position).getComments().setLike("");
                comments.get(position).getComments().setDislikeCount(dislikeCount);
            } else {
                if (comment.getLike() != null && comment.getLike().equals("like")) {
                    holder.likeImage.setImageResource(R.drawable.ic_up);
                    int likeCount = comment.getLikeCount();
                    likeCount = likeCount > 0 ? likeCount - 1 : 0;
                    holder.likeCountText.setText(String.valueOf(likeCount));
                    comments.get(position).getComments().setLike("");
                    comments.get(position).getComments().setLikeCount(likeCount);
                }
                holder.disLikeImage.setImageResource(R.drawable.ic_dis_like);
                // Example: dislike 2, like 6, state "like" ends as like 5, dislike 3, state
                // "disLike".
                int dislikeCount = comment.getDislikeCount() + 1;
                holder.disLikeCountText.setText(String.valueOf(dislikeCount));
                comments.get(position).getComments().setLike("disLike");
                comments.get(position).getComments().setDislikeCount(dislikeCount);
            }
            // Same endpoint and fields as for likes; only the vote string differs.
            sendRequest("https://www.news-portal.example/app-api/comment/insertNewLikeComment", buildLikeParams(newsId, comment.getId(), G.deviceId, comment.getLike()), createResponseListener());
        } else {
            Intent intent = new Intent(activity, UserLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    private StringRequestListener createResponseListener() {
        // A new listener is made for each vote request; it holds the activity to show toasts, so
        // callbacks after the activity closes still reference it.
        return new StringRequestListener() {

            @Override
            public void onError(ANError anError) {
                // On a network or server error the response and error detail are logged and a
                // short failure toast is shown; the optimistic UI change stays in place.
                String message = "onError: " + anError.getResponse();
                Log.e("AdapterCommentsPosts", message + " detail: " + anError.getErrorDetail());
                Toast.makeText(activity, "ارسال رای انجام نشد", Toast.LENGTH_SHORT).show();
                if (anError.getErrorDetail() != null) {
                    anError.getErrorDetail().equals("connectionError");
                }
            }

            @Override
            public void onResponse(String response) {
                String message = "onResponse: " + response;
                try {
                    // The body is parsed as JSON into LikeResponse; its state is read but changes
                    // nothing in the list.
                    LikeResponse likeResponse = G.getGson().fromJson(response, LikeResponse.class);
                    boolean state = likeResponse.getState();
                } catch (Exception e) {
                    // A body that cannot be parsed is logged and shown in a toast with the
                    // exception text.
                    String TAG3 = "AdapterCommentsPosts";
                    Log.e(TAG3, " error catch onResponse : " + e);
                    Toast.makeText(activity, "error catch onResponse " + e, Toast.LENGTH_SHORT).show();

                }
            }
        };
    }

    // View Holders

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of the top-level card, looked up once per holder so binding avoids repeated
         * findViewById calls.
         */
        private final CardView cardView;
        private final ImageView likeImage;
        private final ImageView disLikeImage;
        private final TextView likeCountText;
        private final TextView disLikeCountText;
        private final TextView authorText;
        private final TextView contentText;
        private final TextView dateText;
        private final ImageView replyImage;
        private final TextView reportText;
        private final ImageView moreImage;
        private final TextView moreText;
        private final CircleImageView avatarImage;

        public CommentViewHolder(View itemView) {
            super(itemView);
            // Both card layouts must use these same view ids, because both holders look them up
            // with identical ids.
            cardView = itemView.findViewById(R.id.cardViewItemComment);
            likeImage = itemView.findViewById(R.id.imgLike);
            disLikeImage = itemView.findViewById(R.id.dis_like);
            likeCountText = itemView.findViewById(R.id.txtLik);
            disLikeCountText = itemView.findViewById(R.id.txtDisLike);
            authorText = itemView.findViewById(R.id.txtTietlComment);
            contentText = itemView.findViewById(R.id.txtText);
            dateText = itemView.findViewById(R.id.txtDate);
            replyImage = itemView.findViewById(R.id.appCompatImageView2);
            reportText = itemView.findViewById(R.id.txtTietlComment3);
            moreImage = itemView.findViewById(R.id.commet_more);
            moreText = itemView.findViewById(R.id.txtCommet_more);
            avatarImage = itemView.findViewById(R.id.imgUserComent);
        }
    }

    /**
     * Holder for reply cards; it mirrors CommentViewHolder without the "more" icon and text.
     */
    public class ReplyViewHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;
        private final ImageView likeImage;
        private final ImageView disLikeImage;
        private final TextView likeCountText;
        private final TextView disLikeCountText;
        private final TextView authorText;
        private final TextView contentText;
        private final TextView dateText;
        private final ImageView replyImage;
        private final TextView reportText;
        private final CircleImageView avatarImage;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            // Any id missing from item_comment_reply leaves its field null, and binding that view
            // then throws.
            cardView = itemView.findViewById(R.id.cardViewItemComment);
            likeImage = itemView.findViewById(R.id.imgLike);
            disLikeImage = itemView.findViewById(R.id.dis_like);
            likeCountText = itemView.findViewById(R.id.txtLik);
            disLikeCountText = itemView.findViewById(R.id.txtDisLike);
            authorText = itemView.findViewById(R.id.txtTietlComment);
            contentText = itemView.findViewById(R.id.txtText);
            dateText = itemView.findViewById(R.id.txtDate);
            replyImage = itemView.findViewById(R.id.appCompatImageView2);
            reportText = itemView.findViewById(R.id.txtTietlComment3);
            avatarImage = itemView.findViewById(R.id.imgUserComent);
        }
    }


}
