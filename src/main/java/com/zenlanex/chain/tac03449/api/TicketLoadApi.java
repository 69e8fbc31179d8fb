/*
 * Fetches the stamp tickets of one shop for the current device, and on success has the
 * WebViewActivity load its ticket page. isLoading allows only one request in flight: getTicket()
 * sets it before queuing, and both listeners clear it. A "000" status calls getTicketPage(). Other
 * statuses show a Toast, and network failures show the generic error text.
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
import com.zenlanex.chain.tac03449.common.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * チケット取得API
 *
 */
public class TicketLoadApi {

  // コンテキスト
  private WebViewActivity context = null;

  // キュー
  private RequestQueue rq = null;

  // 読み込み中
  private boolean isLoading = false;

  // パラメータ
  private String shopId = null;

  /**
   * コンストラクタ
   *
   * @param context
   * @param rq
   */
  public TicketLoadApi(WebViewActivity context, RequestQueue rq, String shopId) {

    this.context = context;
    this.shopId = shopId;

    if (rq == null) {
      this.rq = Volley.newRequestQueue(context);
    } else {
      this.rq = rq;
    }
  }

  /**
   * チケット取得
   *
   */
  public void getTicket() {

    // Fills msid with the shop id and uid with SharedData.getUUID. The URL is built and logged
    // before the loading check, so a skipped call still logs.
    String url = String.format("https://stamp-api.example/api/stamp/ticket?key=YOUR_API_KEY&msid=%1$s&uid=%2$s",
            shopId,
            SharedData.getUUID(context),
            StringUtil.url2encode(SharedData.getUA(context))
    );
    DeployUtil.debugLog(context, "API_URL_STAMP_TICKET_GET", url);

    // A call made while a request is still pending returns here without queuing a second one.
    if (isLoading) {
      return;
    }

    // ローディング開始
    isLoading = true;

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
      // ローディング解除
      isLoading = false;

      try {
        // メッセージ
        if ("801".equals(response.getString("statusCode")) && !response.getString("message").equals("")) {
          // A "801" status with a message shows it. The next check then throws, and an "エラー: 801"
          // Toast follows.
          Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
        }

        // 異常値
        if (!"000".equals(response.getString("statusCode"))) {
          throw new Exception();
        }

        // Reached only with status "000".
        TicketLoadApi.this.context.getTicketPage();

      } catch (JSONException e) {
        // エラー
        e.printStackTrace();
      } catch (Exception e) {
        // optString yields "" for a missing statusCode; a missing field normally ends in the
        // JSONException catch, which shows nothing.
        Toast.makeText(TicketLoadApi.this.context, "エラー: " + response.optString("statusCode"), Toast.LENGTH_LONG).show();
      }
    }
  };

  /**
   * 通信エラー時の処理
   */
  private Response.ErrorListener errorlistener = new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {
      // ローディング解除
      isLoading = false;
      // A network failure clears the loading flag and is told to the user.
      Toast.makeText(context, context.getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();
      error.printStackTrace();
    }
  };
}
