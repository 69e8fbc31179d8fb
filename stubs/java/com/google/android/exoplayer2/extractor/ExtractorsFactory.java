// Stand-in for ExoPlayer 2 (2.6 API shape, not served in that form): the stand-in player decodes no container formats.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
