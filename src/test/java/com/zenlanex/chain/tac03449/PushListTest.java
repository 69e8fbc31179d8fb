/*
 * Hosts PushListFragment in MainActivity through TestBackend.host and checks the rows the
 * backend's pushes produce. list() returns null until the ListView has laid out rows, so the tests
 * can poll it with TestBackend.until. row picks a push by contents type and unread reads a row's
 * mark. Tapping a row must open a WebFragment or an outside ACTION_VIEW and record the push's id
 * in the backend's read_pushes. Reopening the list rebuilds the activity, which is why activity is
 * a field that each test reassigns.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.fragment.PushListFragment;
import com.zenlanex.chain.tac03449.fragment.WebFragment;
import com.zenlanex.chain.tac03449.model.InformationModel;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J30: the push list with unread marks; a tap marks the push read and opens its page or link. */
@RunWith(RobolectricTestRunner.class)
public class PushListTest {

    private MainActivity activity;

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The push list once it has arrived (again), or null while there is none. */
    private ListView list() {
        View layout = activity.findViewById(R.id.information_list);
        View child = layout == null ? null : ((ViewGroup) layout).getChildAt(0);
        // getChildCount counts the rows laid out, not the adapter's items, so an attached but
        // empty list still counts as not yet arrived.
        return child instanceof ListView && ((ListView) child).getChildCount() > 0 ? (ListView) child : null;
    }

    private static boolean unread(ListView list, int position) {
        // getChildAt takes an index among the visible rows. It matches the adapter position only
        // while the first visible row is position 0, which holds for a freshly laid-out list.
        return list.getChildAt(position).findViewById(R.id.information_mark_unread_imageView).getVisibility() == View.VISIBLE;
    }

    /** The row of the first push of this contents type. */
    private static int row(ListView list, String contentsType) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((InformationModel) list.getItemAtPosition(i)).getContentsType().equals(contentsType)) {
                return i;
            }
        }
        // With no push of the type, the test fails here with a message instead of clicking a wrong
        // row.
        throw new AssertionError("no push of type " + contentsType);
    }

    @Test
    public void aTappedPushIsReadOpensItsPageAndListsAsRead() throws Exception {
        String uid = SharedData.getUUID(RuntimeEnvironment.getApplication());
        activity = TestBackend.host(new PushListFragment());
        TestBackend.until(() -> list() != null);
        ListView list = list();
        assertTrue(list.getCount() > 1);
        for (int i = 0; i < list.getCount(); i++) {
            assertTrue(unread(list, i));
        }

        int news = row(list, "1");
        InformationModel push = (InformationModel) list.getItemAtPosition(news);
        assertEquals(push.getTitle(), ((TextView) list.getChildAt(news).findViewById(R.id.title_textView)).getText().toString());
        // The position is also passed as the id, matching the call that the list's own tap would
        // make.
        list.performItemClick(list.getChildAt(news), news, news);
        TestBackend.until(() -> content() instanceof WebFragment);
        assertEquals(push.getLink(), content().getArguments().getString(WebFragment.URL));
        // The read is sent through a loader, so the test waits for the loaders to finish before
        // reading the backend state.
        TestBackend.until(() -> !activity.getSupportLoaderManager().hasRunningLoaders());
        // Exactly the tapped push's id is read, for example ["31"] when its id is "31".
        assertEquals(new JSONArray().put(push.getId()).toString(), TestBackend.state(uid).getJSONArray("read_pushes").toString());

        // Opened again, the list shows that push as read.
        activity = TestBackend.host(new PushListFragment());
        TestBackend.until(() -> list() != null);
        list = list();
        for (int i = 0; i < list.getCount(); i++) {
            // After reopening, only the tapped row is read and every other row keeps its mark.
            assertEquals(i != news, unread(list, i));
        }
        // The read push's row, recycled by the list for an unread push, shows the mark again.
        View recycled = list.getAdapter().getView(news == 0 ? 1 : 0, list.getChildAt(news), list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.information_mark_unread_imageView).getVisibility());
    }

    @Test
    public void anSnsPushHasTheFixedTitleAndOpensOutside() throws Exception {
        activity = TestBackend.host(new PushListFragment());
        TestBackend.until(() -> list() != null);
        ListView list = list();
        // Contents type "3" rows show the fixed title, whatever the push's own title.
        int sns = row(list, "3");
        InformationModel push = (InformationModel) list.getItemAtPosition(sns);
        assertEquals("SNS配信", ((TextView) list.getChildAt(sns).findViewById(R.id.title_textView)).getText().toString());

        list.performItemClick(list.getChildAt(sns), sns, sns);
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(push.getLink(), outside.getDataString());
        assertTrue(content() instanceof PushListFragment);
        TestBackend.until(() -> !activity.getSupportLoaderManager().hasRunningLoaders());
        assertEquals(push.getId(), TestBackend.state(SharedData.getUUID(activity)).getJSONArray("read_pushes").getString(0));
    }
}
