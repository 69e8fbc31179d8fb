/*
 * Activity that streams one talk-comment video full screen with ExoPlayer. onCreate builds the
 * request URL from the "talkCommentId" intent extra, makes the window full screen, and finds the
 * player view and progress bar. Each onResume builds a fresh player and starts playback, while
 * onPause and onStop stop and release it. A listener shows the progress bar only while buffering
 * and shows a toast with the message of any playback error.
 */
package com.zenlanex.chain.tac03449.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

public class watchVid extends AppCompatActivity {


    /**
     * Set in onCreate and read in playMedia as the stream address.
     */
    String URL = null;
    Intent args = getIntent();
    private SimpleExoPlayerView mSimpleExoPlayerView;
    /**
     * Created anew on each playMedia call and released by stopMedia.
     */
    private SimpleExoPlayer mSimpleExoPlayer;
    private SimpleCache mSimpleCache;
    private Handler mMainHandler;
    private LoadControl mLoadControl;
    private LoopingMediaSource mLoopingMediaSource;
    private TrackSelector mTrackSelector;
    private DefaultBandwidthMeter mBandwidthMeter;
    private DataSource.Factory mDataSourceFactory;
    private AdaptiveTrackSelection.Factory mAdaptiveTrackSelectionFactory;
    private DataSource.Factory mFactory;
    private MediaSource mVideoSource;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the extra is absent, string concatenation below appends the text null to the URL.
        String talkCommentId = getIntent().getStringExtra("talkCommentId");
        SharedData.getUUID(getApplicationContext());
        URL = "https://app-host.example/api/talk/talk-comment-movie?key=YOUR_API_KEY&talk_comment_id="+talkCommentId;
        Log.d("DDDDD", "talk_comment_id=" + talkCommentId);
        // Full screen: FLAG_FULLSCREEN is set and FLAG_FORCE_NOT_FULLSCREEN, which would override it,
        // is cleared.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Features must be requested before content is added, which is why this comes before
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Called after the window flags and feature are set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_vid);
        // Looked up after setContentView, because playMedia attaches the player to this view.
        mSimpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.videoPlayer);
        // Used by the player listener to show or hide the loading indicator.
        mProgressBar = (ProgressBar) findViewById(R.id.amPrgbrLoading);
    }

    /**
     * Builds the whole player pipeline from scratch, since stopMedia releases the previous player.
     */
    private void playMedia() {
        mBandwidthMeter = new DefaultBandwidthMeter();
        mAdaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(
                mBandwidthMeter);
        // Track selection adapts to bandwidth estimated by mBandwidthMeter.
        mTrackSelector = new DefaultTrackSelector(mAdaptiveTrackSelectionFactory);
        mLoadControl = new DefaultLoadControl();
        // The player view must get the player before it can render video.
        mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, mTrackSelector,mLoadControl);
        mSimpleExoPlayerView.setPlayer(mSimpleExoPlayer);
        // A separate meter from mBandwidthMeter; this one is handed to the data source factory.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, ""), bandwidthMeter);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // DefaultExtractorsFactory picks the container format from the stream. Passing null for
        // the handler and listener means no load events are reported.
        MediaSource videoSource = new ExtractorMediaSource(Uri.parse(URL),
                dataSourceFactory, extractorsFactory, null, null);
        mLoopingMediaSource = new LoopingMediaSource(videoSource);
        // Starts loading the plain videoSource.
        mSimpleExoPlayer.prepare(videoSource);
        // With playWhenReady set, playback starts as soon as enough data is buffered.
        mSimpleExoPlayer.setPlayWhenReady(true);
       mSimpleExoPlayer.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The progress bar shows only in STATE_BUFFERING; any other state, such as ready,
                // ended or idle, hides it.
                if (playbackState == ExoPlayer.STATE_BUFFERING) {
                    mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Shows the error's message briefly instead of ending the activity.
                Toast.makeText(watchVid.this,
                        error.getMessage(),
                        Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

           @Override
           public void onSeekProcessed() {

           }
       });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground creates and prepares a new player.
        playMedia();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also runs after onPause, so stopMedia can be reached twice in one pause/stop sequence.
        stopMedia();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops as soon as the activity loses focus.
        stopMedia();
    }

    private void stopMedia() {
        mSimpleExoPlayer.stop();
        // A released player cannot be reused, which is why playMedia builds a new one on resume.
        mSimpleExoPlayer.release();
    }

}
