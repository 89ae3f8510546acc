/*
 * Checks the report dialog of the ad screen. A valid reason stores one report with the ad's id and
 * type on the fake server and then shows a SweetAlertDialog. A blank or short reason keeps the
 * dialog open and sends nothing. open builds the ad screen, taps its report button, types the
 * reason and taps send. reports counts the server's stored reports so each test can compare before
 * and after.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.BazaarPostActivity;
import testsupport.AppHost;
import testsupport.AppTest;

/** Reporting an ad from its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class ReportNewsDialogTest extends AppTest {

    private static int reports() {
        JsonArray r = AppHost.SERVER.data().getAsJsonArray("reports");
        // The reports array is absent until the first report is stored, and that counts as zero.
        return r == null ? 0 : r.size();
    }

    /** The ad screen as a list row opens it, its report button tapped; returns the dialog. */
    private static ReportNewsDialog open(String reason) {
        // The extras news_id and Price are the ones a list row passes when it opens an ad.
        BazaarPostActivity ad = Robolectric.buildActivity(BazaarPostActivity.class,
                new Intent().putExtra("news_id", "3").putExtra("Price", "توافقی")).setup().get();
        ad.findViewById(R.id.imgReport).performClick();
        ReportNewsDialog dialog = (ReportNewsDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtReportNews)).setText(reason);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        dialog.findViewById(R.id.txtSendReportNews).performClick();
        return dialog;
    }

    @Test
    public void reportReachesTheServer() {
        int before = reports();
        open("شماره تماس این آگهی اشتباه است");
        // The new report sits at index before, because reports are appended after the existing
        // ones.
        AppHost.waitFor(() -> reports() == before + 1);
        JsonObject report = AppHost.SERVER.data().getAsJsonArray("reports").get(before).getAsJsonObject();
        assertEquals("3", report.get("news_id").getAsString());
        assertEquals("News", report.get("TypeReport").getAsString());
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog);
    }

    @Test
    public void emptyOrShortReasonIsRefused() {
        int before = reports();
        // Three spaces count as empty. The dialog stays open and the input layout shows an error.
        ReportNewsDialog empty = open("   ");
        assertTrue(empty.isShowing());
        assertNotNull(((TextInputLayout) empty.findViewById(R.id.inputLayoutReportNews)).getError());
        ReportNewsDialog shortOne = open("بد");
        assertTrue(shortOne.isShowing());
        // The count is compared only after AppHost.waitForAnswers, so a report sent by either
        // attempt would show up in it.
        AppHost.waitForAnswers();
        assertEquals(before, reports());
    }
}
