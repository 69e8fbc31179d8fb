/*
 * Registers the device's push registration id with the service and stores the user profile the
 * service returns. load saves the id and bumps a launch counter in SharedData. It then posts a
 * form of uid, rid, user agent, main shop id, introduce key and Android id with a blocking Apache
 * HTTP client, and handles the reply inside the response handler. On a 200 reply it writes the
 * returned profile, uid and introduce fields to SharedData and then opens MenuActivity through
 * execMenu; any other status ends in a RuntimeException.
 */
package com.zenlanex.chain.tac03449.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;

import com.zenlanex.chain.tac03449.MenuActivity;
import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.common.DeployUtil;
import com.zenlanex.chain.tac03449.common.SharedData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistTokenAPI {

    private Context context = null;
    private String url = null;
    private String registrationId = null;

    public RegistTokenAPI(Context context, String registrationId) {

        this.context = context;
        this.registrationId = registrationId;
        // The API key comes from string resources and isFcm=1 is fixed in the query, so every load
        // call on this instance uses the same URL.
        this.url = "https://service.example/api/user/regist/?key="
                + context.getResources().getText(R.string.api_key).toString()
                + "&isFcm=1";
    }

    public void load() {

        // Preferencesに情報を保存する。
        SharedData.setRegistrationId(context, registrationId);

        // Each load call adds one to the start counter, so a stored 2 becomes 3, whether or not
        // the request later succeeds.
        int started = SharedData.getStarted(context) + 1;
        SharedData.setStarted(context, started);

        // 端末情報を取得
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Resources resource = context.getResources();

        // 送信データ設定
        HttpPost httpPost = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        Log.d("android_id",androidId);
        // uid is the value stored before this call; the response's uid replaces it below.
        params.add(new BasicNameValuePair("uid",SharedData.getUUID(context)));
        params.add(new BasicNameValuePair("rid",SharedData.getRegistrationId(context)));
        params.add(new BasicNameValuePair("ua",SharedData.getUA(context)));
        params.add(new BasicNameValuePair("msid",resource.getText(R.string.shop_main_id).toString()));
        params.add(new BasicNameValuePair("introduce_key",SharedData.getIntroduceKey(context)));
        params.add(new BasicNameValuePair("android_id",androidId));

        DeployUtil.debugLog(context, "API_URL_URL_REGIST", url);

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params));
        } catch (UnsupportedEncodingException e) {
            // The checked exception from the form entity is rethrown unchecked, so load declares
            // no exceptions.
            throw new RuntimeException(e);
        }

        DefaultHttpClient httpClient = new DefaultHttpClient();
        DeployUtil.debugLog(context, "API_URL_URL_REGIST", httpClient.toString());
        try {
            // execute blocks the calling thread until handleResponse returns; load does not use
            // the handler's result string.
            httpClient.execute(httpPost, new ResponseHandler<java.lang.String>() {
                @Override
                public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

                    String statusCode = "";
                    switch (response.getStatusLine().getStatusCode()) {
                        case 200:
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            response.getEntity().writeTo(baos);

                            try {
                                JSONObject json = new JSONObject(baos.toString());
                                // Fields are written in this order, so if a later key such as
                                // "tel" is missing, name, birthday and gender are already saved
                                // but uid is not. The JSONException is only printed, and execMenu
                                // still runs.
                                statusCode = json.getString("statusCode");

                                SharedData.setName(context, json.getString("name"));
                                SharedData.setBirthDay(context, json.getString("birthday"));
                                SharedData.setGender(context, json.getString("gender"));
                                SharedData.setTel(context, json.getString("tel"));

                                // uid情報を保存する。
                                SharedData.setUUID(context, json.getString("uid"));

                                // Both introduce fields are overwritten on every 200 reply: with
                                // the returned value when the key exists, and otherwise with an
                                // empty string, so an earlier value does not carry over.
                                if (json.has("introduce_type")) {
                                    SharedData.setIntroduceType(context, json.getString("introduce_type"));
                                    Log.i("RTAPI introduce_type", json.getString("introduce_type"));
                                }else{
                                    SharedData.setIntroduceType(context, "");
                                }
                                if (json.has("introduce_key")) {
                                    SharedData.setIntroduceKey(context, json.getString("introduce_key"));
                                    Log.i("RTAPI introduce_key", json.getString("introduce_key"));
                                }else{
                                    SharedData.setIntroduceKey(context, "");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            break;
                        // 404 and every other non-200 status throw the same RuntimeException built
                        // from the communication_error text. The IOException clauses below do not
                        // catch it, so it leaves load and execMenu is skipped.
                        case 404:
                            throw new RuntimeException(context.getResources().getText(R.string.communication_error).toString());
                        default:
                            throw new RuntimeException(context.getResources().getText(R.string.communication_error).toString());
                    }

                    execMenu();

                    return statusCode;
                }
            });
        } catch (ClientProtocolException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // Runs on success and on every exception, shutting down the connections of this
            // one-off client.
            httpClient.getConnectionManager().shutdown();
        }
    }

    private void execMenu(){
        // CLEAR_TOP finishes any activities above an existing MenuActivity in its task, and
        // NEW_TASK lets the launch start from a non-activity context.
        Intent intent = new Intent(context, MenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The PendingIntent uses request code 0 and flags 0; send fires the intent at once, and a
        // cancelled PendingIntent is only printed.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
