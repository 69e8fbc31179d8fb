// Stand-in for ExoPlayer 2 (2.6 API shape, not served in that form): opens media through the Uri's URL connection.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DefaultDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private URLConnection connection;

            @Override
            public long open(Uri uri) throws IOException {
                // Every Uri goes through java.net.URL, so content or asset Uris fail with
                // MalformedURLException, whereas ExoPlayer's default factory opens them itself.
                connection = new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                connection.setRequestProperty("User-Agent", userAgent);
                connection.connect();
                if (connection instanceof HttpURLConnection) {
                    int code = ((HttpURLConnection) connection).getResponseCode();
                    if (code < 200 || code > 299) {
                        throw new IOException("Response code: " + code);
                    }
                }
                return connection.getContentLength();
            }

            @Override
            public void close() {
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
        };
    }
}
