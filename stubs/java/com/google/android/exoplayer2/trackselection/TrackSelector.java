// Stand-in for ExoPlayer 2 (2.6 API shape, not served in that form): the stand-in player selects no tracks.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
