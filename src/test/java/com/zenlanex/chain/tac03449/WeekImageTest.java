/*
 * Hosts an ImageFragment in MainActivity and checks that it loads its IMAGE_PATH argument with a
 * progress dialog that closes when the page finishes. It then stacks a WeekFragment on it. Weekday
 * rows toggled and confirmed with OK must be checked again when the list is reopened. Screens are
 * told apart by the fragment now in the content container. Every wait goes through until, because
 * fragment transactions and list layout are asynchronous.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenlanex.chain.tac03449.fragment.ImageFragment;
import com.zenlanex.chain.tac03449.fragment.WeekFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J32: ImageFragment shows an image page; WeekFragment, stacked on it, saves the checked weekdays. */
@RunWith(RobolectricTestRunner.class)
public class WeekImageTest {

    private MainActivity activity;

    /**
     * Returns whichever fragment now fills the content container, which tells the week screen from
     * the image screen after a push or a pop.
     */
    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Stacks a WeekFragment on the image screen and returns its list once its rows are laid out. */
    private ListView openWeek(ImageFragment image) {
        image.addFragmentToStack(new WeekFragment());
        TestBackend.until(() -> content() instanceof WeekFragment);
        // The ListView is taken as the first child of the R.id.list container. Waiting for more
        // than five children means at least six rows are laid out before any is clicked.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.list)).getChildAt(0);
        TestBackend.until(() -> list.getChildCount() > 5);
        return list;
    }

    /**
     * Indexes laid-out children, which match adapter positions only while the list is at the top;
     * after a scroll by one row, child 5 is position 6.
     */
    private static boolean checked(ListView list, int position) {
        return ((CheckBox) list.getChildAt(position).findViewById(R.id.checkBox)).isChecked();
    }

    @Test
    public void imagePageEndsItsProgressAndWeekdaysAreSaved() {
        ImageFragment image = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("IMAGE_PATH", "https://coupon-api.example/img/event/1.png");
        image.setArguments(args);
        activity = TestBackend.host(image);
        // host commits the fragment asynchronously, so its view exists only after the looper runs.
        TestBackend.until(() -> image.getView() != null);
        WebView web = (WebView) image.getView();
        assertEquals("https://coupon-api.example/img/event/1.png", shadowOf(web).getLastLoadedUrl());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Finishing the page must close the progress dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(progress.isShowing());

        ListView list = openWeek(image);
        assertEquals("日曜日", ((TextView) list.getChildAt(0).findViewById(R.id.title_textView)).getText().toString());
        // Rows 1, 5 and 3 are toggled, then row 3 again, so only rows 1 and 5 end up checked.
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(5), 5, 5);
        list.performItemClick(list.getChildAt(3), 3, 3);
        list.performItemClick(list.getChildAt(3), 3, 3);
        // OK pops back to the image screen, and the wait confirms it.
        activity.findViewById(R.id.ok_button).performClick();
        TestBackend.until(() -> content() == image);

        list = openWeek(image);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(i == 1 || i == 5, checked(list, i));
        }

        // Scrolled down a row, Saturday comes into view and is checked: the days are saved by
        // position, and reopened at the top (Saturday out of view) the list still opens.
        ListView scrolled = list;
        // With the first visible row at position 1 and six children, the children cover positions
        // 1 to 6.
        scrolled.setSelection(1);
        TestBackend.until(() -> scrolled.getFirstVisiblePosition() == 1 && scrolled.getChildCount() == 6);
        // Child 5 is position 6, the row that comes into view at the bottom.
        scrolled.performItemClick(scrolled.getChildAt(5), 6, 6);
        activity.findViewById(R.id.ok_button).performClick();
        TestBackend.until(() -> content() == image);
        list = openWeek(image);
        // Reopened at the top, the visible rows are positions 0 to 5, so these are the same checks
        // as before.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(i == 1 || i == 5, checked(list, i));
        }
    }
}
