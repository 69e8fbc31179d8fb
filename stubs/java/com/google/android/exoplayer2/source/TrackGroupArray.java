// Stand-in for ExoPlayer 2 (2.6 API shape, not served in that form): the media's tracks, never reported by the stand-in player.
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
