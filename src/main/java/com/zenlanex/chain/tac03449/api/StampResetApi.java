/*
 * Asks the stamp server to reset the stamps a device holds for one shop, and on success tells the
 * page and reloads the stamp view. The caller builds the object with a WebViewActivity, an
 * optional shared queue and the shop id, then calls resetStamp(). A "000" status calls
 * onResetStamp() and then getStampPage(). Any other status, an unreadable response or a network
 * failure calls onResetStampError().
 */
package com.zenlanex.chain.tac03449.api;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * スタンプリセットAPI
 *
 */
public class StampResetApi {

  // コンテキスト
  private WebViewActivity context = null;

  // キュー
  private RequestQueue rq = null;

  // パラメータ
  private String shopId = null;

  /**
   * コンストラクタ
   *
   * @param context
   * @param rq
   */
  public StampResetApi(WebViewActivity context, RequestQueue rq, String shopId) {

    this.context = context;
    this.shopId = shopId;

    if (rq == null) {
      this.rq = Volley.newRequestQueue(context);
    } else {
      this.rq = rq;
    }
  }

  /**
   * スタンプリセット
   *
   */
  public void resetStamp() {

    // Positional specifiers fill msid with the shop id and uid with SharedData.getUUID.
    String url = String.format("https://stamp-api.example/api/stamp/stampreset?key=YOUR_API_KEY&msid=%1$s&uid=%2$s",
            shopId,
            SharedData.getUUID(context)
    );
    DeployUtil.debugLog(context, "API_URL_STAMP_RESET_STAMP", url);

    // JSONリクエスト登録
    JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null, responseListener, errorlistener);
    // タイムアウト設定
    jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1f));
    // リクエストキューに登録
    this.rq.add(jsonObjReq);
  }

  /**
   * 通信成功時の処理
   */
  private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
    @Override
    public void onResponse(JSONObject response) {
      try {
        // メッセージ
        if ("801".equals(response.getString("statusCode")) && !response.getString("message").equals("")) {
          Toast.makeText(StampResetApi.this.context, response.getString("message"), Toast.LENGTH_LONG).show();
        }

        // 異常値
        if (!"000".equals(response.getString("statusCode"))) {
          // A status such as "801" or "500" is sent to the generic catch below.
          throw new Exception();
        }


        WebViewActivity webViewActivity = StampResetApi.this.context;
        webViewActivity.execJS("onResetStamp();");
        // Runs only after the JS callback, so the page is notified before the stamp page is
        // reloaded.
        webViewActivity.getStampPage();


      } catch (JSONException e) {
        // エラー
        e.printStackTrace();
        StampResetApi.this.context.execJS("onResetStampError();");

      } catch (Exception e) {
        // optString returns "" when statusCode is absent, so this Toast cannot itself throw.
        Toast.makeText(StampResetApi.this.context, "エラー: " + response.optString("statusCode"), Toast.LENGTH_LONG).show();
        // エラー
        StampResetApi.this.context.execJS("onResetStampError();");
      }
    }
  };

  /**
   * 通信エラー時の処理
   */
  private Response.ErrorListener errorlistener = new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {
      // エラー
      StampResetApi.this.context.execJS("onResetStampError();");
      // Unlike the other APIs here, a network failure shows no Toast and only runs the page's
      // error callback.
      error.printStackTrace();
    }
  };
}
