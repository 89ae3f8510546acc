/*
 * Lists the user's own comments as cards with a coloured status label, and opens an action sheet
 * when a card is tapped. The comment list is filled through addComments and emptied through
 * clearComments or resetComments, each followed by a full rebind. showOptions hands the bottom
 * sheet the tapped comment, its bound position, the adapter's own list and the adapter itself. It
 * also requires the hosting activity to be a UserManageActivity.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.bottomsheet.CommentActionSheet;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.UserManageActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.model.Comments;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter2 extends RecyclerView.Adapter<CommentsAdapter2.CommentViewHolder> {

    /**
     * Comments in display order, shared by reference with any action sheet opened from a row.
     */
    private List<Comments> comments = new ArrayList<>();
    private Activity activity;

    public CommentsAdapter2 (Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = G.getLayoutInflater().inflate(R.layout.item_manager_account_comment, parent, false);
        return  new CommentViewHolder(v);
    }

    /**
     * Appends to the existing list, so page after page accumulates.
     */
    public void addComments(List<Comments> comments){
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }
    public void clearComments(){
        this.comments.clear();
        notifyDataSetChanged();
    }
    /**
     * Has the same effect as clearComments.
     */
    public void resetComments(){
        this.comments.clear();
        notifyDataSetChanged();
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder{
        private CardView cardView;
        private TextView contentText,authorText,statusText,dateText,titleText;

        public CommentViewHolder(@NonNull View view) {
            super(view);
            cardView = view.findViewById(R.id.cardViewItemAccountComment);
            contentText = view.findViewById(R.id.txtTitelItem);
            authorText = view.findViewById(R.id.txtTitelItem3);
            statusText = view.findViewById(R.id.txtStatus);
            dateText = view.findViewById(R.id.txtTimeItem);
            titleText = view.findViewById(R.id.txtText);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // This local shadows the list field inside this method.
        Comments comments = this.comments.get(position);

        boolean isDark = G.getUserHelper().getMode();
        // Only dark mode sets colours here; light mode keeps the layout's own. The status colour
        // below is set in both modes.
        if (isDark){
            holder.authorText.setTextColor(Color.YELLOW);
            holder.contentText.setTextColor(Color.WHITE);
            holder.titleText.setTextColor(Color.WHITE);
            holder.dateText.setTextColor(Color.WHITE);
            holder.cardView.setCardBackgroundColor(ContextCompat.getColorStateList(activity, R.color.tablayout_text_color_n));
        }
        holder.contentText.setText(comments.getContent());
        holder.authorText.setText("نام : "+comments.getAuthor());
        holder.titleText.setText(comments.getTitle());
        holder.dateText.setText(comments.getDate());

        // The status string picks the label and colour; a status outside these four cases clears
        // the label.
        switch (comments.getStatus()) {
            // trash and spam share the same red label. A String switch throws NullPointerException
            // on a null status, so the status must be non-null.
            case "trash":
                holder.statusText.setText("تایید نشد");
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.red_600));
                break;
            case "spam":
                holder.statusText.setText("تایید نشد");
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.red_600));
                break;
            case "1":
                holder.statusText.setText("منتشر شده");
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.green_600));
                break;
            case "0":
                holder.statusText.setText("منتظر تایید");
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.orange_600));
                break;
            default:
                holder.statusText.setText("");
                break;
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured when this row was bound.
                showOptions(comments,position);
            }
        });
    }



    public void showOptions(Comments comments, int position) {
        CommentActionSheet commentActionSheet = new CommentActionSheet();
        // The parameter shadows the field, so the qualified name is needed to pass the whole list
        // rather than the single comment. The sheet gets the list and this adapter themselves, not
        // copies.
        commentActionSheet.setData(comments, position, CommentsAdapter2.this.comments, this, activity);
        // The cast requires the adapter's activity to be a UserManageActivity, otherwise it throws
        // ClassCastException.
        commentActionSheet.show(((UserManageActivity)activity).getSupportFragmentManager(), commentActionSheet.getTag());
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

}
