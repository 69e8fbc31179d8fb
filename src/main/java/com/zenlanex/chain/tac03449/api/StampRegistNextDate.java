/*
 * Registers or deletes a shop's next-visit date for the current device on the stamp server, then
 * tells the page in a WebViewActivity through JavaScript callbacks. registNextDate() sends the
 * URL-encoded date, and deleteNextDate() sends only the shop and device ids. Both share
 * responseListener and errorlistener, so either request ends in onRegistNextDate() on a "000"
 * status or onRegistNextDateError() otherwise.
 */
package com.zenlanex.chain.tac03449.api;

import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.WebViewActivity;
import com.zenlanex.chain.tac03449.common.DeployUtil;
import com.zenlanex.chain.tac03449.common.SharedData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 次回来店日登録API
 *
 */
public class StampRegistNextDate {

    private String sid;
    private String date;
    public WebViewActivity context = null;

    // キュー
    private RequestQueue rq = null;

    /**
     * コンストラクタ
     *
     * @param context
     * @param rq
     */
    public StampRegistNextDate(WebViewActivity context, RequestQueue rq, String sid, String date) {

        this.context = context;
        this.sid = sid;
        this.date = date;

        if (rq == null) {
            this.rq = Volley.newRequestQueue(context);
        } else {
            this.rq = rq;
        }
    }

    /**
     * API登録
     *
     */
    public void registNextDate() {

        String encodeDate;

        try {
            // Encodes the date as UTF-8 for the query string. If this throws, the method returns
            // before any request is queued.
            encodeDate = URLEncoder.encode(date, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(context, "エラーが発生しました。", 3000);
            e.printStackTrace();
            return;
        }

        // Positional specifiers fill msid from sid, uid from SharedData.getUUID and date from the
        // encoded value.
        String url = String.format("https://stamp-api.example/api/stamp/registnextdate?key=YOUR_API_KEY&msid=%1$s&uid=%2$s&date=%3$s",
                sid,
                SharedData.getUUID(context),
                encodeDate
        );
        DeployUtil.debugLog(context, "API_URL_STAMP_REGIST_NEXT_DATE", url);

        // JSONリクエスト登録
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null, responseListener, errorlistener);
        // タイムアウト設定
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1f));
        // リクエストキューに登録
        rq.add(jsonObjReq);

        // リクエスト開始
        rq.start();
    }

    /**
     * 次回来店日削除
     *
     */
    public void deleteNextDate() {

        // Carries only msid and uid. The response goes through the same listener as registration,
        // so a successful delete also runs onRegistNextDate() in the page.
        String url = String.format("https://stamp-api.example/api/stamp/deletenextdate?key=YOUR_API_KEY&msid=%1$s&uid=%2$s",
                sid,
                SharedData.getUUID(context)
        );
        DeployUtil.debugLog(context, "API_URL_STAMP_DELETE_NEXT_DATE", url);

        // JSONリクエスト登録
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null, responseListener, errorlistener);
        // タイムアウト設定
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1f));
        // リクエストキューに登録
        rq.add(jsonObjReq);
    }

    /**
     * 通信成功時の処理
     */
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            // Local alias of the outer activity used for the execJS calls.
            WebViewActivity context = StampRegistNextDate.this.context;

            try {

                // メッセージ
                if ("801".equals(response.getString("statusCode")) && !response.getString("message").equals("")) {
                    // A "801" status with a non-empty message shows the server text. Since 801 is
                    // not "000", the next check also throws, so an error Toast and
                    // onRegistNextDateError() follow.
                    Toast.makeText(StampRegistNextDate.this.context, response.getString("message"), Toast.LENGTH_LONG).show();
                }

                // 異常値
                if (!"000".equals(response.getString("statusCode"))) {
                    // Every non-"000" status, including 801, leads to the generic Exception catch
                    // below.
                    throw new Exception(response.getString("statusCode"));
                }

                // 登録完了
                context.execJS("onRegistNextDate();");

            } catch (JSONException e) {
                // エラー
                context.execJS("onRegistNextDateError();");
                // A response without statusCode, or an 801 without a message, reaches here. It
                // runs the JS error callback without a Toast.
                e.printStackTrace();

            } catch (Exception e) {
                Toast.makeText(StampRegistNextDate.this.context, StampRegistNextDate.this.context.getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();
                // エラー
                context.execJS("onRegistNextDateError();");
            }
        }
    };

    /**
     * 通信エラー時の処理
     */
    private Response.ErrorListener errorlistener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Network errors and timeouts show the generic error text before the page's error
            // callback runs.
            Toast.makeText(StampRegistNextDate.this.context, StampRegistNextDate.this.context.getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();

            // エラー
            StampRegistNextDate.this.context.execJS("onRegistNextDateError();");
            error.printStackTrace();
        }
    };
}
