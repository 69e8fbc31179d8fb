/*
 * Forwards the MOVIE_PATH extra as a view intent to whatever app handles that URI, then closes at
 * once without a layout.
 */
package com.zenlanex.chain.tac03449;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Plays a movie of the movie list: hands MOVIE_PATH to the app that plays it (YouTube or the
 * browser) and closes.
 */
public class YouTubeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("MOVIE_PATH")));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing right after the hand-off keeps this screen out of the back stack.
        finish();
    }
}
