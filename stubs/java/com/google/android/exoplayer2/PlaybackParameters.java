// Stand-in for ExoPlayer 2 (2.6 API shape, not served in that form): playback speed, never changed by the stand-in player.
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
