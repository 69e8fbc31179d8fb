/*
 * Exercises the event calendar that MainActivity shows for ACTION_EVENT, reading the calendar's
 * view tree by position rather than by id. Row 0 holds the title bar with the previous, month and
 * next controls, and the later rows are weeks whose clickable cells are the days of the shown
 * month. Helpers turn that tree into day cells, marked days and header parts, and go() clicks a
 * header button and waits until both the title and the marks match. The single test walks through
 * the marks, a day's events grouped by shop, direct CalendarAPI loads, month navigation and
 * opening an event.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenlanex.chain.tac03449.api.CalendarAPI;
import com.zenlanex.chain.tac03449.fragment.CalendarFragment;
import com.zenlanex.chain.tac03449.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** J31: the event calendar of MainActivity's ACTION_EVENT: month marks, prev/next, a day's events by shop. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * Both fields are set at the start of the test, and every helper depends on calendar being
     * set.
     */
    private MainActivity activity;
    private ViewGroup calendar;

    /** The cells of the shown month (the ones that take taps), day 1 first. */
    private List<LinearLayout> days() {
        List<LinearLayout> cells = new ArrayList<LinearLayout>();
        // Row 0 is the title bar, so the weeks start at index 1.
        for (int week = 1; week < calendar.getChildCount(); week++) {
            ViewGroup row = (ViewGroup) calendar.getChildAt(week);
            for (int i = 0; i < row.getChildCount(); i++) {
                // Cells without a click listener are skipped, so the list holds only the days that
                // take taps and index 0 is day 1.
                if (row.getChildAt(i).hasOnClickListeners()) {
                    cells.add((LinearLayout) row.getChildAt(i));
                }
            }
        }
        return cells;
    }

    /** The days that carry the event mark. */
    private List<Integer> marked() {
        List<Integer> marked = new ArrayList<Integer>();
        List<LinearLayout> cells = days();
        for (int i = 0; i < cells.size(); i++) {
            if (((ImageView) cells.get(i).findViewById(R.id.calendar_mark)).getDrawable() != null) {
                // Adding one to the index turns a cell position into a day of the month: cell 4 is
                // day 5.
                marked.add(i + 1);
            }
        }
        return marked;
    }

    /** The title row's part: 0 previous button, 1 month title, 2 next button. */
    private <T> T header(int part) {
        // The title bar is the first child of row 0, and each of its parts sits inside its own
        // wrapper, hence the second getChildAt(0).
        ViewGroup title = (ViewGroup) ((ViewGroup) calendar.getChildAt(0)).getChildAt(0);
        // The cast is unchecked, so the caller chooses the type (ImageView for the buttons,
        // TextView for the title), and a wrong choice fails with a ClassCastException at the
        // caller.
        return (T) ((ViewGroup) title.getChildAt(part)).getChildAt(0);
    }

    private String month(int offset) {
        // Setting day 1 first keeps the result independent of today's day of the month.
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, offset);
        // Uses the same format as the header: a four-digit year and a two-digit month, each
        // followed by its Japanese marker.
        return new SimpleDateFormat("yyyy年MM月").format(month.getTime());
    }

    /** Shows the month the button leads to, once its marks have arrived. */
    private void go(int button, int offset, List<Integer> marks) {
        ((ImageView) header(button)).performClick();
        // Both conditions are needed, because the title changes on the click while the marks
        // arrive later.
        TestBackend.until(() -> ((TextView) header(1)).getText().toString().equals(month(offset)) && marked().equals(marks));
    }

    @Test
    public void monthMarksPrevNextAndADaysEventsByShop() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.ACTION, MainActivity.ACTION_EVENT);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        calendar = activity.findViewById(R.id.calendar_view);
        // Waits for the first month's cells to be built before reading the header.
        TestBackend.until(() -> !days().isEmpty());
        assertEquals(month(0), ((TextView) header(1)).getText().toString());
        // Days 5 and 18 of the current month carry events.
        assertEquals(Arrays.asList(5, 18), marked());

        LinearLayout list = activity.findViewById(R.id.calendar_list_layout);
        // Index 4 is day 5.
        days().get(4).performClick();
        // Five children: a shop title and an event list for each of the two shops, plus an info
        // button row for the second shop.
        TestBackend.until(() -> list.getChildCount() == 5);
        // Grouped by shop in id order: the main shop (no info button), then 新宿店 with its button.
        assertEquals("本店", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(1, ((ListView) list.getChildAt(1)).getCount());
        assertEquals("新宿店", ((TextView) list.getChildAt(2)).getText().toString());
        ListView shopEvents = (ListView) list.getChildAt(3);
        assertEquals("新宿店 周年祭", ((TextView) shopEvents.getChildAt(0).findViewById(R.id.title_textView)).getText().toString());
        ((ViewGroup) list.getChildAt(4)).getChildAt(0).performClick();
        Intent shopPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), shopPage.getComponent().getClassName());
        assertEquals("501", shopPage.getStringExtra("shop_id"));

        // A day without events clears the list.
        days().get(5).performClick();
        assertEquals(0, list.getChildCount());

        // One CalendarAPI loads one day, then another: the second answer is that day's events.
        CalendarAPI api = new CalendarAPI((CalendarFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
        Calendar today = Calendar.getInstance();
        // The date is sent as year-month-day with no zero padding, so day 5 ends in -5.
        api.load(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-5");
        TestBackend.until(() -> list.getChildCount() == 5);
        api.load(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-18");
        // Two children means that day 18's events form a single section.
        TestBackend.until(() -> list.getChildCount() == 2);

        // Next shows the following month, with only day 12 marked. Previous returns to the current
        // month, previous again shows the month before with no marks, and next brings back the
        // current month.
        go(2, 1, Arrays.asList(12));
        go(0, 0, Arrays.asList(5, 18));
        go(0, -1, new ArrayList<Integer>());
        go(2, 0, Arrays.asList(5, 18));

        // Index 17 is day 18.
        days().get(17).performClick();
        TestBackend.until(() -> list.getChildCount() == 2);
        ListView events = (ListView) list.getChildAt(1);
        // Tapping the first event replaces the calendar fragment with a WebFragment whose URL
        // carries the event id.
        events.performItemClick(events.getChildAt(0), 0, 0);
        TestBackend.until(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof WebFragment);
        Fragment event = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("https://app-api.example/sp/event/detail?sid=499&eid=3", event.getArguments().getString(WebFragment.URL));
    }
}
