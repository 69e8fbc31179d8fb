/*
 * Checks three app-wide behaviours under Robolectric: registering a push token from a background
 * thread, installing a launcher shortcut for a shop, and the foreground or background status that
 * UpApp tracks from activity starts and stops. Each test reads its results where the app writes
 * them: the backend user record, SharedData, started activities and sent broadcasts. The shortcut
 * test also runs a real Volley ImageLoader so that the image listener path is exercised.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.android.volley.toolbox.ImageLoader;
import com.zenlanex.chain.tac03449.adapter.CommonAdapter;
import com.zenlanex.chain.tac03449.api.RegistTokenAPI;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.common.UpApp;
import com.zenlanex.chain.tac03449.util.Const_chain;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** J38 push token registration, J39 launcher shortcut, J40 the app's foreground state. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * This is the Robolectric application, which the status test casts to UpApp.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /** The push service registers its token off the main thread; the user's profile comes back and the menu opens. */
    @Test
    public void pushTokenRegistration() throws Exception {
        String uid = SharedData.getUUID(context);
        // Seeds the user record with a name, a phone number and a start count of 4, so the
        // registration's increment to 5 can be seen.
        TestBackend.set("uid=" + uid + "&name=Taro&tel=0312345678&starts=4");
        // Registration runs on its own thread; join waits for that thread to finish, and
        // idleMainLooper then runs whatever it posted to the main thread.
        Thread service = new Thread(new Runnable() {
            @Override
            public void run() {
                new RegistTokenAPI(context, "token-1").load();
            }
        });
        service.start();
        service.join();
        ShadowLooper.idleMainLooper();

        JSONObject user = TestBackend.state(uid);
        assertEquals("token-1", user.getString("rid"));
        // The backend counts the start (4 becomes 5), while the local count in SharedData reads 1.
        assertEquals(5, user.getInt("starts"));
        assertEquals("token-1", SharedData.getRegistrationId(context));
        assertEquals(1, SharedData.getStarted(context));
        assertEquals("Taro", SharedData.getName(context));
        assertEquals("0312345678", SharedData.getTel(context));
        assertEquals(uid, SharedData.getUUID(context));
        // The introduce key is the backend's user_id with a K in front.
        assertEquals("K" + user.getString("user_id"), SharedData.getIntroduceKey(context));
        Intent menu = shadowOf(context).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // CLEAR_TOP makes the menu clear any activities above an existing menu instance instead of
        // stacking another one.
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** The shortcut a shop list row installs opens that shop's page. */
    @Test
    public void shortcutOpensShopPage() {
        // Called with null as its first argument; the last broadcast sent is then the install
        // request.
        new CommonAdapter(context).createShortCut(null, "501", "新宿店");
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("新宿店", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // Without a fetched image, the shortcut carries an icon resource rather than a bitmap.
        assertNotNull(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));

        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(WebViewActivity.class.getName(), shortcut.getComponent().getClassName());
        // Launching the shortcut's intent must load the shop's main page, built from WEB_URL_MAIN
        // with the shop id.
        WebView page = (WebView) Robolectric.buildActivity(WebViewActivity.class, shortcut).setup().get()
                .findViewById(R.id.webView);
        assertEquals(String.format(Const_chain.WEB_URL_MAIN, "501"), shadowOf(page).getLastLoadedUrl());

        // Through the image listener, the shop's image fetched by Volley becomes that shop's shortcut icon.
        int before = sent.size();
        // A cache that never hits forces Volley to fetch the image over the network.
        ImageLoader loader = new ImageLoader(MyVolley.newRequestQueue(context), new ImageLoader.ImageCache() {
            public Bitmap getBitmap(String url) {
                return null;
            }

            public void putBitmap(String url, Bitmap bitmap) {
            }
        });
        // A zero batching delay delivers the response without holding it back to batch with other
        // requests.
        loader.setBatchedResponseDelay(0);
        loader.get("https://coupon-api.example/img/event/1.png", new CommonAdapter(context).getImageListener("502", "渋谷店"));
        TestBackend.until(() -> shadowOf(context).getBroadcastIntents().size() > before);
        install = shadowOf(context).getBroadcastIntents().get(before);
        assertEquals("渋谷店", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // This time the icon is the fetched bitmap, and the shop id travels in the shop_id extra.
        assertNotNull(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        assertEquals("502", ((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getStringExtra("shop_id"));
    }

    /** Started activities make the app foreground; when the last one stops it is background, until one starts again. */
    @Test
    public void appStateFollowsStartedActivities() {
        UpApp app = (UpApp) context;
        // Before any activity starts, the status already reads FOREGROUND.
        assertEquals(UpApp.AppStatus.FOREGROUND, app.getAppStatus());
        ActivityController<MenuActivity> top = Robolectric.buildActivity(MenuActivity.class).setup();
        // The first activity started reports RETURNED_TO_FOREGROUND, and a second start turns the
        // status into FOREGROUND.
        assertEquals(UpApp.AppStatus.RETURNED_TO_FOREGROUND, app.getAppStatus());
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(context, WebViewActivity.class).putExtra("mode", "PUSH")).setup();
        assertEquals(UpApp.AppStatus.FOREGROUND, app.getAppStatus());

        top.pause().stop();
        // Stopping one of two started activities leaves the app in the foreground; only the last
        // stop makes it BACKGROUND.
        assertEquals(UpApp.AppStatus.FOREGROUND, app.getAppStatus());
        assertTrue(app.isForeground());
        page.pause().stop();
        assertEquals(UpApp.AppStatus.BACKGROUND, app.getAppStatus());
        assertFalse(app.isForeground());
        page.start();
        // Starting again from BACKGROUND yields RETURNED_TO_FOREGROUND, and isForeground is true
        // in both foreground states.
        assertEquals(UpApp.AppStatus.RETURNED_TO_FOREGROUND, app.getAppStatus());
        assertTrue(app.isForeground());
    }
}
