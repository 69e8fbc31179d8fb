/*
 * Fetches one push message's detail from the service with a Volley GET, marks it read through
 * act=read, and then sends the user to its link. load builds the URL from the stored UUID, the
 * URL-encoded user agent, the push key and the upload id, and queues a single request.
 * responseListener and errorlistener both clear isLoading, which is the only state kept between
 * calls. Content types "3" and "4" open the link in an outside app through ACTION_VIEW, and every
 * other type loads it into the activity's WebView.
 */
package com.zenlanex.chain.tac03449.api;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PushDetailApi {

    private WebViewActivity context = null;
    private RequestQueue rq = null;
    private WebView webview = null;
    private boolean isLoading = false;

    public PushDetailApi(WebViewActivity context, RequestQueue rq, WebView webview) {

        this.context = context;
        this.webview = webview;
        // A shared queue can be passed in; when it is null, the constructor creates its own queue
        // bound to the activity.
        if (rq == null) {
            this.rq = Volley.newRequestQueue(context);
        } else {
            this.rq = rq;
        }
    }

    public void load(String pushKey, String uplId) {

        String url = String.format(
                "https://service.example/api/push/detail?key=YOUR_API_KEY&uid=%1$s&ua=%2$s&pk=%3$s&act=%4$s&uplid=%5$s",
                SharedData.getUUID(context),
                StringUtil.url2encode(SharedData.getUA(context)),
                pushKey,
                "read",   // 既読設定をする。
                uplId
        );
        DeployUtil.debugLog(context, "API_URL_PUSH_DETAIL", url);

        // Only one request is in flight per instance: while isLoading is set, further calls still
        // build and log the URL but send nothing, until one of the two listeners clears the flag.
        if (! isLoading){
            isLoading = true;
            JsonObjectRequest request = new JsonObjectRequest(url, null, responseListener, errorlistener);
            // A 2500 ms timeout with zero retries means a single attempt; a timeout reaches
            // errorlistener, which frees the instance for the next load.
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
            String statusCode = null;
            try {
                statusCode = object.getString("statusCode");

                // The "801" message is shown, but it does not stop the routing below, which still
                // runs on the same response.
                if ("801".equals(statusCode) && object.has("message")) {

                    Toast.makeText(context, object.getString("message"), Toast.LENGTH_LONG).show();
                }

                // Both keys are required: a missing one throws JSONException, which is only
                // printed, so no navigation happens.
                String contents_type = object.getString("contents_type");
                String link = object.getString("link");
                if (contents_type.equals("3") || contents_type.equals("4")){

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The activity is started from the application context, which is not an
                    // activity, so FLAG_ACTIVITY_NEW_TASK is needed.
                    context.getApplicationContext().startActivity(intent);
                }else{
                    webview.loadUrl(StringUtil.null2string(link));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Other failures, such as no app being able to handle the link, land here;
                // statusCode is still null if reading it was what failed.
                Toast.makeText(context, "エラー: " + statusCode +"  " + e.getMessage(), Toast.LENGTH_LONG).show();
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
