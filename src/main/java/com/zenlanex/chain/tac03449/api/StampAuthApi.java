/*
 * Sends a stamp authentication request to the stamp server and passes the outcome back to
 * whichever screen created the instance. The constructor overload that is called sets the type
 * code: "1" for the code screen, "2" for a generic Context, "3" for Bluetooth and "4" for Wi-Fi.
 * The load methods build a query URL from the shop id, the device UUID, the stamp sequence and the
 * credential. They then post it through the request queue. The success and failure listeners use
 * the same type code to choose which screen gets result(...) or apiFail().
 */
package com.zenlanex.chain.tac03449.api;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zenlanex.chain.tac03449.CustomRequest;
import com.zenlanex.chain.tac03449.MenuActivity;
import com.zenlanex.chain.tac03449.StampBluetoothActivity;
import com.zenlanex.chain.tac03449.StampCodeAuthActivity;
import com.zenlanex.chain.tac03449.StampWifiActivity;
import com.zenlanex.chain.tac03449.WebViewActivity;
import com.zenlanex.chain.tac03449.common.DeployUtil;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * スタンプ認証API
 *
 */
public class StampAuthApi {

    // コンテキスト
    private StampCodeAuthActivity contextCode = null;
    /**
     * Typed as Object because the generic constructor accepts any Context; callers cast it back to
     * MenuActivity or WebViewActivity by checking its class name.
     */
    private Object contextQR = null;
    private StampBluetoothActivity contextBluetooth = null;
    private StampWifiActivity contextWifi = null;
    /**
     * Set by every constructor regardless of overload; used for SharedData lookups, debug logging
     * and Toasts.
     */
    private Context context = null;

    // キュー
    private RequestQueue rq = null;

    // パラメータ
    private String shopId = null;

    /**
     * Starts at "0", but every constructor overwrites it. A value of "0" would match none of the
     * branches in the listeners or in result(), so nothing would be called back.
     */
    private String type = "0";


    /**
     * コンストラクタ
     *
     * @param context
     * @param rq
     */
    public StampAuthApi(Context context, RequestQueue rq, String shopId) {

        // Java picks the most specific overload, so a StampBluetoothActivity,
        // StampCodeAuthActivity or StampWifiActivity goes to its own constructor. Only other
        // contexts land here and get type "2".
        this.contextQR = context;
        this.context = context;
        this.shopId = shopId;
        type = "2";

        // Every constructor follows the same rule: a null queue makes a new Volley queue from the
        // context, and a non-null one is shared as given.
        if (rq == null) {
            this.rq = Volley.newRequestQueue(context);
        } else {
            this.rq = rq;
        }
    }

    /**
     * コンストラクタ
     *
     * @param context
     * @param rq
     * @param shopId
     */
    public StampAuthApi(StampBluetoothActivity context, RequestQueue rq, String shopId) {

        this.contextBluetooth = context;
        this.context = context;
        this.shopId = shopId;
        type = "3";

        if (rq == null) {
            this.rq = Volley.newRequestQueue(context);
        } else {
            this.rq = rq;
        }
    }


    /**
     * コンストラクタ
     *
     * @param context
     * @param rq
     * @param shopId
     */
    public StampAuthApi(StampCodeAuthActivity context, RequestQueue rq, String shopId) {

        this.contextCode = context;
        this.context = context;
        this.shopId = shopId;
        type = "1";

        if (rq == null) {
            this.rq = Volley.newRequestQueue(context);
        } else {
            this.rq = rq;
        }
    }


    /**
     * コンストラクタ
     *
     * @param context
     * @param rq
     * @param shopId
     */
    public StampAuthApi(StampWifiActivity context, RequestQueue rq, String shopId) {

        this.contextWifi = context;
        this.context = context;
        this.shopId = shopId;
        type = "4";

        if (rq == null) {
            this.rq = Volley.newRequestQueue(context);
        } else {
            this.rq = rq;
        }
    }

    /**
     * APIロード
     *
     */
    public void load(String code) {

        // Positional specifiers fill msid, uid, code, type and seq in that order. The uid comes
        // from SharedData.getUUID and seq from SharedData.getStampSeq. The type sent is whatever
        // the constructor chose, so a Wi-Fi instance sends type=4.
        String url = String.format("https://stamp-api.example/api/stamp/codestamp?key=YOUR_API_KEY&msid=%1$s&uid=%2$s&code=%3$s&type=%4$s&seq=%5$s",
                shopId,
                SharedData.getUUID(context),
                code,
                type,
                SharedData.getStampSeq(context)
        );
        DeployUtil.debugLog(context, "API_URL_STAMP_AUTH_CODE", url);

        callApi(url);
    }

    /**
     * ビーコンスタンプAPIロード
     *
     * @param uuid
     * @param majorId
     * @param minorId
     */
    public void load(
            String uuid,
            String majorId,
            String minorId
    ) {

        // Adds uuid, major_id and minor_id instead of a code. The request goes through
        // callApiFromBeacon, whose failure path reports only to contextBluetooth, and only the
        // StampBluetoothActivity constructor sets that field.
        String url = String.format("https://stamp-api.example/api/stamp/codestamp?key=YOUR_API_KEY&msid=%1$s&uid=%2$s&uuid=%3$s&major_id=%4$s&minor_id=%5$s&type=%6$s&seq=%7$s",
                shopId,
                SharedData.getUUID(context),
                uuid,
                majorId,
                minorId,
                type,
                SharedData.getStampSeq(context)
        );
        DeployUtil.debugLog(context, "API_URL_STAMP_AUTH_BLUETOOTH", url);

        callApiFromBeacon(url);
    }

    /**
     * wifiロード
     *
     * @param ssid
     */
    public void loadWifi(
            String ssid
    ) {

        // Sends ssid as the credential through callApi, so both success and failure are dispatched
        // by type like a code stamp.
        String url = String.format("https://stamp-api.example/api/stamp/codestamp?key=YOUR_API_KEY&msid=%1$s&uid=%2$s&ssid=%3$s&type=%4$s&seq=%5$s",
                shopId,
                SharedData.getUUID(context),
                ssid,
                type,
                SharedData.getStampSeq(context)
        );
        DeployUtil.debugLog(context, "API_URL_STAMP_AUTH_WIFI", url);

        callApi(url);
    }

    /**
     * API通信処理
     *
     * @param url
     */
    private void callApi(String url) {

        RequestParams params = new RequestParams();

        HashMap<String, String> mHeaders = new HashMap<String, String>();

        // The header map is empty. A parsed JSON response goes to result(), which reads the fields
        // and calls back the screen matching type.
        CustomRequest request = new CustomRequest(Request.Method.POST, url, mHeaders, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                result(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("onFail", volleyError.toString());
                // Each type routes to the apiFail of the screen its constructor stored. For type
                // "2", a class name containing neither MenuActivity nor WebViewActivity gets no
                // callback at all.
                if (type.equals("1")) {
                    contextCode.apiFail();
                } else if (type.equals("2")) {
                    String className = contextQR.getClass().getName();
                    if (className.contains("MenuActivity")) {
                        ((MenuActivity) contextQR).apiFail();
                    } else if (className.contains("WebViewActivity")) {
                        ((WebViewActivity) contextQR).apiFail();
                    }
                } else if (type.equals("3")) {
                    contextBluetooth.apiFail();
                } else if (type.equals("4")) {
                    contextWifi.apiFail();
                }
            }
        });
        // A 10000 ms timeout with 0 retries and a multiplier of 1 means a single attempt that
        // fails after about ten seconds without an answer.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        rq.add(request);
    }

    /**
     * API通信処理
     * ビーコン用
     *
     * @param url
     */
    private void callApiFromBeacon(String url) {

        HashMap<String, String> mHeaders = new HashMap<String, String>();

        CustomRequest request = new CustomRequest(Request.Method.POST, url, mHeaders, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                result(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("onFail", volleyError.toString());
                contextBluetooth.apiFail();
            }
        });
        // No retry policy is set here, so this request keeps the default it gets when it is built.
        rq.add(request);
    }

    /**
     * 結果
     */
    private void result(JSONObject response) {

        Log.i("onResponse: ", response.toString());

        // Defaults are used when a field is absent. For {"statusCode":"000","total":10}, the
        // screen receives ("000", 10, 0, false).
        String statusCode = null;
        int total = 0;
        int remaining = 0;
        boolean compFlg = false;

        if (type.equals("1")) {

            try {

                // statusCode is required. If it is missing, getString throws JSONException, which
                // is only printed, so the screen receives neither result nor apiFail.
                statusCode = response.getString("statusCode");

                if (response.has("total")) {
                    total = response.getInt("total");
                }

                if (response.has("remaining")) {
                    remaining = response.getInt("remaining");
                }

                if (response.has("comp_flg")) {
                    compFlg = response.getBoolean("comp_flg");
                }

                contextCode.result(statusCode, total, remaining, compFlg);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // This catch also traps exceptions thrown inside the screen's result callback. The
                // Toast shows whatever statusCode had been read by then, which may be null.
                Toast.makeText(context, "スタンプコードエラー: " + statusCode, Toast.LENGTH_LONG).show();
                Log.e("スタンプコードエラー:", e.toString());
            }

        } else if (type.equals("2")) {

            try {
                statusCode = response.getString("statusCode");

                if (response.has("total")) {
                    total = response.getInt("total");
                }

                if (response.has("remaining")) {
                    remaining = response.getInt("remaining");
                }

                if (response.has("comp_flg")) {
                    compFlg = response.getBoolean("comp_flg");
                }


                // Uses the same class-name test as the failure path; a context matching neither
                // name gets no result.
                String className = contextQR.getClass().getName();
                if (className.contains("MenuActivity")) {
                    ((MenuActivity) contextQR).result(statusCode, total, remaining, compFlg);
                } else if (className.contains("WebViewActivity")) {
                    ((WebViewActivity) contextQR).result(statusCode, total, remaining, compFlg);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(context, "エラー: " + statusCode, Toast.LENGTH_LONG).show();
            }

        } else if (type.equals("3")) {


            try {

                statusCode = response.getString("statusCode");

                if (response.has("total")) {
                    total = response.getInt("total");
                }

                if (response.has("remaining")) {
                    remaining = response.getInt("remaining");
                }

                if (response.has("comp_flg")) {
                    compFlg = response.getBoolean("comp_flg");
                }

                contextBluetooth.result(statusCode, total, remaining, compFlg);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Unlike the other branches, the Bluetooth Toast also appends the exception's
                // localized message.
                Toast.makeText(context, "エラー: " + statusCode + "  " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }


        } else if (type.equals("4")) {

            try {
                statusCode = response.getString("statusCode");

                if (response.has("total")) {
                    total = response.getInt("total");
                }

                if (response.has("remaining")) {
                    remaining = response.getInt("remaining");
                }

                if (response.has("comp_flg")) {
                    compFlg = response.getBoolean("comp_flg");
                }

                contextWifi.result(statusCode, total, remaining, compFlg);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(context, "エラー: " + statusCode, Toast.LENGTH_LONG).show();
            }
        }
    }
}
