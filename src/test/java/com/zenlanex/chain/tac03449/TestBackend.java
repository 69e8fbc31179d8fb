/*
 * Gives tests plain HTTP access to the backend's test endpoints and a way to wait for asynchronous
 * app work. call opens a connection to the fixed host plus the path, reads the whole body and
 * parses it as one JSON object. state and set are thin GET and POST wrappers over call. until
 * drives Robolectric's main looper between polls, so callbacks that network threads post get
 * delivered while the test waits. host builds a MainActivity to hold a fragment under test.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: reads and sets the stand-in backend's state, and waits for its answers. */
public class TestBackend {

    /** The user's state at the backend ({} when unknown). */
    public static JSONObject state(String uid) throws Exception {
        // The uid goes into the query as given, without URL-encoding, so it must hold no
        // characters that need escaping.
        return call("GET", "/stub/state?uid=" + uid);
    }

    /** POST /stub/set with the query, e.g. "uid=u1&starts=2" or "appversion=9.0.0". */
    public static JSONObject set(String query) throws Exception {
        return call("POST", "/stub/set?" + query);
    }

    public static JSONObject call(String method, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://coupon-api.example" + path).openConnection();
        connection.setRequestMethod(method);
        if (method.equals("POST")) {
            // A POST carries no body: opening the output stream and closing it at once sends an
            // empty request body before the response is read.
            connection.setDoOutput(true);
            connection.getOutputStream().close();
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until the stream reports its end. The bytes are decoded as UTF-8 only after the
        // whole body is in, so a multi-byte character split across two reads is not broken.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The body must be a JSON object; an array or plain text makes the JSONObject constructor
        // throw.
        return new JSONObject(out.toString("UTF-8"));
    }

    /** Runs the main looper until the condition holds (the backend's answer has arrived); fails after 10 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs whatever background work has posted back. The condition is checked
            // before the deadline, so a result that lands on the last poll still passes.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for the backend", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** MainActivity started with no action (its container left empty), showing the fragment added as the app adds its screens. */
    public static MainActivity host(Fragment fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.ACTION, "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // commit() is asynchronous, so the fragment's view does not exist yet when this returns;
        // callers wait for it with until.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        return activity;
    }
}
