// Stand-in for ExoPlayer 2 (2.6 API shape, not served in that form): a media cache type, never made by the code.
package com.google.android.exoplayer2.upstream.cache;

public class SimpleCache {
}
