// Stand-in for ExoPlayer 2 (2.6 API shape, not served in that form): makes the stand-in player.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector,
            LoadControl loadControl) {
        // All three arguments are ignored, whereas ExoPlayer builds renderers and uses the track
        // selector and load control.
        return new SimpleExoPlayer();
    }
}
