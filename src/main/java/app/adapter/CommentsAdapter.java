/*
 * Shows a list of PeopleTalk items in a RecyclerView. Each item is a card with the message, a
 * prefixed user name, its date and a colored status label. Items are added with addTalks or
 * removed all at once with clearTalks, and each call redraws the whole list. Tapping a card opens
 * a MessageOptionsSheet, which gets the tapped item, its position, this adapter's own list and the
 * adapter itself.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.bottomsheet.MessageOptionsSheet;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.UserManageActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.model.PeopleTalk;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.PeopleTalkViewHolder> {

    /**
     * Used for resource colors and as the host of the bottom sheet, so it must be a
     * UserManageActivity.
     */
    private Activity activity;
    /**
     * The backing list is owned by the adapter, and getItemCount and onBindViewHolder read it by
     * index.
     */
    private List<PeopleTalk> talks = new ArrayList<>();

    public CommentsAdapter(Activity activity) {
        this.activity = activity;
    }

    public class PeopleTalkViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private TextView messageView;
        private TextView userNameView;
        private TextView statusView;
        private TextView dateView;

        public PeopleTalkViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardViewItemAccountComment);
            messageView = itemView.findViewById(R.id.txtTitelItem);
            userNameView = itemView.findViewById(R.id.txtTitelItem3);
            statusView = itemView.findViewById(R.id.txtStatus);
            dateView = itemView.findViewById(R.id.txtTimeItem);
        }
    }

    @Override
    public PeopleTalkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself.
        View view = G.getLayoutInflater().inflate(R.layout.item_manager_account_people_talk, parent, false);
        return new PeopleTalkViewHolder(view);
    }

    public void openTalkDialog(PeopleTalk talk, int position) {

        MessageOptionsSheet messageOptionsSheet = new MessageOptionsSheet();
        // Passes the live list object and this adapter, not copies, so the sheet works on the same
        // data the adapter draws.
        messageOptionsSheet.setData(talk, position, talks, CommentsAdapter.this, activity);
        // The cast throws ClassCastException if the constructor was given any other Activity type.
        messageOptionsSheet.show(((UserManageActivity) activity).getSupportFragmentManager(), messageOptionsSheet.getTag());

    }

    @Override
    public int getItemCount() {
        return talks.size();
    }

    public void addTalks(List<PeopleTalk> talks) {
        // Appends to what is already shown; to replace the list, call clearTalks first.
        this.talks.addAll(talks);
        notifyDataSetChanged();
    }

    public void clearTalks() {
        this.talks.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PeopleTalkViewHolder holder, @SuppressLint("RecyclerView") int position) {

        PeopleTalk talk = talks.get(position);

        // These colors are set only when getMode() returns true; otherwise the colors from the
        // layout stay.
        if (G.getUserHelper().getMode()) {

            holder.userNameView.setTextColor(Color.YELLOW);
            holder.messageView.setTextColor(Color.WHITE);
            holder.dateView.setTextColor(Color.WHITE);

            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(this.activity, R.color.tablayout_text_color_n));

        }

        holder.messageView.setText(talk.getMessage());
        // The user name is shown after a fixed Persian prefix.
        holder.userNameView.setText("نام : " + talk.getUserName());
        holder.dateView.setText(talk.getDate());

        // Only "0", "1" and "spam" are matched here; "trash" is not, unlike in ImageUploadAdapter.
        // Unmatched values clear statusView, and "spam" is shown as the raw word in red.
        switch (talk.getStatus()) {
            case "0":
                holder.statusView.setText("منتظر تایید");
                holder.statusView.setTextColor(activity.getResources().getColor(R.color.orange_600));
                break;
            case "1":
                holder.statusView.setText("منتشر شده");
                holder.statusView.setTextColor(activity.getResources().getColor(R.color.green_600));
                break;
            case "spam":
                holder.statusView.setText("spam");
                holder.statusView.setTextColor(activity.getResources().getColor(R.color.red_600));
                break;
            default:
                holder.statusView.setText("");
                break;
        }

        // The listener captures the talk and the position given at bind time, which is why the
        // RecyclerView lint check on position is suppressed.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTalkDialog(talk, position);
            }
        });

    }

}
