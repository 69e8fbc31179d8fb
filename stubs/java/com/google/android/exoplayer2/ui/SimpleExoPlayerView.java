// Stand-in for ExoPlayer 2 (2.6 API shape, not served in that form): a plain view that holds the player; no video is drawn.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(SimpleExoPlayer player) {
        // Only keeps the player, whereas ExoPlayer's view also attaches its video surface and
        // controls to it.
        this.player = player;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }
}
