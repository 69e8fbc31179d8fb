/*
 * Acts as a dispatcher screen that reads the ACTION extra of its launching intent and then either
 * shows a page inside android.R.id.content (mostly a WebFragment loading a backend URL, or the
 * calendar or shop search fragment) or forwards to WebViewActivity or TalkTimelineActivity. When
 * launched with a push_id it first sends a "read" request for the push and only then shows the
 * pushed URL. Each onCreate also asks for location permission, prepares the map holder and fetches
 * the top menu JSON into SharedData. Back navigation goes through back(), which picks WebView
 * history, the fragment back stack, Hamburger.backToActivity or finish(), steered by the static
 * flags calendar_flg and calendarDetail_flg that every instance of this class shares. The options
 * menu is built by Hamburger, and the favorite confirmation dialog leads to a FavoriteAPI call.
 */
package com.zenlanex.chain.tac03449;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenlanex.chain.tac03449.actionbarcompat.ActionBarActivity;
import com.zenlanex.chain.tac03449.api.FavoriteAPI;
import com.zenlanex.chain.tac03449.common.DeployUtil;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.common.StringUtil;
import com.zenlanex.chain.tac03449.fragment.CalendarFragment;
import com.zenlanex.chain.tac03449.fragment.FavoriteShopSetupFragment;
import com.zenlanex.chain.tac03449.fragment.ShopSearchFragment;
import com.zenlanex.chain.tac03449.fragment.WebFragment;
import com.zenlanex.chain.tac03449.util.HttpUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {
    /**
     * Created lazily by mapLoad(), so it stays null until getMapView() or getMapLayout() is first
     * called.
     */
    private MapActivity mapView = null;
    /**
     * Copied once from mapView.map when mapLoad() creates the holder; later changes to mapView.map
     * are not reflected here.
     */
    public GoogleMap map = null;
    private LinearLayout mapLayout = null;
    /**
     * Taken from the "push_id" extra; when non-null it selects the push flow in onCreate and is
     * later parsed as an integer notification id.
     */
    private String pushId = null;
    /**
     * Read from the "notification" extra with default 0; the value 1 makes back() open the news
     * screen instead of simply going back.
     */
    private int notification = 0;
    // Action
    static final String ACTION = "ACTION";
    /**
     * Every ACTION_* value below is compared with equals against the ACTION extra in addFragment;
     * an unmatched value adds nothing.
     */
    static final String ACTION_MENU = "ACTION_MENU";
    static final String ACTION_STAMP = "ACTION_STAMP";
    static final String ACTION_STAMP_TICKET = "ACTION_STAMP_TICKET";
    static final String ACTION_RESERVE_REGIST = "ACTION_RESERVE_REGIST";
    static final String ACTION_RESERVE_LIST = "ACTION_RESERVE_LIST";
    static final String ACTION_POINT = "ACTION_POINT";
    static final String ACTION_POINT_DETAIL = "ACTION_POINT_DETAIL";
    static final String ACTION_POINT_TICKETS = "ACTION_POINT_TICKETS";
    static final String ACTION_INFORMATION = "ACTION_INFORMATION";
    static final String ACTION_RESTORE = "ACTION_RESTORE";
    static final String ACTION_RESTORE_INFO = "ACTION_RESTORE_INFO";
    static final String ACTION_NEWS = "ACTION_NEWS";
    static final String ACTION_PHOTO = "ACTION_PHOTO";
    static final String ACTION_MAIN = "ACTION_MAIN";
    static final String ACTION_COUPON = "ACTION_COUPON";
    static final String ACTION_COUPON_DETAIL = "ACTION_COUPON_DETAIL";
    /**
     * Used as an extra key, not as an action value, when forwarding push details.
     */
    static final String ACTION_PUSH_KEY = "ACTION_PUSH_KEY";
    static final String ACTION_BOOKING = "ACTION_BOOKING";
    static final String ACTION_PUSH_DETAIL = "ACTION_PUSH_DETAIL";
    static final String ACTION_EVENT = "ACTION_EVENT";
    static final String ACTION_EVENT_DETAIL = "ACTION_EVENT_DETAIL";
    static final String ACTION_MOVIE = "ACTION_MOVIE";
    static final String ACTION_SHOP_SEARCH = "ACTION_SHOP_SEARCH";
    static final String ACTION_FAVORITE = "ACTION_FAVORITE";
    static final String ACTION_CALENDAR = "ACTION_CALENDAR";
    /**
     * Static, so it is shared by every instance; the calendar branch of addFragment sets it and
     * back() clears it when it finishes the screen.
     */
    public static Boolean calendar_flg = false;
    static final String ACTION_INTRODUCE = "ACTION_INTRODUCE";
    /**
     * The string value differs from the constant name, so senders must use this constant rather
     * than spelling the value out.
     */
    static final String ACTION_DIGITAL = "ACTION_DIGITAL_TICKET";
    static final String ACTION_TALK = "ACTION_TALK";
    /**
     * Extra key for the upload id forwarded in the push-detail branch.
     */
    static final String ACTION_UPL_ID = "ACTION_UPL_ID";
    /**
     * Extra key whose value becomes the cid or eid query parameter in the coupon and event detail
     * branches.
     */
    static final String ACTION_PAGE_ID = "ACTION_PAGE_ID";

    /**
     * Request code matched in onRequestPermissionsResult to know the location request has
     * returned.
     */
    static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Static and shared like calendar_flg; within this class it is only read and then cleared by
     * back().
     */
    public static Boolean calendarDetail_flg = false;
    /**
     * Built in onCreate; sendAnalytics reads its tracking id.
     */
    private ShopData shopData = null;
    /**
     * Built in onCreate; addFragment reads the screen titles from it.
     */
    private TopmenuData topmenuData = null;
    /**
     * Stays null until location permission is granted, so getCurrentLocation() can return null.
     */
    private CurrentLocation currentLocation = null;

    /**
     * Refreshed in onWindowFocusChanged from the talk view's width; stays 0 while that view is
     * absent.
     */
    private int displayWidth; // 画面横サイズの格納

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On the first startup the home icon is hidden; on later starts the action bar shows the
        // up arrow with the custom logo.
        if (SharedData.isStartUp(this)) {
            getActionBar().setDisplayShowHomeEnabled(false);
        } else {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setLogo(R.drawable.arrow_header);
            }
        }
        // Without the permission, CurrentLocation is not created here but in
        // onRequestPermissionsResult once the user grants it.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        } else {
            currentLocation = new CurrentLocation(this);
        }

        // Runs in both startup branches, so the helper-level up button is enabled even on the
        // first startup.
        getActionBarHelper().setDisplayHomeAsUpEnabled(true);

        // Both are built before any fragment is added because addFragment and sendAnalytics read
        // them right away.
        this.shopData = new ShopData(getApplication());
        this.topmenuData = new TopmenuData(getApplication());

        // getMapView() creates the map holder before its onCreate is forwarded; any exception is
        // swallowed so a map failure does not stop the screen.
        try {
            MapsInitializer.initialize(this);
            getMapView().onCreate(savedInstanceState);
        } catch (Exception e) {
        }

        // Runs only while the content container is empty, so a fragment already attached there is
        // not added a second time.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {

            Intent intent = getIntent();
            this.pushId = intent.getStringExtra("push_id");
            this.notification = intent.getIntExtra("notification", 0);

            // Final so the Volley listener can use it after onCreate has returned.
            final String pushUrl = intent.getStringExtra("url");

            // With a push_id, the detail screen is added only after the read request returns a
            // JSON object; if the request fails, no fragment is added and the error toast shows.
            if (pushId == null) {
                addFragment(intent);
            } else {
                // データの取得
                String apiUrl = String.format(
                        "https://backend-host.example/api/push?key=%1$s&uid=%2$s&ua=%3$s&pk=%4$s&act=%5$s",
                        getString(R.string.api_key),
                        SharedData.getUUID(getApplicationContext()),
                        StringUtil.url2encode(new WebView(getApplicationContext()).getSettings()
                                .getUserAgentString()),
                        intent.getStringExtra("push_key"), "read");

                DeployUtil.debugLog(this, "API_URL_PUSH", apiUrl);
                // The stored push key is cleared before the request is sent, so it is gone whether
                // the request succeeds or fails.
                SharedData.setPushKey(getApplicationContext(), null);
                // A new request queue is created for this one request.
                RequestQueue mQueue = Volley.newRequestQueue(getApplicationContext());
                // With a null request body, Volley's JsonObjectRequest sends a GET.
                JsonObjectRequest objectRequest = new JsonObjectRequest(apiUrl, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // The response body is ignored; only a successful JSON reply
                                // matters, and it triggers the detail screen.
                                addInfoDetailFragment(pushUrl);

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "予期せぬエラーが発生しました！", Toast.LENGTH_LONG).show();
                    }
                });
                mQueue.add(objectRequest);
            }
        }

        // メニュー取得処理
        String url = "https://backend-host.example" + String.format("/api/topmenu/menu?msid=%1$s&key=%2$s", getString(R.string.shop_main_id), getString(R.string.api_key));
        // Runs on every onCreate whatever branch ran above; the request is asynchronous, so the
        // stored menu JSON may arrive after addFragment has already run.
        HttpUtils.get(url, new RequestParams(), new JsonHttpResponseHandler() {

            // 取得成功した場合
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // Only a JSON array reply is stored, as its string form; other reply shapes fall
                // through to the handler's default callbacks.
                SharedData.setMenuJson(getApplicationContext(), response.toString());
            }

            // api障害

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                // This overload covers failures whose body is plain text.
                Toast.makeText(getApplicationContext(), "予期せぬエラーが発生しました！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // This overload covers failures whose body parses as a JSON object.
                Toast.makeText(getApplicationContext(), "予期せぬエラーが発生しました！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends one screen-view hit titled with the given text; nothing is sent when shopData is null
     * or its tracking id is null or empty. A tracker is created on every call.
     */
    private void sendAnalytics(String title) {
        if (shopData != null) {
            Context context = getApplicationContext();

            String trackingID = shopData.getTrackingId();
            if (trackingID != null && trackingID.length() != 0) {
                Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(trackingID);
                tracker.setScreenName(title);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    // プッシュ通知からの遷移
    private void addInfoDetailFragment(String url) {
        // The title is set before the fragment is added, so the screen shows the news title at
        // once.
        setTitle(R.string.title_news);

        // PUSH
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // pushId must be a decimal integer string here, because it is parsed to get the id of the
        // notification to cancel.
        notificationManager.cancel(Integer.valueOf(this.pushId));


        Bundle args = new Bundle();
        args.putString("url", url);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        // Added without a back stack entry, so back() sees an empty stack for this screen.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    /**
     * Dispatches on the ACTION extra, which must be present because equals is called on it. Each
     * branch ends one of three ways: a fragment is added to android.R.id.content, WebViewActivity
     * is started and this screen finishes, or TalkTimelineActivity is started while this screen
     * stays.
     */
    private void addFragment(Intent intent) {
        String action = intent.getStringExtra(ACTION);
        String pageId = intent.getStringExtra(ACTION_PAGE_ID);
        // Shop search shows a WebFragment for the top-shop page, passing the shop id and the
        // device UUID.
        if (action.equals(ACTION_SHOP_SEARCH)) {
            // A menu title is used only when it is non-empty and is not the literal text "null";
            // otherwise the title is blanked. The same test repeats for the photo, main, event,
            // movie, calendar and information titles.
            if (this.topmenuData != null && this.topmenuData.getShopTitle().length() > 0 && !(this.topmenuData.getShopTitle().equals("null"))) {
                this.setTitle(this.topmenuData.getShopTitle());
            } else {
                this.setTitle("");
            }
            sendAnalytics(getString(R.string.title_shop_search));

            Bundle args = new Bundle();
            args.putString("url", String.format("https://backend-host.example" + "/sp/top-shop?sid=%1$s&uid=%2$s",
                    getString(R.string.shop_main_id), SharedData.getUUID(getApplicationContext())));
            WebFragment fragment = new WebFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        } else if (action.equals(ACTION_MENU)) {
            setTitle("");
            Bundle args = new Bundle();
            args.putString("url", String.format(
                    "https://backend-host.example" + "/sp/menucategory?sid=%1$s",
                    getString(R.string.shop_main_id)));
            WebFragment fragment = new WebFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        } else if (action.equals(ACTION_STAMP)) {
            // Forwarding branches all pass shop_id, model_type "chain" and a mode string.
            // SINGLE_TOP reuses a WebViewActivity already on top, and finish() removes this screen
            // so back does not return to it.
            Intent intentWeb = new Intent(this, WebViewActivity.class);
            intentWeb.putExtra("shop_id", getString(R.string.shop_main_id));
            intentWeb.putExtra("model_type", "chain");
            intentWeb.putExtra("mode", "stamp");
            sendAnalytics(getString(R.string.title_stamp));

            intentWeb.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentWeb);
            finish();

        } else if (action.equals(ACTION_STAMP_TICKET)) {
            // The "seq" extra is passed on as stamp_seq; the two reserve branches below use the
            // same stamp_seq key.
            String seq = intent.getStringExtra("seq");

            // Sets the back-top flag that back() checks in its third branch.
            SharedData.setBackTop(getApplicationContext(), true);

            Intent intentWeb = new Intent(this, WebViewActivity.class);
            intentWeb.putExtra("shop_id", getString(R.string.shop_main_id));
            intentWeb.putExtra("model_type", "chain");
            intentWeb.putExtra("mode", "stamp-ticket");
            intentWeb.putExtra("stamp_seq", seq);

            intentWeb.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentWeb);
            finish();

        } else if (action.equals(ACTION_RESERVE_REGIST)) {
            String seq = intent.getStringExtra("seq");

            SharedData.setBackTop(getApplicationContext(), true);

            Intent intentWeb = new Intent(this, WebViewActivity.class);
            intentWeb.putExtra("shop_id", getString(R.string.shop_main_id));
            intentWeb.putExtra("model_type", "chain");
            intentWeb.putExtra("mode", "reserve-regist");
            intentWeb.putExtra("stamp_seq", seq);

            intentWeb.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentWeb);
            finish();
        } else if (action.equals(ACTION_RESERVE_LIST)) {
            String seq = intent.getStringExtra("seq");

            SharedData.setBackTop(getApplicationContext(), true);

            Intent intentWeb = new Intent(this, WebViewActivity.class);
            intentWeb.putExtra("shop_id", getString(R.string.shop_main_id));
            intentWeb.putExtra("model_type", "chain");
            intentWeb.putExtra("mode", "reserve-list");
            intentWeb.putExtra("stamp_seq", seq);

            intentWeb.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentWeb);
            finish();

        } else if (action.equals(ACTION_POINT)) {
            Intent intentWeb = new Intent(this, WebViewActivity.class);
            intentWeb.putExtra("shop_id", getString(R.string.shop_main_id));
            intentWeb.putExtra("model_type", "chain");
            intentWeb.putExtra("mode", "point");

            intentWeb.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentWeb);
            finish();

        } else if (action.equals(ACTION_POINT_DETAIL)) {
            Intent intentWeb = new Intent(this, WebViewActivity.class);
            intentWeb.putExtra("shop_id", getString(R.string.shop_main_id));
            intentWeb.putExtra("model_type", "chain");
            intentWeb.putExtra("mode", "point_detail");

            intentWeb.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentWeb);
            finish();

        } else if (action.equals(ACTION_POINT_TICKETS)) {
            Intent intentWeb = new Intent(this, WebViewActivity.class);
            intentWeb.putExtra("shop_id", getString(R.string.shop_main_id));
            intentWeb.putExtra("model_type", "chain");
            intentWeb.putExtra("mode", "point_tickets");

            intentWeb.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentWeb);
            finish();

        } else if (action.equals(ACTION_NEWS)) {
            Intent intentWeb = new Intent(this, WebViewActivity.class);
            intentWeb.putExtra("shop_id", getString(R.string.shop_main_id));
            intentWeb.putExtra("model_type", "chain");
            // The news action maps to the mode "PUSH".
            intentWeb.putExtra("mode", "PUSH");

            intentWeb.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentWeb);
            finish();

        } else if (action.equals(ACTION_PHOTO)) {

            // Photo page: shown inside this screen rather than forwarded.
            if (this.topmenuData != null && this.topmenuData.getPhotoTitle().length() > 0 && !(this.topmenuData.getPhotoTitle().equals("null"))) {
                this.setTitle(this.topmenuData.getPhotoTitle());
            } else {
                this.setTitle("");
            }
            Bundle args = new Bundle();
            args.putString("url", String.format("https://backend-host.example" + "/sp/photo?sid=%1$s", getString(R.string.shop_main_id)));
            WebFragment fragment = new WebFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();

            sendAnalytics(getString(R.string.title_menu));

        } else if (action.equals(ACTION_MAIN)) {
            // The title is set even though this screen finishes right after forwarding.
            if (this.topmenuData != null && this.topmenuData.getMainTitle().length() > 0 && !(this.topmenuData.getMainTitle().equals("null"))) {
                this.setTitle(topmenuData.getMainTitle());
            } else {
                this.setTitle("");
            }
            Intent intentWeb = new Intent(this, WebViewActivity.class);
            intentWeb.putExtra("shop_id", getString(R.string.shop_main_id));
            intentWeb.putExtra("model_type", "chain");
            intentWeb.putExtra("mode", "TOP");
            // Only the main action adds the "page" extra, with value "group".
            intentWeb.putExtra("page", "group");

            intentWeb.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentWeb);
            finish();

        } else if (action.equals(ACTION_COUPON)) {

            Intent intentWeb = new Intent(this, WebViewActivity.class);
            intentWeb.putExtra("shop_id", getString(R.string.shop_main_id));
            intentWeb.putExtra("model_type", "chain");
            intentWeb.putExtra("mode", "coupon");
            intentWeb.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentWeb);
            finish();

        } else if (action.equals(ACTION_COUPON_DETAIL)) {
            // The title is the menu entry's for the "coupon" target, with the current title passed
            // as the third argument.
            setTitle(Hamburger.getPageTitle(getApplicationContext(), "coupon", getTitle().toString()));

            Bundle args = new Bundle();
            // pageId becomes cid and the device UUID becomes uid, in that order of placeholders.
            args.putString("url", String.format(
                    "https://backend-host.example" + "/sp/coupon?sid=%1$s&cid=%2$s&uid=%3$s",
                    getString(R.string.shop_main_id), pageId, SharedData.getUUID(getApplicationContext())
            )
            );
            WebFragment fragment = new WebFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();

        } else if (action.equals(ACTION_BOOKING)) {
            Intent intentWeb = new Intent(this, WebViewActivity.class);
            intentWeb.putExtra("shop_id", getString(R.string.shop_main_id));
            intentWeb.putExtra("model_type", "chain");
            intentWeb.putExtra("mode", "booking");

            intentWeb.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Unlike the stamp-ticket and push-detail branches, booking does not set the back-top
            // flag.
            startActivity(intentWeb);

            finish();

        } else if (action.equals(ACTION_PUSH_DETAIL)) {
            SharedData.setBackTop(getApplicationContext(), true);

            // The push key and upload id are read with the class's own extra keys and sent under
            // lowercase keys.
            String pushKey = intent.getStringExtra(MainActivity.ACTION_PUSH_KEY);
            String uplId = intent.getStringExtra(MainActivity.ACTION_UPL_ID);
            Intent intentWeb = new Intent(this, WebViewActivity.class);
            intentWeb.putExtra("shop_id", getString(R.string.shop_main_id));
            intentWeb.putExtra("model_type", "chain");
            intentWeb.putExtra("push_key", pushKey);
            intentWeb.putExtra("upl_id", uplId);
            intentWeb.putExtra("mode", "push-detail");

            intentWeb.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentWeb);

            finish();
        } else if (action.equals(ACTION_EVENT)) {

            if (this.topmenuData != null && this.topmenuData.getEventTitle().length() > 0 && !(this.topmenuData.getEventTitle().equals("null"))) {
                this.setTitle(this.topmenuData.getEventTitle());
            } else {
                this.setTitle("");
            }

            // The calendar fragment is added with no arguments.
            Fragment fragment = new CalendarFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();

            sendAnalytics(getString(R.string.title_calendar));

        } else if (action.equals(ACTION_EVENT_DETAIL)) {
            setTitle(R.string.title_information);

            Bundle args = new Bundle();
            args.putString("url", String
                    .format("https://backend-host.example" + "/sp/event/detail?sid=%1$s&eid=%2$s",
                            getString(R.string.shop_main_id), pageId));
            WebFragment fragment = new WebFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();

        } else if (action.equals(ACTION_MOVIE)) {
            if (this.topmenuData != null && this.topmenuData.getMovieTitle().length() > 0 && !(this.topmenuData.getMovieTitle().equals("null"))) {
                this.setTitle(this.topmenuData.getMovieTitle());
            } else {
                this.setTitle("");
            }
            sendAnalytics(getString(R.string.title_movie));

            Bundle args = new Bundle();
            args.putString("url", String.format("https://backend-host.example" + "/sp/movie?sid=%1$s", getString(R.string.shop_main_id)));
            WebFragment fragment = new WebFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();

        } else if (action.equals(ACTION_FAVORITE)) {
            setTitle(R.string.title_favorite_setup);

            Bundle args = new Bundle();
            // The favorite action shows the shop search fragment with an empty argument bundle.
            ShopSearchFragment fragment = new ShopSearchFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();

            sendAnalytics(getString(R.string.title_favorite_setup));

        } else if (action.equals(ACTION_CALENDAR)) {

            if (this.topmenuData != null && this.topmenuData.getEventTitle().length() > 0 && !(this.topmenuData.getEventTitle().equals("null"))) {
                this.setTitle(this.topmenuData.getEventTitle());
            } else {
                this.setTitle("");
            }

            sendAnalytics(getString(R.string.title_calendar));

            Bundle args = new Bundle();
            args.putString("url", String
                    .format("https://backend-host.example" + "/sp/top-calendar?sid=%1$s&uid=%2$s", getString(R.string.shop_main_id), SharedData.getUUID(getApplicationContext())));
            WebFragment fragment = new WebFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();

            // Makes back() take its calendar branch: step back in web history, or finish and clear
            // the flag.
            calendar_flg = true;

        } else if (action.equals(ACTION_INFORMATION)) {
            if (this.topmenuData != null && this.topmenuData.getInfoTitle().length() > 0 && !(this.topmenuData.getInfoTitle().equals("null"))) {
                this.setTitle(this.topmenuData.getInfoTitle());
            } else {
                this.setTitle("");
            }

            Bundle args = new Bundle();
            args.putString("url", String.format(
                    "https://backend-host.example" + "/sp/setting?sid=%1$s&uid=%2$s",
                    getString(R.string.shop_main_id), SharedData.getUUID(getApplicationContext())));
            WebFragment fragment = new WebFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();

            sendAnalytics(getString(R.string.title_information));

        } else if (action.equals(ACTION_RESTORE)) {
            // The restore page reuses the information title.
            setTitle(getString(R.string.title_information));

            Bundle args = new Bundle();
            args.putString("url", String.format(
                    "https://backend-host.example" + "/sp/setting/handover?sid=%1$s",
                    getString(R.string.shop_main_id)));
            WebFragment fragment = new WebFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();

            sendAnalytics(getString(R.string.title_restore));

        } else if (action.equals(ACTION_RESTORE_INFO)) {
            setTitle(getString(R.string.title_restore_info));

            Bundle args = new Bundle();
            args.putString("url", String
                    .format("https://backend-host.example" + "/sp/setting/handover-info?sid=%1$s&uid=%2$s",
                            getString(R.string.shop_main_id), SharedData.getUUID(getApplicationContext())));
            WebFragment fragment = new WebFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();

            sendAnalytics(getString(R.string.title_restore));

        } else if (action.equals(ACTION_TALK)) {
            // setFlags replaces any flags with NEW_TASK and MULTIPLE_TASK, and addFlags then ORs
            // in SINGLE_TOP. This screen is not finished here, so it stays behind the talk screen.
            Intent intentTalkTimeline = new Intent(this, TalkTimelineActivity.class);
            intentTalkTimeline.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // The "0" show-top value is both sent as an extra and stored in SharedData.
            intentTalkTimeline.putExtra("SHOW_TOP", "0");
            SharedData.setTalkShowTop(getApplicationContext(), "0");

            // Talk id, shop id and shop name come from SharedData, not from the launching intent.
            intentTalkTimeline.putExtra("talk_id", SharedData.getTalkId(getApplicationContext()));
            intentTalkTimeline.putExtra("shop_id", SharedData.getTalkShopId(getApplicationContext()));
            intentTalkTimeline.putExtra("shop_name", SharedData.getTalkShopName(getApplicationContext()));
            intentTalkTimeline.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentTalkTimeline);
        } else if (action.equals(ACTION_INTRODUCE)) {
            SharedData.setBackTop(getApplicationContext(), true);

            Intent intentWeb = new Intent(this, WebViewActivity.class);
            intentWeb.putExtra("shop_id", getString(R.string.shop_main_id));
            intentWeb.putExtra("model_type", "chain");
            intentWeb.putExtra("mode", "introduce");

            intentWeb.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentWeb);

            finish();

        } else if (action.equals(ACTION_DIGITAL)) {
            SharedData.setBackTop(getApplicationContext(), true);

            Intent intentWeb = new Intent(this, WebViewActivity.class);
            intentWeb.putExtra("shop_id", getString(R.string.shop_main_id));
            intentWeb.putExtra("model_type", "chain");
            intentWeb.putExtra("mode", "digital-ticket");

            intentWeb.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentWeb);

            finish();

        }
    }

    /**
     * On the first startup no menu is inflated and only the base menu handling runs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // 起動1回目
        if (SharedData.isStartUp(this)) {
            return super.onCreateOptionsMenu(menu);
        }

        // ACTION_BAR
        try {
            // Reflection forces the private sHasPermanentMenuKey field to false so that the
            // overflow menu shows in the action bar even on devices with a hardware menu key. If
            // the field cannot be reached, the exception is printed and ignored.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
            ex.printStackTrace();
        }
        getMenuInflater().inflate(R.menu.common_menu, menu);
        // Hamburger rebuilds the inflated menu, and its returned menu is passed to the base class.
        menu = (new Hamburger(this, menu)).cook();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Takes a View argument and runs the same confirmation as the menu_ok item.
     */
    public void btnOk(View view) {
        confirmFavorite();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes through back() and menu_ok through confirmFavorite(); in every case the base
        // handler still runs and its result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                break;
            case R.id.menu_ok:
                confirmFavorite();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // ハンバーガーからバツへの変更
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // 開いたときの処理
        String hamburger = getString(R.string.hamburger);
        // Finds views whose content description equals the hamburger string and treats the first
        // match as the menu ImageButton, swapping its icon for the close image while the menu is
        // open. At least one such view must exist.
        ViewGroup vg = (ViewGroup) getWindow().getDecorView();
        ArrayList<View> outViews = new ArrayList<View>();
        vg.findViewsWithText(outViews, hamburger, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ImageButton imageButton = (ImageButton) outViews.get(0);
        imageButton.setImageDrawable(getResources().getDrawable(R.drawable.batsu));
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        // 閉じたときの処理
        String hamburger = getString(R.string.hamburger);
        // Reverses onMenuOpened by finding the same button and restoring the hamburger icon.
        ViewGroup vg = (ViewGroup) getWindow().getDecorView();
        ArrayList<View> outViews = new ArrayList<View>();
        vg.findViewsWithText(outViews, hamburger, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ImageButton imageButton = (ImageButton) outViews.get(0);
        imageButton.setImageDrawable(getResources().getDrawable(R.drawable.hamburger));
        super.onPanelClosed(featureId, menu);
    }

    // 戻るキー
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is always consumed and left to back(); every other key goes to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The checks run in a fixed order, and the first one that matches wins: calendar flag,
     * notification launch, back-top flag, Hamburger.backToActivity, calendar-detail flag, empty
     * back stack, then the rest. Example: a plain WebFragment with no flags set, backToActivity
     * returning false and no stack entries steps back in web history if it has any, or else
     * finishes the screen.
     */
    private void back() {
        boolean canGoBack = false;
        WebView webView = null;
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        WebFragment webFragment = fragment instanceof WebFragment ? (WebFragment) fragment : null;

        if (webFragment != null) {
            webView = webFragment.getWebView();
        }

        // Calendar branch: step back in the WebView when it has history; otherwise finish and
        // clear the static flag so the next instance does not inherit it.
        if (calendar_flg) {
            if (fragment instanceof WebFragment) {
                webView = webFragment.getWebView();
                if (webView != null && (webView.canGoBack())) {
                    canGoBack = true;
                }
            }
            if (canGoBack) {
                webView.goBack();
            } else {
                finish();

                calendar_flg = false;
            }
        } else if (notification == 1) {

            // Reached when the screen was launched with notification 1; back opens the news action
            // in a new instance of this class.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra(MainActivity.ACTION, MainActivity.ACTION_NEWS);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Finished first, so SINGLE_TOP does not hand the news intent back to this screen.
            finish();
            startActivity(intent);
            // The push notification flag is cleared only after the news screen has been started.
            SharedData.setPushNotificationFlg(getApplicationContext(), false);

        } else if (SharedData.getBackTop(getApplicationContext())) {
            // topページから来たときの戻り先へ
            if (!Hamburger.backToActivity(getApplicationContext(),
                    SharedData.getBackActivity(getApplicationContext()))) {
                finish();
            }
        } else if (Hamburger.backToActivity(getApplicationContext(),
                SharedData.getBackActivity(getApplicationContext()))) {
            // HOME
        } else if (calendarDetail_flg) {
            // Calendar detail: step back in web history, otherwise pop the fragment back stack;
            // the flag is cleared either way.
            if (fragment instanceof WebFragment) {
                webView = webFragment.getWebView();
                if (webView != null && (webView.canGoBack())) {
                    canGoBack = true;
                }
            }
            if (canGoBack) {
                if (webView != null) {
                    webView.goBack();
                }
            } else {
                getSupportFragmentManager().popBackStack();
            }

            calendarDetail_flg = false;
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

            // With no back stack entries, leaving web history means leaving the screen.
            if (fragment instanceof WebFragment) {
                webView = webFragment.getWebView();
                if (webView != null && (webView.canGoBack())) {
                    canGoBack = true;
                }
            }
            if (canGoBack) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            // Back stack entries remain, so leaving web history pops one fragment instead of
            // finishing.
            if (fragment instanceof WebFragment) {
                webView = webFragment.getWebView();
                if (webView != null && (webView.canGoBack())) {
                    canGoBack = true;
                }
            }

            if (canGoBack) {
                if (webView != null) {
                    webView.goBack();
                }
            } else {

                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle saveInstanceState) {
        // No state is saved here.
    }

    /**
     * Does nothing unless the content fragment is a FavoriteShopSetupFragment; a null fragment
     * also fails the instanceof test and returns.
     */
    private void confirmFavorite() {
        // お気に入り登録画面のみで有効
        AbstractFragment fragment = (AbstractFragment) getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        if (!(fragment instanceof FavoriteShopSetupFragment)) {
            return;
        }

        // ダイアログの表示
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_regist)
                .setMessage(R.string.confirm_favo_message)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            // Only the positive button leads on to registration; the negative
                            // listener just lets the dialog close.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                registFavorite();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }

    /**
     * The fragment check is repeated because the content may have changed while the dialog was
     * open.
     */
    private void registFavorite() {
        // お気に入り登録画面のみで有効
        AbstractFragment fragment = (AbstractFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (!(fragment instanceof FavoriteShopSetupFragment)) {
            return;
        }

        FavoriteShopSetupFragment target = (FavoriteShopSetupFragment) fragment;
        // The selected shop id is read from the setup fragment and handed to FavoriteAPI, which
        // does the registration.
        String sid = target.getSid();
        new FavoriteAPI(this, sid).load();
    }

    /**
     * Both getters call mapLoad() first, so the holder and its layout are created together on
     * first use.
     */
    public MapActivity getMapView() {
        mapLoad();

        return this.mapView;
    }

    public LinearLayout getMapLayout() {
        mapLoad();
        return this.mapLayout;
    }

    /**
     * Creates the holder with new, inflates the map layout without attaching it to a parent, and
     * snapshots mapView.map into the public map field once.
     */
    private void mapLoad() {
        if (this.mapView == null) {
            this.mapView = new MapActivity();
            this.mapLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.map, null);
            this.map = mapView.map;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A pending back-home flag finishes this screen on resume; the flag is cleared on every
        // resume, so one resume uses it up.
        if (SharedData.isBackHome(getApplicationContext())) {
            finish();
        }
        SharedData.setBackHome(getApplicationContext(), false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * タッチ処理
     */
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Returns null until location permission has been granted.
     */
    public CurrentLocation getCurrentLocation() {
        return currentLocation;
    }

    /**
     * 許諾確認後
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the first grant result is checked because a single permission is requested; a
            // denial leaves currentLocation null.
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // 許諾結果
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    currentLocation = new CurrentLocation(this);
                }
            }
        }
    }

    /***
     * 画面サイズ確認
     */
    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);

        // The talk view may be missing from the current layout, in which case displayWidth keeps
        // its previous value; the value is logged on every focus change.
        LinearLayout lltalk = (LinearLayout) findViewById(R.id.talk);
        if (lltalk != null) {
            displayWidth = DisplaySizeCheck.getViewSize(lltalk).x;
        }
        Log.i("displayWidth 1", String.valueOf(displayWidth));
    }
}
