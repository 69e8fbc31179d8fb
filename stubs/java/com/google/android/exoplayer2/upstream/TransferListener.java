// Stand-in for ExoPlayer 2 (2.6 API shape, not served in that form): the stand-in player reports no transfers.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
