/*
 * Checks the movie player screen end to end. A tap on a talk comment's thumbnail starts the screen
 * with an intent. The loading spinner shows while the player buffers and hides once the backend's
 * movie is ready. Stopping the screen returns the player to idle. A comment id the backend has no
 * movie for ends instead in an error toast, with the spinner hidden.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.util.watchVid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WatchVidTest {

    @Test
    public void playsTheMovieOfATalkComment() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedData.setTalkShopId(app, "501");
        TalkTimelineActivity timeline = TalkTimelineActivityTest.open(8).get();
        // The movie row (comment 700105) shows its thumbnail once Glide has it; a tap opens the player.
        View thumbnail = timeline.findViewById(R.id.talkChatList).findViewById(700105).findViewById(R.id.video_thumbnail_image_view);
        TestBackend.until(() -> thumbnail.hasOnClickListeners());
        thumbnail.performClick();
        // Robolectric only records the started intent; the test builds the player screen from it
        // itself, below.
        Intent intent = shadowOf(timeline).getNextStartedActivity();
        assertEquals(watchVid.class.getName(), intent.getComponent().getClassName());

        // Buffering shows the spinner until the backend's movie is ready.
        ActivityController<watchVid> controller = Robolectric.buildActivity(watchVid.class, intent).create().start().resume();
        View spinner = controller.get().findViewById(R.id.amPrgbrLoading);
        // One task at a time: the movie may be ready before the looper runs, and its news comes after the buffering's.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop also ends when the looper has nothing queued, so it cannot spin forever. The
        // assertion after it then reports a spinner that never showed.
        while (spinner.getVisibility() != View.VISIBLE && !looper.isIdle()) {
            looper.runOneTask();
        }
        assertEquals(View.VISIBLE, spinner.getVisibility());
        TestBackend.until(() -> spinner.getVisibility() == View.GONE);
        SimpleExoPlayer player = ((SimpleExoPlayerView) controller.get().findViewById(R.id.videoPlayer)).getPlayer();
        // STATE_READY together with no toast shows that the success path was taken, not the error
        // one.
        assertEquals(ExoPlayer.STATE_READY, player.getPlaybackState());
        assertNull(ShadowToast.getLatestToast());
        controller.pause().stop();
        // Pausing and stopping the screen must leave the player in STATE_IDLE.
        assertEquals(ExoPlayer.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void aMovieTheBackendDoesNotHaveShowsAnErrorToast() throws Exception {
        // setup() runs the whole create, start, resume and visible sequence. The player's request
        // for this id then fails at the backend.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), watchVid.class).putExtra("talkCommentId", "1");
        ActivityController<watchVid> controller = Robolectric.buildActivity(watchVid.class, intent).setup();
        TestBackend.until(() -> ShadowToast.getLatestToast() != null);
        // Only the tail of the toast is fixed; the text before the response code is not checked.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Response code: 404"));
        assertEquals(View.GONE, controller.get().findViewById(R.id.amPrgbrLoading).getVisibility());
    }
}
