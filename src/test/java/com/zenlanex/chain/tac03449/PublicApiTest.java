/*
 * Runs three API loaders with a MenuActivity as context and checks where their answers go:
 * ProfileNameAPI passes the three field titles to its callback, ShopAPI stores the shop's tracking
 * id, read back through ShopData, and TickerAPI ends without an alert and without finishing the
 * screen. The menu's own loaders are awaited first, so each later wait on running loaders or
 * stored data concerns only the call just made.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zenlanex.chain.tac03449.api.ProfileNameAPI;
import com.zenlanex.chain.tac03449.api.ShopAPI;
import com.zenlanex.chain.tac03449.api.TickerAPI;
import com.zenlanex.chain.tac03449.util.ProfileNameCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** J33: the API calls no screen makes, run for the top screen: ProfileNameAPI, ShopAPI, TickerAPI. */
@RunWith(RobolectricTestRunner.class)
public class PublicApiTest {

    @Test
    public void profileNamesShopTrackingIdAndTicker() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        // The menu starts loaders of its own on setup; waiting for them keeps their answers apart
        // from the calls below.
        TestBackend.until(() -> !menu.getSupportLoaderManager().hasRunningLoaders());

        final List<String> titles = new ArrayList<String>();
        new ProfileNameAPI(menu, new ProfileNameCallback() {
            @Override
            public void callback(String name, String kana, String birthday) {
                titles.addAll(Arrays.asList(name, kana, birthday));
            }
        }).load();
        // The callback receives all three titles in one call, name, kana and birthday in that
        // order.
        TestBackend.until(() -> !titles.isEmpty());
        // The backend's titles, not the fallback labels.
        assertEquals(Arrays.asList("氏名", "氏名(カナ)", "生年月日"), titles);

        new ShopAPI(menu).load();
        // A new ShopData on every poll; the id stays null until ShopAPI has stored it.
        TestBackend.until(() -> new ShopData(menu).getTrackingId() != null);
        assertEquals("UA-0000499-1", new ShopData(menu).getTrackingId());
        // The screens send their analytics under it.
        Intent event = new Intent(menu, MainActivity.class).putExtra(MainActivity.ACTION, MainActivity.ACTION_EVENT);
        // Opening MainActivity with ACTION_EVENT sends an analytics hit; the last hit's tracking
        // id and screen name are read.
        Robolectric.buildActivity(MainActivity.class, event).setup();
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(menu).getHits();
        assertEquals("UA-0000499-1", hits.get(hits.size() - 1).get("&tid"));
        assertEquals(menu.getString(R.string.title_calendar), hits.get(hits.size() - 1).get("&cd"));

        new TickerAPI(menu).load();
        // Waits for the ticker's loader to end before checking that no alert appeared.
        TestBackend.until(() -> !menu.getSupportLoaderManager().hasRunningLoaders());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(menu.isFinishing());
    }
}
