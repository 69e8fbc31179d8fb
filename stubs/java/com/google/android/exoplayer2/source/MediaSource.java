// Stand-in for ExoPlayer 2 (2.6 API shape, not served in that form): media that the stand-in player opens.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {

    /** Opens the media once, on the player's background thread; throws when it can't be had. */
    void load() throws IOException;
}
