/*
 * Robolectric tests that drive the classifieds tab of the MainActivity that AppHost launches.
 * Static helpers find the live BazaarListFragment, its list and any open picker sheet, lay views
 * out at a fixed size so their rows are bound, and tap picker rows by their text. Steps that load
 * ads wait through AppHost.waitFor before rows are read, and taps are followed by idling the main
 * looper or by a wait, so the assertions see the finished state.
 */
package app.bazaar.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.MainActivity;
import ir.cyrofen.news.app.cyrofen.activity.SettingActivity;
import testsupport.AppHost;
import testsupport.AppTest;

/** The classifieds tab (MainActivity's 4th tab): ads paged, filters, rows, night mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class BazaarListFragmentTest extends AppTest {

    /** Opens the app, then the classifieds tab, and waits for its first page. */
    public static BazaarListFragment openTab() {
        // Launches the app; the classifieds tab is index 3 of the tab layout.
        MainActivity main = AppHost.launch();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        // Waits for both a fragment with a view and an adapter holding rows, because the tab's
        // first page arrives after the tab is selected.
        AppHost.waitFor(() -> fragment(main) != null && rows(fragment(main)) > 0);
        return fragment(main);
    }

    /**
     * Returns the first BazaarListFragment that has a view, or null; a fragment without a view is
     * skipped, so one that is destroyed or not yet created is not returned.
     */
    static BazaarListFragment fragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof BazaarListFragment && f.getView() != null) return (BazaarListFragment) f;
        return null;
    }

    public static RecyclerView list(BazaarListFragment f) {
        return f.getView().findViewById(R.id.recyclerViewListBaazae);
    }

    /**
     * Gives 0 while no adapter is set, so waits that poll this do not throw before the list is
     * ready.
     */
    static int rows(BazaarListFragment f) {
        RecyclerView.Adapter<?> a = list(f).getAdapter();
        return a == null ? 0 : a.getItemCount();
    }

    public static List<String> shown(View v) {
        // A width of exactly 1080 px and a height of up to 20000 px lets a RecyclerView bind as
        // many rows as fit in that height, so texts lower in the list can be read without
        // scrolling.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return AppHost.texts(v);
    }

    /** Reloads after a filter and returns the shown rows' texts once the answer is in. */
    static List<String> afterReload(BazaarListFragment f) {
        // A filter shows either the list or the empty-list layout, so waiting on either one also
        // covers a filter that matches no ads.
        AppHost.waitFor(() -> list(f).getVisibility() == View.VISIBLE || f.getView().findViewById(R.id.linerLayoutEmptyList).getVisibility() == View.VISIBLE);
        return shown(list(f));
    }

    static DialogFragment sheet(BazaarListFragment f) {
        // Waits until some DialogFragment in the fragment's parent manager has created its dialog,
        // then returns the first such fragment; one that is added but not yet showing a dialog is
        // skipped.
        AppHost.waitFor(() -> f.getParentFragmentManager().getFragments().stream().anyMatch(x -> x instanceof DialogFragment && ((DialogFragment) x).getDialog() != null));
        for (Fragment x : f.getParentFragmentManager().getFragments())
            if (x instanceof DialogFragment && ((DialogFragment) x).getDialog() != null) return (DialogFragment) x;
        return null;
    }

    /** Taps the sheet's row whose text is the given one. */
    static void tapRow(DialogFragment sheet, String text) {
        tapRow(sheet.getDialog().getWindow().getDecorView(), text);
    }

    /** Taps the row, in the picker list (R.id.recyclerView) under root, whose text is the given one. */
    public static void tapRow(View root, String text) {
        RecyclerView rv = root.findViewById(R.id.recyclerView);
        // Lays the list out first, so its rows are attached children that the loop below can
        // search.
        shown(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txtDateItemMasseg)).getText().toString().equals(text)) {
                row.findViewById(R.id.card_view_item).performClick();
                // Runs what the click posted on the main looper, so the next lookup sees the
                // sheet's new rows.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + shown(rv));
    }

    @Test
    public void tabListsAdsAndFiltersNarrowIt() {
        BazaarListFragment f = openTab();
        List<String> texts = shown(list(f));
        // the first ad as the server sends it: title, grouped price, sub-category, place
        assertTrue(texts.toString(), texts.contains("آپارتمان ۸۵ متری نوساز"));
        assertTrue(texts.toString(), texts.contains("2,500,000,000 تومان"));
        assertTrue(texts.contains("آپارتمان"));
        assertTrue(texts.contains("کرمان ، زرند"));

        // paged: scrolling to the end of the list brings the next page
        int firstPage = rows(f);
        // A 1500 px tall viewport binds only part of the first page; scrolling by 1,000,000 px
        // moves to the end, which has to make the fragment load the next page, and the wait sees
        // that as a higher row count.
        RecyclerView rv = list(f);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1500);
        rv.scrollBy(0, 1_000_000);
        AppHost.waitFor(() -> rows(f) > firstPage);

        // place: Kerman, then its city Rafsanjan
        f.getView().findViewById(R.id.constraintLayoutState).performClick();
        DialogFragment places = sheet(f);
        // Both taps go to the same sheet: the first picks the state, and the second picks a city
        // listed after it.
        tapRow(places, "کرمان");
        tapRow(places, "رفسنجان");
        texts = afterReload(f);
        assertEquals("رفسنجان", ((TextView) f.getView().findViewById(R.id.myTextViewLight3)).getText().toString());
        assertTrue(texts.toString(), texts.contains("مبل راحتی هفت نفره"));
        assertFalse(texts.contains("آپارتمان ۸۵ متری نوساز"));
        // back to every place through the sheet's "all" card
        f.getView().findViewById(R.id.constraintLayoutState).performClick();
        sheet(f).getDialog().findViewById(R.id.card_view_item).performClick();
        afterReload(f);

        // plan: specials only (plan not "0")
        f.getView().findViewById(R.id.constraintLayoutType).performClick();
        // The type filter opens a popup window, not a sheet; its ListView is found through the
        // latest popup and laid out so that item 1 has a child view to click.
        ListView menu = (ListView) AppHost.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                ListView.class, new ArrayList<>()).get(0);
        shown(menu);
        menu.performItemClick(menu.getChildAt(1), 1, menu.getItemIdAtPosition(1));
        texts = afterReload(f);
        assertTrue(texts.toString(), texts.contains("آپارتمان ۸۵ متری نوساز"));
        assertFalse(texts.contains("مبل راحتی هفت نفره"));

        // category: vehicles, then cars
        f.getView().findViewById(R.id.constraintLayoutCategory).performClick();
        DialogFragment picker = sheet(f);
        tapRow(picker, "وسایل نقلیه");
        tapRow(picker, "خودرو");
        texts = afterReload(f);
        assertTrue(texts.toString(), texts.contains("پراید مدل ۹۸"));
        assertFalse(texts.contains("آپارتمان ۸۵ متری نوساز"));

        // night mode follows the settings switch
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.checkBoxNight)).setChecked(true);
        // Idling lets the checkbox change made in the separately built SettingActivity reach the
        // list, whose background must then be black; the box is unchecked again at the end.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Color.BLACK, ((ColorDrawable) list(f).getBackground()).getColor());
        ((CheckBox) settings.findViewById(R.id.checkBoxNight)).setChecked(false);
    }

    @Test
    public void anOpenPickerClosesWhenTheScreenIsRecreatedAndOpensAgain() {
        // Builds the activity directly so that recreate can be called on its controller;
        // screen.get() returns the new instance after each recreate, which is why every lookup
        // goes through it again.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        for (int opener : new int[]{R.id.constraintLayoutState, R.id.constraintLayoutCategory}) {
            ((TabLayout) screen.get().findViewById(R.id.tab_layout)).getTabAt(3).select();
            AppHost.waitFor(() -> fragment(screen.get()) != null && rows(fragment(screen.get())) > 0);
            fragment(screen.get()).getView().findViewById(opener).performClick();
            sheet(fragment(screen.get()));
            screen.recreate(); // a rotation
            // After recreation no DialogFragment may remain in the activity's manager; the place
            // picker and the category picker are checked in turn.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (Fragment x : screen.get().getSupportFragmentManager().getFragments())
                assertFalse(x.toString(), x instanceof DialogFragment);
        }
        // Shows the picker still works on the recreated screen: it opens again, and a
        // state-then-city choice reaches the label.
        BazaarListFragment f = fragment(screen.get());
        f.getView().findViewById(R.id.constraintLayoutState).performClick();
        DialogFragment places = sheet(f);
        tapRow(places, "کرمان");
        tapRow(places, "رفسنجان");
        afterReload(f);
        assertEquals("رفسنجان", ((TextView) f.getView().findViewById(R.id.myTextViewLight3)).getText().toString());
    }
}
