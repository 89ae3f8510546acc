/*
 * Shows a bottom sheet of actions for one marketplace ad in a list: open the ad for editing, view
 * it with a formatted price, or delete it on the server after a confirmation. The caller must call
 * setData before the sheet is shown, because onClick, the request builder and the list update all
 * read the ad, position, list, adapter and activity stored there. A delete goes from onClick
 * through a confirmation dialog to requestRemove, which posts buildRemoveParams and hands the
 * reply to createPostCallback. Only a reply whose error flag is false removes the row from the
 * shared list and notifies the adapter.
 */
package app.bottomsheet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;


import app.adapter.BazaarListAdapter;
import app.network.response.LikeResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.BazaarEditActivity;
import ir.cyrofen.news.app.cyrofen.activity.BazaarPostActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.ConfirmDialog;
import ir.cyrofen.news.app.cyrofen.custom.LoadingDialog;
import ir.cyrofen.news.app.cyrofen.interfaces.setMyMatrialDialogClickListener;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.Bazaar;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.AndroidNetworking;
public class BazaarActionSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    private final String TAG = BazaarActionSheet.class.getSimpleName();
    /**
     * Set only through setData, so it stays null until then; onClick checks for that before
     * acting.
     */
    private Bazaar bazaar;
    /**
     * Index of the ad in both bazaarList and the adapter. removeBazaarItem deletes at this index
     * when the reply arrives, so it must still point at the same ad by then.
     */
    private int position;
    private List<Bazaar> bazaarList;
    private BazaarListAdapter adapter;
    /**
     * Kept in a field rather than read through getActivity(), so the confirm dialog and the
     * network callbacks still have a context after the sheet has been dismissed.
     */
    private Activity activity;
    private View rootView;
    private TextView showPostText;
    private View removeLayout, publicLayout, editLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet that the system recreates (after a rotation) no longer has what it was given, so
        // it closes.
        if (savedInstanceState != null) dismiss();
    }

    /* ================= ENTRY ================= */

    public void setData(Bazaar bazaar,
                        int position,
                        List<Bazaar> bazaarList,
                        BazaarListAdapter adapter,
                        Activity activity) {

        // Only references are stored, so removeBazaarItem later changes the caller's own list and
        // adapter.
        this.bazaar = bazaar;
        this.position = position;
        this.bazaarList = bazaarList;
        this.adapter = adapter;
        this.activity = activity;
    }

    /* ================= VIEW SETUP ================= */

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the dialog fragment adds the returned view to its own
        // window.
        rootView = inflater.inflate(
                R.layout.fragment_bottom_sheet_account_comment,
                container,
                false
        );

        // Must run before the listeners are set below, or those view fields would still be null.
        bindViews();

        removeLayout.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);

        showPostText.setText("مشاهده آگهی");

        return rootView;
    }

    /* ================= BINDING ================= */

    private void bindViews() {
        removeLayout = rootView.findViewById(R.id.linearLayoutRemove);
        publicLayout = rootView.findViewById(R.id.linearLayoutPublic);
        editLayout = rootView.findViewById(R.id.linearLayoutEdit);
        showPostText = rootView.findViewById(R.id.txtShowPost);
    }

    /* ================= ACTIONS ================= */

    @Override
    public void onClick(View view) {

        // When setData was never called, no action has anything to work on, so the sheet only
        // closes.
        if (bazaar == null || activity == null) {
            dismiss();
            return;
        }

        // The shared comment layout is reused: the remove row opens the edit screen,
        // the edit row shows the ad and the public row deletes it.
        switch (view.getId()) {

            case R.id.linearLayoutRemove: {
                openEditScreen();
                break;
            }

            case R.id.linearLayoutEdit: {
                Intent intent = new Intent(activity, BazaarPostActivity.class);
                // The post screen gets the ad id under the same key the comment sheet uses for a
                // post id.
                intent.putExtra("news_id", bazaar.getId());

                // The price is grouped only if it is all digits after trimming. The regex also
                // accepts an empty string, so the third test rules that out. For example,
                // "1500000" becomes "1,500,000" followed by the suffix text, with the separator
                // taken from the default locale.
                if (bazaar.getPrice() != null
                        && bazaar.getPrice().toString().trim().matches("^[0-9]*$")
                        && !bazaar.getPrice().trim().equals("")) {

                    // BigInteger parses a digit string of any length, so a price too large for a
                    // long still formats instead of throwing.
                    BigInteger price = new BigInteger(bazaar.getPrice().trim());
                    String formattedPrice = new DecimalFormat("#,###").format(price);
                    intent.putExtra("Price", formattedPrice + " تومان ");

                } else if (bazaar.getPrice() != null && bazaar.getPrice().length() > 0) {
                    intent.putExtra("Price", bazaar.getPrice());
                }

                activity.startActivity(intent);
                break;
            }

            case R.id.linearLayoutPublic: {
                // This runs after the sheet has closed, so requestRemove relies on the stored
                // activity rather than the fragment's.
                setMyMatrialDialogClickListener listener = new setMyMatrialDialogClickListener() {
                    @Override
                    public void OnClickDialog(int id) {
                        requestRemove();
                    }
                };

                new ConfirmDialog(
                        activity,
                        "آیا مطمئن هستید؟",
                        "در صورت اطمینان روی تایید کلیک کنید. ",
                        listener
                );
                break;
            }
        }

        // Every branch closes the sheet here, including a click on a view id not listed above; the
        // confirmation dialog stays open on its own.
        dismiss();
    }

    /* ================= LOGIC ================= */

    private void openEditScreen() {
        // getActivity() is still non-null at this point because onClick calls this before it
        // dismisses the sheet.
        Intent intent = new Intent(getActivity(), BazaarEditActivity.class);
        intent.putExtra("IdNews", bazaar.getId());
        intent.putExtra("Position", position);
        getActivity().startActivity(intent);
    }

    private void removeBazaarItem() {
        // Deletes by index, so a position that is out of range throws here.
        bazaarList.remove(position);
        adapter.notifyItemRemoved(position);
        // Rows after the removed one are rebound so that their stored positions shift down by one.
        adapter.notifyItemRangeChanged(position, bazaarList.size());
    }

    /* ================= REQUEST ================= */

    private void requestRemove() {

        LoadingDialog.show(
                activity,
                activity.getString(R.string.label_setMessage_Dialog),
                false
        );

        // The request is tagged with the class name, the key the networking library uses to group
        // and cancel requests.
        AndroidNetworking
                .post("https://www.newsportal.example/app-api/post/readSearchedPosts")
                .addBodyParameter(buildRemoveParams())
                .setPriority(Priority.MEDIUM)
                .setTag(TAG)
                .build()
                .getAsString(createPostCallback());
    }

    /**
     * Build POST parameters
     */
    private Map<String, String> buildRemoveParams() {
        // The delete is sent to a search endpoint, with page and word fixed at "0" and type set to
        // "delete". The user is identified by phone number.
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("Tel", G.getUserHelper().getUser().getPhone());
        params.put("news_id", bazaar.getId());
        params.put("page", "0");
        params.put("word", "0");
        params.put("type", "delete");
        return params;
    }

    /**
     * Network response handling
     */
    private StringRequestListener createPostCallback() {
        return new StringRequestListener() {

            @Override
            public void onResponse(final String response) {
                // The loading dialog is closed first, so it never stays up, whatever the reply
                // contains.
                LoadingDialog.dismiss();
                dismiss();

                try {
                    // An empty reply parses to null, and a malformed one throws. Both cases end in
                    // the catch below, which logs the error and shows a toast.
                    LikeResponse jsonResponse =
                            G.getGson().fromJson(response, LikeResponse.class);

                    if (!jsonResponse.getError()) {
                        G.showSuccessDialog(
                                activity,
                                activity.getString(R.string.success),
                                ""
                        );
                        // The local row is removed only after the server reports success, so a
                        // failed delete leaves the list unchanged.
                        removeBazaarItem();
                    } else {
                        G.showWarningDialog(
                                activity,
                                activity.getString(R.string.error),
                                ""
                        );
                    }

                } catch (Exception e) {
                    Log.e(TAG, " error catch onResponse : " + e);
                    Toast.makeText(activity,
                            "error catch onResponse " + e,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ANError anError) {
                LoadingDialog.dismiss();

                // Only a connection error tells the user anything; any other failure just closes
                // the loading dialog without a message.
                if (anError.getErrorDetail() != null
                        && anError.getErrorDetail().equals("connectionError")) {
                    Toast.makeText(
                            activity,
                            activity.getString(R.string.error_conction_internet),
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        };
    }
}
