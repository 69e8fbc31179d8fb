/*
 * Registers a memo for a shop and the current device on the stamp server, then reports to the page
 * in a WebViewActivity by running a JavaScript callback. The caller builds the object with the
 * activity, an optional shared queue, the shop id and the memo text, then calls registMemo(). The
 * response is handled by responseListener and network failures by errorlistener; both end in
 * onRegistMemo() or onRegistMemoError().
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
 * メモ登録API
 *
 */
public class StampRegistMemo {

  private String sid;
  private String memo;
  public WebViewActivity context = null;

  // キュー
  private RequestQueue rq = null;

  /**
   * コンストラクタ
   *
   * @param context
   * @param rq
   * @param sid
   * @param memo
   */
  public StampRegistMemo(WebViewActivity context, RequestQueue rq, String sid, String memo) {

    this.context = context;
    this.sid = sid;
    this.memo = memo;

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
  public void registMemo() {

    String encodeMemo;
    try {
      // URL-encodes the memo so that spaces and ampersands survive the query string; for example
      // "a b&c" becomes "a+b%26c". If encoding throws, the method returns without sending anything
      // and without any JS callback.
      encodeMemo = URLEncoder.encode(memo, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return;
    }

    // Fills msid from sid, uid from SharedData.getUUID and memo from the encoded text.
    String url = String.format("https://stamp-api.example/api/stamp/registmemo?key=YOUR_API_KEY&msid=%1$s&uid=%2$s&memo=%3$s",
            sid,
            SharedData.getUUID(context),
            encodeMemo
    );
    DeployUtil.debugLog(context, "API_URL_STAMP_REGIST_MEMO", url);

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

      // Local copy of the outer activity used for the execJS calls below.
      WebViewActivity context = StampRegistMemo.this.context;

      try {

        // メッセージ
        if ("801".equals(response.getString("statusCode")) && !response.getString("message").equals("")) {
          // A "801" status with a non-empty message shows that message, but because 801 is not
          // "000" the next check still throws. The user then also sees the generic error Toast.
          // The message field is read only when the status is 801.
          Toast.makeText(StampRegistMemo.this.context, response.getString("message"), Toast.LENGTH_LONG).show();
        }

        // 異常値
        if (!"000".equals(response.getString("statusCode"))) {
          // Any status other than "000" is routed to the generic catch, which shows
          // R.string.msg_volley_error and calls onRegistMemoError().
          throw new Exception(response.getString("statusCode"));
        }

        // 登録完了
        context.execJS("onRegistMemo();");

      } catch (JSONException e) {
        // エラー
        context.execJS("onRegistMemoError();");
        // A missing statusCode or message ends here, with the JS error callback but no Toast.
        e.printStackTrace();

      } catch (Exception e) {
        Toast.makeText(StampRegistMemo.this.context, StampRegistMemo.this.context.getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();
        // エラー
        context.execJS("onRegistMemoError();");
      }
    }
  };

  /**
   * 通信エラー時の処理
   */
  private Response.ErrorListener errorlistener = new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {
      Toast.makeText(StampRegistMemo.this.context, StampRegistMemo.this.context.getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();

      // エラー
      StampRegistMemo.this.context.execJS("onRegistMemoError();");
      error.printStackTrace();
    }
  };
}
