/*
 * Shows shops returned by a POST shop-search request as markers on the map owned by MainActivity,
 * and lets the user navigate to one shop or open its page. onCreate asks for fine location and
 * applies map UI settings; onActivityCreated prepares the shared map layout and sends the request
 * with the current position. shopListener parses the reply into list, makes the first shop
 * nearest, adds one marker per shop and moves the camera there. Marker taps change nearest, which
 * the navigation button reads, and info window taps open the shop's page. The map and its layout
 * belong to MainActivity, so onDestroyView detaches the layout for the next reuse.
 */
package com.zenlanex.chain.tac03449.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlanex.chain.tac03449.AbstractFragment;
import com.zenlanex.chain.tac03449.CustomRequest;
import com.zenlanex.chain.tac03449.MainActivity;
import com.zenlanex.chain.tac03449.MyVolley;
import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.WebViewActivity;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.model.ShopModel;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapLocationFragment extends AbstractFragment {

    static final String LAT = "LAT";
    static final String LNG = "LNG";
    static final String TITLE = "TITLE";
    static final String SNIPPET = "SNIPPET";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    private LinearLayout parent  = null;
    private Button naviBtn  = null;
    /**
     * Shop the navigation button targets: the first item of the latest successful reply, then
     * whichever marker was tapped last.
     */
    private ShopModel nearest = null;
    /**
     * Null until the first successful reply and replaced by a new list on each one; both map click
     * listeners search it by shop name.
     */
    private List<ShopModel> list = null;

    /**
     * Turns a shop-search reply into markers; each path ends by stopping the progress indicator,
     * either here, in error() or in jsonError().
     */
    private Response.Listener<JSONObject> shopListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject json) {
            // Once the fragment is detached there is no activity or map to draw on, so only the
            // progress indicator is stopped.
            if (getActivity() == null) {
                finishProgress();
                return;
            }
            try {
                // Success is only the exact status "000"; any other value goes to error() and
                // leaves list, nearest and the markers unchanged.
                if (json.getString("statusCode") == null
                        || !json.getString("statusCode").equals("000")) {
                    error(json);
                } else {
                    list = new ArrayList<>();

                    JSONArray items = json.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        ShopModel shop = new ShopModel();
                        JSONObject obj = items.getJSONObject(i);
                        // Every item needs id, name, lat and lng; a missing one throws
                        // JSONException, which jumps to jsonError before any marker from this
                        // reply is added.
                        shop.setId(obj.getString("id"));
                        shop.setName(obj.getString("name"));
                        shop.setLat(obj.getString("lat"));
                        shop.setLng(obj.getString("lng"));
                        list.add(shop);
                    }

                    // With zero items nearest keeps its earlier value, which is null on the first
                    // load, and focus() then does nothing.
                    if (!list.isEmpty()) {
                        nearest = list.get(0);
                    }

                    // Each addMarker call also registers the map's two click listeners again; they
                    // all behave the same, so the last one set is what runs.
                    for (ShopModel shop : list) {
                        addMarker(shop);
                    }

                    focus();
                }
                finishProgress();
            } catch (JSONException e) {
                jsonError(e);
            }
        }
    };

    /**
     * A failed request only stops the progress indicator; list and nearest keep their earlier
     * values.
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            finishProgress();
            if (getActivity() == null) {
                return;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fine location is requested as early as onCreate. When it is already granted, the map UI
        // settings are applied here at once.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        } else {
            setting(getMap());
        }
    }

    /**
     * Returns early without the fine location permission, so both callers can use it whatever the
     * grant state. setMyLocationEnabled requires that permission.
     */
    private void setting(GoogleMap map) {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The blue position layer and its button stay off, while compass and every gesture
        // (scroll, zoom, tilt, rotate) are on and the zoom buttons are hidden.
        map.setMyLocationEnabled(false);

        UiSettings mapSetting = map.getUiSettings();
        mapSetting.setCompassEnabled(true);
        mapSetting.setMyLocationButtonEnabled(false);
        mapSetting.setZoomControlsEnabled(false);
        mapSetting.setAllGesturesEnabled(true);
        mapSetting.setRotateGesturesEnabled(true);
        mapSetting.setScrollGesturesEnabled(true);
        mapSetting.setTiltGesturesEnabled(true);
        mapSetting.setZoomGesturesEnabled(true);
    }

    /**
     * The map layout is shared with other screens, so the title is hidden and the navigation row
     * shown each time this screen appears.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.hall_map);

        MainActivity mainActivity = (MainActivity)getActivity();

        TextView view = (TextView)mainActivity.getMapLayout().findViewById(R.id.title_textView);
        view.setVisibility(View.GONE);

        LinearLayout naviLayout = (LinearLayout)mainActivity.getMapLayout().findViewById(R.id.navi_Layout);
        naviLayout.setVisibility(View.VISIBLE);
        Button naviButton = (Button)mainActivity.getMapLayout().findViewById(R.id.navi_button);
        // Opens turn-by-turn navigation to nearest in the maps app, named explicitly by package
        // and activity.
        naviButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No shop loaded yet, nothing to navigate to
                if (nearest == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.driveabout.app.NavigationActivity");
                intent.setData(Uri.parse("google.navigation:///?ll=" + nearest.getLat() + "," + nearest.getLng() + "&q=" + Uri.encode(nearest.getName())));
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        // May be null when no fix is available, or when the permission was never granted and
        // MainActivity has no CurrentLocation. The "geo" parameter then keeps the value put below.
        Location location = mainActivity.getCurrentLocation() == null ? null : mainActivity.getCurrentLocation().getLocation();

        Map<String, String> param = getBaseParam();
        param.put("geo", "dummy");

        if (location != null) {
            // Replaces the default with "latitude,longitude", for example "35.68,139.76".
            param.put("geo", location.getLatitude()+","+location.getLongitude());
        }

        RequestQueue queue = MyVolley.newRequestQueue(getActivity().getApplicationContext());
        // Sent as a POST with the form parameters; the reply goes to shopListener and a network or
        // HTTP failure to errorListener.
        queue.add(new CustomRequest(Request.Method.POST, "https://api-host.example/api/shop", param,
                shopListener, errorListener));
    }

    /**
     * Builds a new map on each call so callers can add their own keys; the key and the main shop
     * id come from string resources, the device values from SharedData.
     */
    protected Map<String, String> getBaseParam() {
        Map<String, String> param = new HashMap<>();
        param.put("key", getActivity().getApplicationContext().getString(R.string.api_key));
        param.put("uid", SharedData.getUUID(getActivity().getApplicationContext()));
        param.put("ua", SharedData.getUA(getActivity().getApplicationContext()));
        param.put("msid", getActivity().getApplicationContext().getString(R.string.shop_main_id));
        // rid is left out, not sent empty, when no registration id is stored.
        if (SharedData.getRegistrationId(getActivity().getApplicationContext()) != null) {
            param.put("rid", SharedData.getRegistrationId(getActivity().getApplicationContext()));
        }
        return param;
    }

    /**
     * Opens the shop page in WebViewActivity, identified by shop id and the fixed model type
     * "chain".
     */
    protected void startShop(String shopId, String shopName) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("shop_id", shopId);
        intent.putExtra("model_type", "chain");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Handles a non-"000" status by stopping the progress indicator.
     */
    protected void error(JSONObject jsonObject) throws JSONException {
        finishProgress();
        if (jsonObject.has("message") && !jsonObject.isNull("message")
                && !TextUtils.isEmpty(jsonObject.getString("message"))) {
        }
    }

    /**
     * Jumps the camera to nearest at zoom 13 without animation; does nothing before any shop is
     * loaded.
     */
    private void focus() {
        if (nearest == null) {
            return;
        }

        // lat and lng are stored as strings and must parse as decimal degrees, or Double.valueOf
        // throws NumberFormatException.
        LatLng latLng = new LatLng( Double.valueOf(nearest.getLat()), Double.valueOf(nearest.getLng()));
        getMap().moveCamera( CameraUpdateFactory.newCameraPosition( new CameraPosition.Builder().target(latLng).zoom(13.0f).build()));
    }

    /**
     * The marker title is the shop name and is the only link from a marker back to its ShopModel,
     * so both listeners match shops by name.
     */
    private void addMarker(ShopModel shop) {
        LatLng latLng = new LatLng( Double.valueOf(shop.getLat()), Double.valueOf(shop.getLng()));
        MarkerOptions marker = new MarkerOptions();
        marker.position(latLng);
        marker.title(shop.getName());
        getMap().addMarker(marker);

        getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The loop does not stop at a match, so with two shops of the same name the later
                // one in list becomes nearest.
                for (ShopModel model : list) {
                    if (model.getName().equals(marker.getTitle())) {
                        nearest = model;
                    }
                }
                // Returning false keeps the map's default reaction: it centres on the marker and
                // shows its info window.
                return false;
            }
        });

        getMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Guards taps that arrive before a reply has filled list.
                if (list == null || list.isEmpty()) {
                    return;
                }

                for (ShopModel model : list) {
                    if (!model.getName().equals(marker.getTitle())) {
                        continue;
                    }

                    // A shop with a URL opens in an in-app WebFragment pushed on the back stack;
                    // otherwise startShop opens it by id. The break means only the first shop with
                    // a matching name is used.
                    if (!TextUtils.isEmpty(model.getUrl())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", model.getUrl());
                        WebFragment fragment = new WebFragment();
                        fragment.setArguments(bundle);
                        addFragmentToStack(fragment);
                    }
                    else {
                        startShop(model.getId(), model.getName());
                    }
                    break;
                }
            }
        });
    }

    /**
     * Returns MainActivity's single map layout instead of inflating a view, which is why
     * onDestroyView has to detach it.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        MainActivity mainActivity = (MainActivity)getActivity();
        parent = new LinearLayout(getActivity().getApplicationContext());
        parent.setOrientation(LinearLayout.VERTICAL);

        return mainActivity.getMapLayout();
    }

    /**
     * A view that still has a parent can't be added to another one (addView throws
     * IllegalStateException), so the shared map layout is removed from its container here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainActivity mainActivity = (MainActivity)getActivity();
        ViewGroup parent = (ViewGroup)mainActivity.getMapLayout().getParent();
        if (parent != null) {
            parent.removeView(mainActivity.getMapLayout());
        }
    }

    /**
     * The GoogleMap is a field of MainActivity, so every instance of this fragment draws on the
     * same map.
     */
    public GoogleMap getMap() {
        return ((MainActivity)getActivity()).map;
    }

    protected void jsonError(Exception e) {
        finishProgress();
        e.printStackTrace();
    }

    /**
     * Applies the map settings once the user grants the request sent from onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // An empty grantResults array means the request was cancelled, so it is treated as
                // a denial.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    setting(getMap());
                }
            }
        }
    }

    /**
     * Info window that replaces the whole frame: getInfoWindow returns the filled view, so
     * getInfoContents returns null and is never used for content.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View window;

        CustomInfoWindowAdapter() {
            window = ((MainActivity)getActivity()).getLayoutInflater().inflate(R.layout.maker_info_window, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, window);
            return window;
        }

        /**
         * The one view inflated in the constructor is filled again for each marker, so every field
         * is reset.
         */
        private void render(Marker marker, View view) {
            ((ImageView) view.findViewById(R.id.badge)).setImageResource(R.drawable.ic_launcher);

            String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(R.id.title));
            // A null title or snippet sets empty text, so the reused view never keeps text from
            // the previous marker.
            if (title != null) {
                // Spannable string allows us to edit the formatting of the text.
                SpannableString titleText = new SpannableString(title);
                // The red span covers the whole title, from 0 to its length.
                titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, titleText.length(), 0);
                titleUi.setText(titleText);
            } else {
                titleUi.setText("");
            }

            String snippet = marker.getSnippet();
            TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
            if (snippet != null) {
                snippetUi.setText(new SpannableString(snippet));
            } else {
                snippetUi.setText("");
            }
        }
    }
}
