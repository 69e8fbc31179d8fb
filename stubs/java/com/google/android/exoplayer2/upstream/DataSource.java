// Stand-in for ExoPlayer 2 (2.6 API shape, not served in that form): where the stand-in player opens media.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the Uri and returns its length, or -1 when unknown. */
    long open(Uri uri) throws IOException;

    void close();
}
