/*
 * Drives the coupon and movie screens inside MainActivity under Robolectric, with TestBackend
 * supplying shops, favourites and movies. Each test hosts a fragment through TestBackend.host and
 * waits with TestBackend.until for views that are built asynchronously. It then clicks rows to
 * reach the detail fragment, and from there the map fragment or YouTubeActivity. The helpers
 * content, view and list all read whatever fragment is currently in android.R.id.content, so they
 * must be called again after every navigation instead of being cached.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.fragment.CouponDetailFragment;
import com.zenlanex.chain.tac03449.fragment.CouponFragment;
import com.zenlanex.chain.tac03449.fragment.MapFragment;
import com.zenlanex.chain.tac03449.fragment.MovieDetailFragment;
import com.zenlanex.chain.tac03449.fragment.MovieFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J28 coupons → shop detail → map, J29 movies → detail → YouTubeActivity, hosted in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class CouponMovieTest {

    /**
     * Assigned by each test from TestBackend.host; every helper reads through it, so it must be
     * set before any helper runs.
     */
    private MainActivity activity;

    /**
     * The fragment placed in the content container changes on each navigation, which is why every
     * lookup goes through this call.
     */
    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private <T extends View> T view(int id) {
        // Throws if the current fragment has no view yet, so the tests first wait for the expected
        // fragment type before reading ids.
        return content().getView().findViewById(id);
    }

    /** The list the coupon screen put into the layout, or null while there is none. */
    private ListView list(int layoutId) {
        // The id must name a layout, since it is cast to ViewGroup; a first child of any other
        // type also gives null.
        View child = ((ViewGroup) activity.findViewById(layoutId)).getChildAt(0);
        return child instanceof ListView ? (ListView) child : null;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title_textView)).getText().toString();
    }

    @Test
    public void couponListsMainShopAndFavoritesThenDetailAndMap() throws Exception {
        String uid = SharedData.getUUID(RuntimeEnvironment.getApplication());
        // Favourites are stored on the backend for this device's UUID before the screen is hosted,
        // so the first fetch already holds them; they are added as 503 then 501, but the
        // assertions below expect them sorted by id.
        TestBackend.call("POST", "/api/favorite?uid=" + uid + "&sid=503&act=add");
        TestBackend.call("POST", "/api/favorite?uid=" + uid + "&sid=501&act=add");
        activity = TestBackend.host(new CouponFragment());
        // The assertions read main_list straight after this wait, so they rely on main_list being
        // filled once shop_list is.
        TestBackend.until(() -> list(R.id.shop_list) != null);

        ListView main = list(R.id.main_list);
        ListView shops = list(R.id.shop_list);
        assertEquals(1, main.getCount());
        assertEquals("本店", title(main.getChildAt(0)));
        // The favourites, in the order of their ids.
        assertEquals(2, shops.getCount());
        assertEquals("新宿店", title(shops.getChildAt(0)));
        assertEquals("横浜店", title(shops.getChildAt(1)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shop_list).getVisibility());

        // Position 0 of the favourites is shop 501, which the coupon URL asserted below confirms.
        shops.performItemClick(shops.getChildAt(0), 0, 0);
        TestBackend.until(() -> content() instanceof CouponDetailFragment);
        assertEquals("新宿店", ((TextView) view(R.id.title_textView)).getText().toString());
        String detail = ((TextView) view(R.id.content_textView)).getText().toString();
        assertTrue(detail, detail.contains("東京都新宿区新宿3-1-1新宿ビル2F") && detail.contains("10:00-22:00") && detail.contains("水曜日"));
        assertEquals(View.VISIBLE, view(R.id.detail_layout).getVisibility());
        // The coupon page URL carries the chosen shop's sid: 501 here, against 499 for the main
        // shop in the next test.
        assertEquals("https://app-server.example/sp/coupon?sid=501", shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());

        // The map button is wired, though the screen hides it (CouponDetailFragment).
        view(R.id.hall_map_button).performClick();
        TestBackend.until(() -> content() instanceof MapFragment);
        // get(0) relies on the map fragment having placed exactly the one shop passed from the
        // detail screen.
        Marker marker = activity.map.getMarkers().get(0);
        assertEquals("新宿店", marker.getTitle());
        assertEquals("東京都新宿区新宿3-1-1新宿ビル2F", marker.getSnippet());
        assertEquals(35.690921, marker.getPosition().latitude, 1e-6);
    }

    @Test
    public void withoutFavoritesOnlyTheMainShopIsListedAndItsDetailHidesTheShopInfo() {
        activity = TestBackend.host(new CouponFragment());
        // With no favourites for this UUID, the shop list is still placed in the layout, but as
        // GONE.
        TestBackend.until(() -> list(R.id.shop_list) != null);

        assertEquals(View.GONE, activity.findViewById(R.id.shop_list).getVisibility());
        ListView main = list(R.id.main_list);
        main.performItemClick(main.getChildAt(0), 0, 0);
        TestBackend.until(() -> content() instanceof CouponDetailFragment);
        assertEquals("本店", ((TextView) view(R.id.title_textView)).getText().toString());
        // For the main shop the address and hours block stays GONE, unlike the favourite shop in
        // the first test.
        assertEquals(View.GONE, view(R.id.detail_layout).getVisibility());
        assertEquals("https://app-server.example/sp/coupon?sid=499", shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void moviesShowThumbnailsAndTheDetailPlaysTheMovie() {
        activity = TestBackend.host(new MovieFragment());
        // The first child of the fragment's root holds one row per movie; requiring more than zero
        // children also keeps the casts below from running on a view that is not yet inflated.
        TestBackend.until(() -> content().getView() != null && ((ViewGroup) ((ViewGroup) content().getView()).getChildAt(0)).getChildCount() > 0);
        ViewGroup rows = (ViewGroup) ((ViewGroup) content().getView()).getChildAt(0);
        assertEquals(2, rows.getChildCount());
        assertEquals("新宿店リニューアルのご案内", title(rows.getChildAt(0)));
        assertEquals("本店スタッフのおすすめメニュー", title(rows.getChildAt(1)));
        // The thumbnails are the backend's 16x9 images, in place of the placeholder.
        for (int i = 0; i < 2; i++) {
            ImageView thumbnail = rows.getChildAt(i).findViewById(R.id.thumbnail_imageView);
            // Thumbnails arrive asynchronously, so each row is awaited until a BitmapDrawable
            // replaces the placeholder; a width of 16 then shows it is the backend image.
            TestBackend.until(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
            assertEquals(16, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        }

        // The second row is clicked so that the detail title proves the position was passed on,
        // not just taken as the first row.
        rows.getChildAt(1).performClick();
        TestBackend.until(() -> content() instanceof MovieDetailFragment);
        assertEquals("本店スタッフのおすすめメニュー", ((TextView) view(R.id.title_textView)).getText().toString());
        ImageView thumbnail = view(R.id.thumbnail_imageView);
        TestBackend.until(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        // The click only records the started Intent; Robolectric does not launch YouTubeActivity,
        // so the test builds it from that Intent next.
        thumbnail.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), play.getComponent().getClassName());

        // Building it from the captured Intent hands it the same extras; setup runs create through
        // resume.
        YouTubeActivity youTube = Robolectric.buildActivity(YouTubeActivity.class, play).setup().get();
        Intent view = shadowOf(youTube).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The watch URL carries the movie's id from the backend; the activity forwards it as an
        // ACTION_VIEW intent and finishes itself.
        assertEquals("https://www.youtube.com/watch?v=tac034492", view.getDataString());
        assertTrue(youTube.isFinishing());
    }
}
