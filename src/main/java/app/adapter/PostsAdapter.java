/*
 * Shows a mixed list of news items in a RecyclerView, using one card layout for articles and
 * another for galleries and videos. Callers fill the list with addPosts and empty it with
 * clearPosts or resetPosts; each call redraws the whole list. Binding fills text, images and day
 * or night colours for each card. Tapping an article card first expands it and reports a view to
 * the server, and a second tap opens the detail screen. Gallery and video cards open that screen
 * on the first tap. Each article card has a drop-down menu for copying the link, sharing,
 * commenting and reporting.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.error.ANError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.StringRequestListener;

import app.toast.CustomToast;

import app.dialog.AddCommentDialog;
import app.dialog.ReportDialog;
import app.network.response.ReportResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.PostActivity;
import ir.cyrofen.news.app.cyrofen.activity.UserLoginActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.model.Posts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Attached to every view-report request, so all requests from this adapter share one tag in
     * the networking library.
     */
    private final String tag = PostsAdapter.class.getSimpleName();

    /**
     * Position of the article card the user last tapped, or -1 when none is selected; only this
     * card is bound in its expanded state.
     */
    private int selectedPosition = -1;
    /**
     * Last position that was bound as expanded, or -1. onPostClick redraws this position so the
     * old card collapses when another card is selected.
     */
    private int expandedPosition = -1;

    /**
     * Backing list in display order; adapter positions index straight into it.
     */
    private final List<Posts> items = new ArrayList<>();

    private final Activity activity;

    /**
     * Only the activity is kept. It is used to start screens, load images with Glide, resolve
     * colours and show dialogs.
     */
    public PostsAdapter(Activity activity, String search, String query, String type) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (Objects.equals(items.get(position).getType(), "post")) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Handles the two view types from getItemViewType with one holder class, since both
        // layouts are read through the same view ids.
        switch (viewType) {
            case 0:
                View view = G.getLayoutInflater().inflate(R.layout.item_news, parent, false);
                return new PostViewHolder(view);
            case 1:
                View view2 = G.getLayoutInflater().inflate(R.layout.item_media, parent, false);
                return new PostViewHolder(view2);

        }
        // Only reached for a view type other than 0 or 1, which getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof PostViewHolder) {
            PostViewHolder myHolder = (PostViewHolder) holder;
            final Posts item = items.get(position);

            String string1 = "onBindViewHoldexrcc: " + item.getTitle();
            myHolder.titleView.setText(item.getTitle());

            // Title, date and counters are set for every type before the type-specific branches
            // run.
            myHolder.dateView.setText(item.getDate());
            myHolder.commentCountView.setText(item.getCommentCount());
            myHolder.viewCountView.setText(item.getViewCount());

            // The comment count must be a decimal integer string, or parseInt throws
            // NumberFormatException. A count of "0" hides both the number and its icon, and any
            // other value shows them again, because a recycled holder may still have them hidden.
            if (Integer.parseInt(item.getCommentCount()) == 0) {
                myHolder.commentCountView.setVisibility(View.GONE);
                myHolder.commentIcon.setVisibility(View.GONE);
            } else {
                myHolder.commentCountView.setVisibility(View.VISIBLE);
                myHolder.commentIcon.setVisibility(View.VISIBLE);
            }

            // Unlike getItemViewType, this uses equals on the type itself, so the item type must
            // be non-null here.
            if (item.getType().equals("post")) {

                // Glide loads a 10% thumbnail first and then the image, decoded to 260×220 px and
                // centre-cropped. It caches both the source and the resized result on disk, and
                // shows the logo until loading finishes.
                Glide.with(activity).load(item.getImage()).override(260, 220).thumbnail(0.1f).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.logo).into(myHolder.imageView);

                myHolder.shortTitleView.setText(item.getShortTitle());
                myHolder.leadView.setText(item.getLead());


                // A null short title and an empty short title are handled the same way. Padding is
                // in raw pixels: 24 px of top padding leaves room above the title only when a
                // short title is shown.
                if (item.getShortTitle() != null && !Objects.equals(item.getShortTitle(), "")) {
                    myHolder.titleView.setPadding(48, 24, 0, 0);
                } else {
                    myHolder.titleView.setPadding(48, 0, 0, 0);
                }

                // Only the selected card shows its expanded part; remember it so it can be collapsed later
                final boolean isSelected = position == selectedPosition;
                myHolder.expandLayout.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                // The activated state lets the card's state-based drawables show the selection.
                myHolder.cardView.setActivated(isSelected);
                if (isSelected) {
                    // Bind time is the only place expandedPosition is updated, so after a click it
                    // points to the card that is currently drawn expanded.
                    expandedPosition = position;
                }

                // Passes the selection state as it was at bind time. After the first tap rebinds
                // this card, the new listener sees isSelected as true, so a second tap opens the
                // post.
                myHolder.cardView.setOnClickListener((v) -> onPostClick(isSelected, item, position, v));

                OnMenuItemClickListener<PowerMenuItem> onMenuItemClickListener = (menuPosition, menuItem) -> onMenuItemClick(item, menuPosition, menuItem);

                // The menu is built with a context themed with optionsStyle, so its popup uses
                // that style rather than the activity theme.
                Context wrapper = new ContextThemeWrapper(activity, R.style.optionsStyle);
                PowerMenu.Builder powerMenuBuilder = new PowerMenu.Builder(wrapper);

                // These titles are compared as plain strings in onMenuItemClick, so changing a
                // title here means changing the matching comparison there too.
                powerMenuBuilder.addItem(new PowerMenuItem("کپی لینک", R.drawable.ic_copy_menu, false));
                powerMenuBuilder.addItem(new PowerMenuItem("اشتراک گذاری", R.drawable.ic_share_menu, false));
                powerMenuBuilder.addItem(new PowerMenuItem("گذاشتن نظر", R.drawable.ic_comment_menu, false));
                powerMenuBuilder.addItem(new PowerMenuItem("گزارش تخلف", R.drawable.ic_error_menu, false));
                // Loads the font from assets each time a card is bound; the file must exist under
                // assets/fonts or createFromAsset throws.
                powerMenuBuilder.setTextTypeface(Typeface.createFromAsset(wrapper.getAssets(), "fonts/IRAN-Sans-Light.ttf"));
                powerMenuBuilder.setAnimation(MenuAnimation.SHOWUP_TOP_LEFT);
                powerMenuBuilder.setMenuRadius(10);
                powerMenuBuilder.setMenuShadow(10);
                powerMenuBuilder.setOnMenuItemClickListener(onMenuItemClickListener);
                // getMode() being true selects the night palette. The same check chooses every
                // colour pair in this method.
                powerMenuBuilder.setTextColor(G.getUserHelper().getMode() ? activity.getResources().getColor(R.color.options_night) : activity.getResources().getColor(R.color.options));
                powerMenuBuilder.setMenuColor(G.getUserHelper().getMode() ? activity.getResources().getColor(R.color.options_background_night) : activity.getResources().getColor(R.color.options_background));
                // The menu closes by itself after an item is picked, so the click handler does not
                // dismiss it.
                powerMenuBuilder.setAutoDismiss(true);

                final PowerMenu powerMenu = powerMenuBuilder.build();

                // The menu drops down anchored to the option icon that was tapped.
                myHolder.optionIcon.setOnClickListener(powerMenu::showAsDropDown);

                if (G.getUserHelper().getMode()) {

                    myHolder.shortTitleView.setTextColor(ContextCompat.getColorStateList(activity, R.color.short_title_night));
                    myHolder.titleView.setTextColor(ContextCompat.getColorStateList(activity, R.color.title_night));
                    myHolder.leadView.setTextColor(ContextCompat.getColorStateList(activity, R.color.lead_night));
                    myHolder.viewCountView.setTextColor(ContextCompat.getColorStateList(activity, R.color.counter_night));
                    myHolder.commentCountView.setTextColor(ContextCompat.getColorStateList(activity, R.color.counter_night));
                    myHolder.dateView.setTextColor(ContextCompat.getColorStateList(activity, R.color.date_night));
                    // setImageTintList exists only from API 21 (Lollipop), so on older devices the
                    // icons keep their default tint.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        myHolder.viewIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons_night));
                        myHolder.commentIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons_night));
                        myHolder.dateIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons_night));
                        myHolder.optionIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons_night));
                    }
                    myHolder.cardView.setCardBackgroundColor(ContextCompat.getColorStateList(activity, R.color.card_view_night));
                    myHolder.moreText.setTextColor(ContextCompat.getColorStateList(activity, R.color.white));

                } else {

                    myHolder.shortTitleView.setTextColor(ContextCompat.getColorStateList(activity, R.color.short_title));
                    myHolder.titleView.setTextColor(ContextCompat.getColorStateList(activity, R.color.title));
                    myHolder.leadView.setTextColor(ContextCompat.getColorStateList(activity, R.color.lead));
                    myHolder.viewCountView.setTextColor(ContextCompat.getColorStateList(activity, R.color.counter));
                    myHolder.commentCountView.setTextColor(ContextCompat.getColorStateList(activity, R.color.counter));
                    myHolder.dateView.setTextColor(ContextCompat.getColorStateList(activity, R.color.date));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        myHolder.viewIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons));
                        myHolder.commentIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons));
                        myHolder.dateIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons));
                        myHolder.optionIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons));
                    }
                    myHolder.cardView.setCardBackgroundColor(ContextCompat.getColorStateList(activity, R.color.card_view));
                    myHolder.moreText.setTextColor(ContextCompat.getColorStateList(activity, R.color.white));
                }
            } else if (item.getType().equals("gallery")) {
                // Gallery cards hide the play button and open the detail screen on the first tap,
                // with no expand step and no view report.
                myHolder.playButton.setVisibility(View.GONE);
                myHolder.contentLayout.setVisibility(View.VISIBLE);
                Glide.with(activity).load(item.getImage()).thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into(myHolder.imageView);
                myHolder.cardView.setOnClickListener((v) -> openGallery(item, v));
                // The type icon is set on every bind, so a recycled holder never keeps the icon
                // from its previous item.
                myHolder.typeIcon.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_photo_camera_black_24dp));
                // A missing image count shows as zero rather than the text "null".
                if (item.getImagesCount() != null) {
                    myHolder.typeText.setText(item.getImagesCount() + " عکس");
                } else {
                    myHolder.typeText.setText(" 0  عکس");
                }

                if (G.getUserHelper().getMode()) {

                    myHolder.titleView.setTextColor(ContextCompat.getColorStateList(activity, R.color.title_night));
                    myHolder.viewCountView.setTextColor(ContextCompat.getColorStateList(activity, R.color.counter_night));
                    myHolder.commentCountView.setTextColor(ContextCompat.getColorStateList(activity, R.color.counter_night));
                    myHolder.dateView.setTextColor(ContextCompat.getColorStateList(activity, R.color.date_night));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        myHolder.viewIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons_night));
                        myHolder.commentIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons_night));
                        myHolder.dateIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons_night));
                    }
                    myHolder.cardView.setCardBackgroundColor(ContextCompat.getColorStateList(activity, R.color.card_view_night));
                } else {

                    myHolder.titleView.setTextColor(ContextCompat.getColorStateList(activity, R.color.title));
                    myHolder.viewCountView.setTextColor(ContextCompat.getColorStateList(activity, R.color.counter));
                    myHolder.commentCountView.setTextColor(ContextCompat.getColorStateList(activity, R.color.counter));
                    myHolder.dateView.setTextColor(ContextCompat.getColorStateList(activity, R.color.date));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        myHolder.viewIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons));
                        myHolder.commentIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons));
                        myHolder.dateIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons));
                    }
                    myHolder.cardView.setCardBackgroundColor(ContextCompat.getColorStateList(activity, R.color.card_view));
                }

            } else {
                // Every type other than "post" and "gallery" is drawn as a video, with the play
                // button shown and a fixed label.
                myHolder.playButton.setVisibility(View.VISIBLE);
                myHolder.cardView.setOnClickListener((v) -> openVideo(item, v));
                myHolder.contentLayout.setVisibility(View.VISIBLE);
                myHolder.typeIcon.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_videocam_black_24dp));
                myHolder.typeText.setText("ویدیو");
                Glide.with(activity).load(item.getImage()).thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into(myHolder.imageView);
            }

            // Runs for every item type after the type branch and sets the shared title, counter,
            // date, icon and card colours again. This is what themes video cards, because their
            // branch sets no colours.
            if (G.getUserHelper().getMode()) {

                myHolder.titleView.setTextColor(ContextCompat.getColorStateList(activity, R.color.title_night));
                myHolder.viewCountView.setTextColor(ContextCompat.getColorStateList(activity, R.color.counter_night));
                myHolder.commentCountView.setTextColor(ContextCompat.getColorStateList(activity, R.color.counter_night));
                myHolder.dateView.setTextColor(ContextCompat.getColorStateList(activity, R.color.date_night));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    myHolder.viewIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons_night));
                    myHolder.commentIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons_night));
                    myHolder.dateIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons_night));
                }
                myHolder.cardView.setCardBackgroundColor(ContextCompat.getColorStateList(activity, R.color.card_view_night));
            } else {

                myHolder.titleView.setTextColor(ContextCompat.getColorStateList(activity, R.color.title));
                myHolder.viewCountView.setTextColor(ContextCompat.getColorStateList(activity, R.color.counter));
                myHolder.commentCountView.setTextColor(ContextCompat.getColorStateList(activity, R.color.counter));
                myHolder.dateView.setTextColor(ContextCompat.getColorStateList(activity, R.color.date));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    myHolder.viewIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons));
                    myHolder.commentIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons));
                    myHolder.dateIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons));
                }
                myHolder.cardView.setCardBackgroundColor(ContextCompat.getColorStateList(activity, R.color.card_view));
            }

        }
    }

    private void onPostClick(boolean isSelected, Posts item, int position, View v) {

        if (isSelected) {
            Intent intent_detail = new Intent(activity, PostActivity.class);
            intent_detail.putExtra("news_id", item.getId());
            activity.startActivity(intent_detail);
        } else {
            selectedPosition = position;
            // The old card is redrawn before the new one so that both drawings read the new
            // selectedPosition.
            notifyItemChanged(expandedPosition);
            notifyItemChanged(position);

            // Report the view of this post to the server
            Map<String, String> params = new HashMap<>();
            // The form body sends the app package, the news id and a view count of 1 as string
            // fields.
            params.put("Package", G.getContext().getPackageName());
            params.put("news_id", item.getId());
            params.put("view", "1");

            ANRequest.PostRequestBuilder anr = AndroidNetworking.post("https://www.newsportal.example/app-api/post/insertNewView");
            anr.addBodyParameter(params);
            anr.setPriority(Priority.MEDIUM);
            anr.setTag(tag);

            // The request runs asynchronously; createViewCallback handles the reply.
            anr.build().getAsString(createViewCallback());

        }
    }

    private void onMenuItemClick(Posts item, int menuPosition, PowerMenuItem menuItem) {

        if (Objects.equals(menuItem.getTitle(), "کپی لینک")) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the post's web address, made from the base site URL plus the item id, as
            // plain text; the clip label is the same text as the toast.
            ClipData clip = ClipData.newPlainText(" لینک خبر با موفقیت کپی شد. ", "https://www.newsportal.example/" + item.getId());
            clipboard.setPrimaryClip(clip);
            CustomToast.makeSuccess(G.getContext(), " لینک خبر با موفقیت کپی شد. ", 0).show();
        } else if (Objects.equals(menuItem.getTitle(), "اشتراک گذاری")) {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // Builds the shared message. The short title line is added only when the short title
            // is non-null and non-empty, followed by the title, date, lead, post link and app
            // store link.
            share.putExtra(Intent.EXTRA_TEXT, (item.getShortTitle() != null && !Objects.equals(item.getShortTitle(), "") ? "✔️" + item.getShortTitle() : "") + "\n\n💥" + item.getTitle() + "\n\n📆  تاریخ انتشار: " + item.getDate() + "\n🔹 نوای شهر -   " + item.getLead() + "\n\nجزئیات بیشتر در نوای شهر 👇🏻\n" + "https://www.newsportal.example/" + item.getId() + "\n\n 🔻 با اپلیکیشن خبری نوای شهر در سریعترین زمان باخبر شوید \n" + "https://cafebazaar.ir/app/YOUR_PACKAGE_NAME/?l=fa");
            // Wrapping the intent in a chooser makes the system show its app picker every time.
            activity.startActivity(Intent.createChooser(share, "اشتراک گذاری"));

        } else if (Objects.equals(menuItem.getTitle(), "گزارش تخلف")) {
            // Reports are tied to the "News" category and the item id. The dialog cannot be
            // dismissed by Back or by tapping outside, and the soft keyboard is forced open for
            // typing.
            ReportDialog dialog = new ReportDialog(activity, "News", item.getId());
            dialog.show();
            dialog.setCancelable(false);
            InputMethodManager imm = (InputMethodManager) ContextCompat.getSystemService(activity, InputMethodManager.class);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else if (Objects.equals(menuItem.getTitle(), "گذاشتن نظر")) {
            // Commenting needs a logged-in user; otherwise the login screen opens instead, and the
            // comment dialog is not opened when login finishes.
            if (G.getUserHelper().isLoggedIn()) {
                AddCommentDialog dialog = new AddCommentDialog(activity, item.getId());
                dialog.show();
                dialog.setCancelable(false);
                InputMethodManager imm = (InputMethodManager) ContextCompat.getSystemService(activity, InputMethodManager.class);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                Intent intent = new Intent(activity, UserLoginActivity.class);
                // FLAG_ACTIVITY_NEW_TASK starts the login screen as a new task rather than on top
                // of the current activity's back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        }
    }

    private void openGallery(Posts data_news, View v) {

        Intent intent_detail = new Intent(activity,PostActivity.class);
        intent_detail.putExtra("news_id", data_news.getId());
        activity.startActivity(intent_detail);

    }

    private void openVideo(Posts data_news, View v) {

        Intent intent_detail = new Intent(activity, PostActivity.class);
        intent_detail.putExtra("news_id", data_news.getId());
        activity.startActivity(intent_detail);

    }

    private StringRequestListener createViewCallback() {
        // Listener for the view-report request. Its result does not change the list or the UI.
        return new StringRequestListener() {
            @Override
            @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled", "JavascriptInterface"})
            public void onResponse(String response) {
                try {
                    // Parses the reply as a ReportResponse. Malformed JSON, or an empty reply that
                    // leaves the object null, throws, and the catch below swallows it.
                    ReportResponse loginResponse = G.getGson().fromJson(response, ReportResponse.class);
                    Boolean isSuccessful = !loginResponse.getError();
                    if (isSuccessful) {

                    }
                } catch (Exception ignored) {
                }

            }

            @Override
            public void onError(ANError anError) {

            }
        };
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * One holder serves both layouts. Views are looked up by id once when the holder is created.
     * findViewById gives null for an id the inflated layout lacks, so each branch in
     * onBindViewHolder may touch only the views its layout provides.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {
        private final TextView shortTitleView;
        private final TextView titleView;
        private final TextView leadView;
        private final TextView viewCountView;
        private final TextView commentCountView;
        private final TextView dateView;
        private final ImageView viewIcon;
        private final ImageView commentIcon;
        private final ImageView dateIcon;
        private final ImageView optionIcon;
        private final ImageView imageView;
        private final CardView cardView;
        /**
         * Shown only on the selected article card; onBindViewHolder toggles it on every bind so
         * recycled cards never stay expanded.
         */
        private final LinearLayout expandLayout;
        private final TextView moreText;
        /**
         * Shown on video cards and hidden on gallery cards. Article cards never touch it.
         */
        private final ImageView playButton;

        private final ImageView typeIcon;
        private final TextView typeText;
        private final LinearLayout contentLayout;

        public PostViewHolder(View v) {
            super(v);
            shortTitleView = v.findViewById(R.id.short_title);
            titleView = v.findViewById(R.id.title);
            leadView = v.findViewById(R.id.lead);
            viewCountView = v.findViewById(R.id.view_count);
            commentCountView = v.findViewById(R.id.comment_count);
            dateView = v.findViewById(R.id.date_text);
            viewIcon = v.findViewById(R.id.view_icon);
            commentIcon = v.findViewById(R.id.comment_icon);
            dateIcon = v.findViewById(R.id.date_icon);
            optionIcon = v.findViewById(R.id.option_icon);
            imageView = v.findViewById(R.id.image);
            cardView = v.findViewById(R.id.card_view);
            expandLayout = v.findViewById(R.id.expand_layout);
            moreText = v.findViewById(R.id.more_text);
            playButton = v.findViewById(R.id.play_btn);
            // Read from the view id linear_layout; media branches set it visible on each bind.
            contentLayout = v.findViewById(R.id.linear_layout);
            typeIcon = v.findViewById(R.id.type_icon);
            typeText = v.findViewById(R.id.type_text);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void addPosts(List<Posts> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearPosts() {
        // Resets the selection markers together with the list, so stored positions cannot expand
        // or collapse an unrelated card once new items arrive.
        this.items.clear();
        selectedPosition = -1;
        expandedPosition = -1;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void resetPosts() {
        this.items.clear();
        selectedPosition = -1;
        expandedPosition = -1;
        notifyDataSetChanged();
    }


}
