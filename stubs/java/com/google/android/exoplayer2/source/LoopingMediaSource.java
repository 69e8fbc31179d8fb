// Stand-in for ExoPlayer 2 (2.6 API shape, not served in that form): repeats a media source; the stand-in player only opens it.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public class LoopingMediaSource implements MediaSource {

    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    @Override
    public void load() throws IOException {
        childSource.load();
    }
}
