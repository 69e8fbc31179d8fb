/*
 * Downloads one shop's detail by shop id with a Volley GET. On status "000" it replaces that
 * shop's row in the provider's URI_M_SHOP data through the ContentResolver, then asks the activity
 * to add a map marker when none was given. load builds the URL from the shop id, the stored UUID
 * and the encoded user agent. responseListener and errorlistener both reset isLoading, the flag
 * that keeps each instance to one request at a time, and every reply whose status is not "000"
 * leaves the stored data unchanged.
 */
package com.zenlanex.chain.tac03449.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenlanex.chain.tac03449.WebViewActivity;
import com.zenlanex.chain.tac03449.common.DeployUtil;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.common.StringUtil;
import com.zenlanex.chain.tac03449.db.DataProvider;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopApiV1 {

    private WebViewActivity context = null;
    private RequestQueue rq = null;
    /**
     * Set only by the constructor; null means no marker was passed in for this shop.
     */
    private Marker marker = null;
    private boolean isLoading = false;
    private String shopId = null;

    public ShopApiV1(WebViewActivity context, RequestQueue rq, Marker marker, String shopId) {

        this.context = context;
        this.marker = marker;
        this.shopId = shopId;
        // A null queue makes the instance create its own, bound to the activity.
        if (rq == null) {
            this.rq = Volley.newRequestQueue(context);
        } else {
            this.rq = rq;
        }
    }

    public void load() {

        String url = String.format(
                "https://service.example/api/shop/detail?key=YOUR_API_KEY&sid=%1$s&uid=%2$s&ua=%3$s",
                shopId,
                SharedData.getUUID(context),
                StringUtil.url2encode(SharedData.getUA(context))
        );
        DeployUtil.debugLog(context, "API_URL_SHOP_DETAIL", url);
        // Calls made while a request is pending still build and log the URL but send nothing.
        if (! isLoading){
            isLoading = true;
            JsonObjectRequest request = new JsonObjectRequest(url, null, responseListener, errorlistener);
            // A 2500 ms timeout with zero retries gives one attempt; a timeout goes to
            // errorlistener, which clears isLoading.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    2500, // タイムアウト値(ミリ秒)
                    0, // リトライ回数
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT  // 本来はこのパラメータは指数バックオフの倍数(Multiplier)
            ));
            rq.add(request);
        }
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject object) {
            isLoading = false;
            try {
                String statusCode = object.getString("statusCode");

                // An "801" reply shows its message and then fails the "000" check below, so the
                // stored data is not touched.
                if ("801".equals(statusCode) && object.has("message")) {

                    Toast.makeText(context, object.getString("message"), Toast.LENGTH_LONG).show();
                }

                if ("000".equals(statusCode)) {
                    // 選択した店舗を情報を取得後ローカルDBにINSERTする。
                    ContentResolver cr = context.getContentResolver();
                    ContentValues values = new ContentValues();
                    // Every key except tracking_id is required; a missing one throws JSONException
                    // before the delete, and the exception is only printed.
                    values.put("id", object.getString("id"));
                    values.put("name", object.getString("name"));
                    values.put("description", object.getString("description"));
                    values.put("address1", object.getString("address1"));
                    values.put("address2", object.getString("address2"));
                    values.put("lat", object.getString("lat"));
                    values.put("lng", object.getString("lng"));
                    values.put("app_version", object.getString("app_version"));
                    values.put("download_url", object.getString("download_url"));
                    values.put("reserve_url", object.getString("reserve_url"));
                    if (object.has("tracking_id")) {
                        values.put("tracking_id", object.getString("tracking_id"));
                    }
                    // 店舗をローカルDBから削除する。
                    // The delete runs once every response field has been read, so a missing field
                    // above keeps the shop's old row.
                    String where = "id = " + StringUtil.singlequote(shopId);
                    // The where clause uses the shopId this instance was built with, while the
                    // inserted row takes its id from the response.
                    cr.delete(DataProvider.URI_M_SHOP, where, null);
                    cr.insert(DataProvider.URI_M_SHOP, values);


                    // Markerが未生成の場合は新規に作成する。
                    if (marker == null) {
                        // Runs after the insert, so the new row is already stored when the
                        // activity is asked to set the marker.
                        context.setMarker();
                    }
                } else {
                    // The thrown Exception is caught by the empty catch below, so replies other
                    // than "000" end without any further action.
                    throw new Exception();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
    };

    private Response.ErrorListener errorlistener = new Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            isLoading = false;
        }
    };
}
