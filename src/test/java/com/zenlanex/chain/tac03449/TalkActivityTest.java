/*
 * TalkActivity is tested under Robolectric against TestBackend, with rows read through
 * TalkTimelineActivityTest.texts. The first test reaches TalkActivity the way users do, from the
 * timeline's other-shop button. It checks the shop groups and recent talks, deletes a talk through
 * its swipe row and confirmation dialog, and then picks a talk, which is written to SharedData
 * before the activity finishes. The second test runs the delete and reload offline to check the
 * error toasts and the hidden loading dialog, and then shows that a pending profile makes the
 * screen leave at once.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.daimajia.swipe.SwipeLayout;
import com.zenlanex.chain.tac03449.common.SharedData;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TalkActivityTest {

    @Test
    public void listsShopsAndRecentTalksDeletesOneAndChoosesAnother() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String uid = SharedData.getUUID(app);
        // The shop id and the multi-shop flag "1" are stored before the timeline opens, matching
        // what a first registration would have left.
        SharedData.setTalkShopId(app, "501");
        SharedData.setTalkMultiShopFlg(app, "1");
        TalkTimelineActivity timeline = TalkTimelineActivityTest.open(8).get();
        timeline.findViewById(R.id.otherShopButton).performClick();
        // TalkActivity is built from the intent the timeline actually sent, so its extras match
        // the real navigation.
        TalkActivity activity = Robolectric.buildActivity(TalkActivity.class, shadowOf(timeline).getNextStartedActivity()).setup().get();
        ListView recent = (ListView) activity.findViewById(R.id.listview);
        // The adapter is only set once the backend has answered, so its presence is the signal
        // that loading is done.
        TestBackend.until(() -> recent.getAdapter() != null);

        ExpandableListView shops = (ExpandableListView) activity.findViewById(R.id.expandableListView1);
        assertEquals(3, shops.getExpandableListAdapter().getGroupCount());
        // Group 0 and its children 0 to 2 are read straight from the adapter and joined; the
        // adapter views do not need the group to be expanded.
        assertEquals("東京都|本店|新宿店|渋谷店", TalkTimelineActivityTest.texts(shops.getExpandableListAdapter().getGroupView(0, false, null, shops))
                + "|" + TalkTimelineActivityTest.texts(shops.getExpandableListAdapter().getChildView(0, 0, false, null, shops))
                + "|" + TalkTimelineActivityTest.texts(shops.getExpandableListAdapter().getChildView(0, 1, false, null, shops))
                + "|" + TalkTimelineActivityTest.texts(shops.getExpandableListAdapter().getChildView(0, 2, false, null, shops)));
        // Latest first; the timeline has read the shop's messages of 新宿店.
        assertEquals(2, recent.getAdapter().getCount());
        View row = recent.getAdapter().getView(1, null, recent);
        // The row at position 1 has a second visible text, "1", and the row at position 0 has
        // none.
        assertEquals("横浜店|1", TalkTimelineActivityTest.texts(row));
        assertEquals("新宿店", TalkTimelineActivityTest.texts(recent.getAdapter().getView(0, null, recent)));

        // Swiped open, the row's delete button asks; "はい" deletes the talk and the list reloads without it.
        ((SwipeLayout) row).open();
        row.findViewById(R.id.talkDeleteButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Reloading installs a new adapter, so the old adapter's identity is kept to wait for that
        // change.
        Object shown = recent.getAdapter();
        TestBackend.until(() -> recent.getAdapter() != shown);
        assertEquals(1, recent.getAdapter().getCount());
        JSONArray talks = TestBackend.state(uid).getJSONArray("talks");
        assertEquals(1, talks.length());
        // The talk that remains is 7001, so the one deleted was the row at position 1.
        assertEquals(7001, talks.getJSONObject(0).getInt("talk_id"));

        // A tap on a closed row chooses its talk and goes back.
        View left = recent.getAdapter().getView(0, null, recent);
        recent.performItemClick(left, 0, 0);
        assertEquals("7001", SharedData.getTalkId(app));
        assertEquals("新宿店", SharedData.getTalkShopName(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failuresShowTheErrorAndAProfileLeftUnsavedLeavesWithNoDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String uid = SharedData.getUUID(app);
        // A bare intent with no extras is used, so the screen loads only from what is already in
        // SharedData.
        ActivityController<TalkActivity> controller = Robolectric.buildActivity(TalkActivity.class, new Intent(app, TalkActivity.class)).setup();
        ListView recent = (ListView) controller.get().findViewById(R.id.listview);
        TestBackend.until(() -> recent.getAdapter() != null);

        // With the network down, a talk's delete and the list's reload each show the error, and the
        // loading dialog is gone.
        View row = recent.getAdapter().getView(0, null, recent);
        ((SwipeLayout) row).open();
        row.findViewById(R.id.talkDeleteButton).performClick();
        ProfileActivityTest.offline(() -> {
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The first toast comes from the failed delete.
            TestBackend.until(() -> ShadowToast.shownToastCount() == 1);
            // pause().resume() makes the list reload, and offline that reload gives the second
            // toast.
            controller.pause().resume();
            TestBackend.until(() -> ShadowToast.shownToastCount() == 2);
        });
        assertEquals("予期せぬエラーが発生しました！", ShadowToast.getTextOfLatestToast());
        // The latest dialog is the loading dialog, which must be dismissed even after a failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The failed delete left both talks at the backend.
        assertEquals(2, TestBackend.state(uid).getJSONArray("talks").length());

        // Back from a profile left unsaved, the screen leaves without showing the loading dialog.
        SharedData.setProfileYet(app, true);
        controller.pause().resume();
        // With the profile flag set, resuming finishes the screen without showing the loading
        // dialog again.
        assertTrue(controller.get().isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
