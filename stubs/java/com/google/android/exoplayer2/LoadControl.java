// Stand-in for ExoPlayer 2 (2.6 API shape, not served in that form): the stand-in player buffers nothing to control.
package com.google.android.exoplayer2;

public interface LoadControl {
}
