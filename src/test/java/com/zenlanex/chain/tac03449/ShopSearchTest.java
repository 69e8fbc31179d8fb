/*
 * Opens MainActivity on ACTION_FAVORITE and checks the favourites list, the regions, a region's
 * shop list and the favourite setup screen against the backend's favorites. Each test seeds the
 * backend with TestBackend.call where it needs a starting state, then waits with TestBackend.until
 * for the lists to be built. list returns the ListView a screen put as the first child of a
 * layout, or null when the screen put something else there. tapFavorite stands for the button and
 * its confirm dialog. The screens are swapped by fragment transactions on android.R.id.content,
 * which content() reads.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.fragment.FavoriteDescriptionFragment;
import com.zenlanex.chain.tac03449.fragment.FavoriteShopSetupFragment;
import com.zenlanex.chain.tac03449.fragment.RegionFragment;
import com.zenlanex.chain.tac03449.fragment.ShopListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J22–J24: favourites, regions, a region's shops and the favourite setup, hosted in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShopSearchTest {

    private String uid;
    private MainActivity activity;

    @Before
    public void setUp() {
        uid = SharedData.getUUID(RuntimeEnvironment.getApplication());
        // Past the first start (the profile is registered): MainActivity has its menu.
        SharedData.setStartUp(RuntimeEnvironment.getApplication(), false);
    }

    /** MainActivity with ACTION_FAVORITE, once its favourites and regions have arrived. */
    private void openFavorites() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.ACTION, MainActivity.ACTION_FAVORITE);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Favourites and regions arrive separately, and the test needs both lists in place before
        // it looks at either.
        TestBackend.until(() -> list(R.id.region_list) != null && ((ViewGroup) activity.findViewById(R.id.favo_hall_list)).getChildCount() > 0);
    }

    /** The list the screen put into the layout, or null while there is none. */
    private ListView list(int layoutId) {
        View child = ((ViewGroup) activity.findViewById(layoutId)).getChildAt(0);
        return child instanceof ListView ? (ListView) child : null;
    }

    private String text(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.title_textView)).getText().toString();
    }

    /** Taps the row's favourite button and confirms the dialog. */
    private Button tapFavorite(ListView list, int position) {
        Button button = (Button) list.getChildAt(position).findViewById(R.id.favorite_button);
        button.performClick();
        // The favourite button only asks; the change happens on the dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return button;
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void favoritesAreListedWithRemoveButtonsAndRegionsAndHelp() throws Exception {
        // Shop 501 is made a favourite in the backend before the screen opens, so the first fetch
        // lists it.
        TestBackend.call("POST", "/api/favorite?uid=" + uid + "&sid=501&act=add");
        openFavorites();

        ListView favorites = list(R.id.favo_hall_list);
        assertEquals(1, favorites.getCount());
        assertEquals("新宿店", text(favorites, 0));
        ListView regions = list(R.id.region_list);
        assertEquals(3, regions.getCount());
        assertEquals("神奈川県", text(regions, 1));

        assertEquals(activity.getString(R.string.release_regist), "" + ((Button) favorites.getChildAt(0).findViewById(R.id.favorite_button)).getText());
        tapFavorite(favorites, 0);
        TestBackend.until(() -> list(R.id.favo_hall_list) == null);
        assertEquals(0, TestBackend.state(uid).getJSONArray("favorites").length());
        TextView empty = (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.favo_hall_list)).getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.hall_search_no_favorite), empty.getText().toString());

        activity.findViewById(R.id.help_favo_hall_button).performClick();
        TestBackend.until(() -> content() instanceof FavoriteDescriptionFragment);
    }

    @Test
    public void regionTapListsItsShopsWhoseAddButtonMakesAFavorite() throws Exception {
        openFavorites();
        list(R.id.region_list).performItemClick(null, 1, 1);
        TestBackend.until(() -> content() instanceof ShopListFragment && list(R.id.list) != null);

        ListView shops = list(R.id.list);
        assertEquals(1, shops.getCount());
        assertEquals("横浜店", text(shops, 0));
        Button add = tapFavorite(shops, 0);
        // The button's text changes only when the backend's answer comes back, so the test waits
        // for it.
        TestBackend.until(() -> add.getText().toString().equals(activity.getString(R.string.release_regist)));
        // The region's one shop is stored as favourite "503".
        assertEquals("503", TestBackend.state(uid).getJSONArray("favorites").getString(0));

        shops.performItemClick(null, 0, 0);
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
        // Tapping a shop row opens WebViewActivity with the shop's id as a string extra.
        assertEquals("503", shop.getStringExtra("shop_id"));

        // Back leads to the top menu; the favourites opened again list the shop.
        openFavorites();
        assertEquals("横浜店", text(list(R.id.favo_hall_list), 0));
    }

    @Test
    public void regionScreenListsTheRegionsAndOpensARegionsShops() {
        openFavorites();
        // The back-stack entry matches how the menu would open the region screen.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new RegionFragment()).addToBackStack(null).commit();
        TestBackend.until(() -> content() instanceof RegionFragment && list(R.id.region_list) != null);
        assertEquals("大阪府", text(list(R.id.region_list), 2));
        list(R.id.region_list).performItemClick(null, 2, 2);
        TestBackend.until(() -> content() instanceof ShopListFragment && list(R.id.list) != null);
        assertEquals("梅田店", text(list(R.id.list), 0));
    }

    @Test
    public void favoriteSetupChecksAStatesShopsAndRegistersThemWithOk() throws Exception {
        TestBackend.call("POST", "/api/user/favorite?uid=" + uid + "&sid=501,503,");
        openFavorites();
        Bundle args = new Bundle();
        args.putString("PARAM_STATE", "13");
        FavoriteShopSetupFragment setup = new FavoriteShopSetupFragment();
        setup.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, setup).addToBackStack(null).commit();
        // The test waits until the latest dialog has closed and the hall list is in place before
        // touching rows.
        TestBackend.until(() -> !ShadowDialog.getLatestDialog().isShowing() && list(R.id.hall_list) != null);

        ListView shops = list(R.id.hall_list);
        assertEquals(3, shops.getCount());
        CheckBox shinjuku = (CheckBox) shops.getChildAt(1).findViewById(R.id.checkBox);
        assertTrue(shinjuku.isChecked());
        // Row 1 starts checked, so two clicks turn row 0 on and row 1 off. Starting from 501 and
        // 503, the result 499,503 shows that row 0 is 499 and row 1 is 501.
        shops.performItemClick(shops.getChildAt(0), 0, 0);
        shops.performItemClick(shops.getChildAt(1), 1, 1);
        assertEquals("499,503,", setup.getSid());

        // OK in the action bar's custom view asks first, and only the confirm dialog's positive
        // button sends the list.
        activity.getActionBar().getCustomView().findViewById(R.id.menu_ok).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.until(() -> activity.getString(R.string.regist_finish).equals(ShadowToast.getTextOfLatestToast()));
        // The backend stores the trailing-comma list as ["499","503"], without an empty entry.
        assertEquals("[\"499\",\"503\"]", TestBackend.state(uid).getJSONArray("favorites").toString());

        activity.findViewById(R.id.help_favo_hall_button).performClick();
        TestBackend.until(() -> content() instanceof FavoriteDescriptionFragment);
    }
}
