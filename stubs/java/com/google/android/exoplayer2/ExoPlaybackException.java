// Stand-in for ExoPlayer 2 (2.6 API shape, not served in that form): the error reported when the media can't be had.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {

    /**
     * Keeps only the cause, whereas ExoPlayer's exception also records a type: source, renderer or
     * unexpected.
     */
    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
