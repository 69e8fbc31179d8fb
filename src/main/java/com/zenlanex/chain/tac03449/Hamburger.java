/*
 * Builds the top screen's hamburger menu from a menu JSON array stored in SharedData, and turns
 * each entry's link value into an Intent when the entry is tapped. cook adds a fixed TOP item with
 * id 0, then one item for each JSON entry with ids 1..n, and draws every title in white. The
 * static helpers read the same JSON to look up page titles and handle the back key. getBackTopFlg
 * stores in SharedData where back should lead: "stamp", "top-menu", "push-list", "point-top",
 * "finish" or "". backToActivity takes such a name and starts the matching screen. The tap
 * handlers write the back-top and push-in-menu flags that getBackTopFlg reads first.
 */
package com.zenlanex.chain.tac03449;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.zenlanex.chain.tac03449.common.SharedData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TOPハンバーガーメニュー切替
 */
public class Hamburger {

    /**
     * Application context taken from the activity; because of this, each startActivity call here
     * carries FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a
     * non-Activity context.
     */
    private Context context;
    /**
     * Menu supplied by the caller; cook adds its items to it and returns this same instance.
     */
    private Menu menu;

    /**
     * コンストラクタ
     *
     * @param activity アクティビティ
     * @param menu メニュー
     */
    public Hamburger(Activity activity, Menu menu) {

        this.context = activity.getApplicationContext();
        this.menu = menu;
    }

    /**
     * メニューのリンク先を取得しメニューの一覧を表示します。
     *
     */
    public Menu cook() {

        final String TAG = "catch Exception";

        // メニューリンク一覧の呼び出し
        JSONArray menuBody = new JSONArray();
        // If the stored JSON is missing or is not an array, menuBody stays empty and cook still
        // adds the TOP item on its own.
        try {
            String resBody = SharedData.getMenuJson(context);
            menuBody = new JSONArray(resBody);
        } catch (Exception e) {
            Log.e(TAG, "When getting menu data for Hamburger. " + e.toString());
        }
        // The same label is used for the menu item and for its white span below.
        String addTop = "TOP";

        // TOPが押下されたときの処理
        MenuItem.OnMenuItemClickListener topMenuListener = new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Initial-activation is first set to "0", and only the very first TOP tap
                // overrides it with "". The item handlers later send this value as isInitialAccess
                // in the menu-app URL.
                SharedData.setInitialActivation(context, "0");
                // メニュー画面を呼び出す
                Intent intent = new Intent(context, MenuActivity.class);

                // 初回タップ判定
                if (!SharedData.getHamburgerTopTap(context)) {
                    // Records that the first tap has happened, so every later TOP tap keeps "0".
                    SharedData.setHamburgerTopTap(context, true);
                    SharedData.setInitialActivation(context, "");
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                SharedData.setFromHamburger(context, true);
                SharedData.setBackTop(context,false);
                // Returning false does not consume the event, so the menu's normal handling still
                // runs after the activity has started.
                return false;
            }
        };

        // ハンバーガーにTOPを追加
        this.menu.add(0,0,0,addTop).setOnMenuItemClickListener(topMenuListener);

        // 表示色を白に設定
        MenuItem menuTop = this.menu.getItem(0);
        // getItem(0) is TOP because it was added first with order 0. The title is rebuilt as a
        // span so that the whole text is drawn white.
        SpannableString spannableStringTop = new SpannableString(addTop);
        ForegroundColorSpan foregroundColorSpanTop = new ForegroundColorSpan(Color.WHITE);
        spannableStringTop.setSpan(foregroundColorSpanTop, 0, spannableStringTop.length(), 0);
        menuTop.setTitle(spannableStringTop);

        // ハンバーガー要素の追加
        for (int idx = 0; idx < menuBody.length(); idx++) {
            // リストを1件ずつ取り出す
            try {
                // リンク先が押下されたときの処理
                final JSONObject menuItem = (JSONObject)menuBody.get(idx);
                // Each listener captures its own JSON entry, and link_value is read when the item
                // is tapped, not when the menu is built. The branches test the value with contains
                // in order, so the first prefix that matches wins.
                MenuItem.OnMenuItemClickListener myMenuListener = new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // 遷移先のインテントを作成
                        Intent intent = new Intent(context, MainActivity.class);
                        // If link_value is absent or any step throws, the exception is only
                        // logged. The intent built up to that point, at the least the bare
                        // MainActivity intent without extras, is still started below.
                        try {
                            String link_value = menuItem.getString("link_value");
                            Uri uri = Uri.parse(link_value);
                            //店舗検索
                            if (link_value.contains("top-menu-shop:")) {
                                intent.putExtra("ACTION", "ACTION_SHOP_SEARCH");
                            //メニュー
                            } else if (link_value.contains("top-menu-menu:")) {
                                intent.putExtra("ACTION", "ACTION_MENU");
                            //スタンプ
                            } else if (link_value.contains("top-menu-stamp:")) {
                                // Opening stamps first clears the stored stamp sequence.
                                SharedData.setStampSeq(context,"");
                                intent.putExtra("ACTION", "ACTION_STAMP");
                            //ポイント
                            } else if (link_value.contains("top-menu-point:")) {
                                intent.putExtra("ACTION", "ACTION_POINT");
                            //イベント
                            } else if (link_value.contains("top-menu-event:")) {
                                //イベントカレンダー呼び出し
                                if (link_value.equals("top-menu-event:")) {
                                    // Only the exact value "top-menu-event:" opens the calendar.
                                    // Any longer value takes the detail path, with page_id read
                                    // from its query.
                                    intent.putExtra("ACTION", "ACTION_CALENDAR");
                                } else {
                                    //イベント詳細呼び出し
                                    String pageId = uri.getQueryParameter("page_id");
                                    intent.putExtra("ACTION", "ACTION_EVENT_DETAIL");
                                    intent.putExtra("ACTION_PAGE_ID", pageId);
                                }
                            //映画情報
                            } else if (link_value.contains("top-menu-movie:")) {
                                intent.putExtra("ACTION", "ACTION_MOVIE");
                            //お知らせ
                            } else if (link_value.contains("top-menu-push:")) {
                                // Records that the news list was opened from the menu;
                                // getBackTopFlg reads this flag so the news list does not set its
                                // check.
                                SharedData.setTapPushInMenu(context, true);
                                intent.putExtra("ACTION", "ACTION_NEWS");
                            //インフォメーション
                            } else if (link_value.contains("top-menu-info:")) {
                                intent.putExtra("ACTION", "ACTION_INFORMATION");
                            // トークアプリ
                            } else if (link_value.contains("top-menu-talk:")) {
                                // Replaces the MainActivity intent entirely. The talk id, shop id
                                // and shop name come from SharedData, and SHOW_TOP is "0" both in
                                // the extra and in SharedData.
                                intent = new Intent(context,TalkTimelineActivity.class);
                                intent.putExtra("talk_id", SharedData.getTalkId(context));
                                intent.putExtra("shop_id", SharedData.getTalkShopId(context));
                                intent.putExtra("shop_name", SharedData.getTalkShopName(context));
                                intent.putExtra("SHOW_TOP", "0");
                                SharedData.setTalkShowTop(context, "0");
                            //クーポン
                            } else if (link_value.contains("top-menu-coupon:")) {
                                // Clears the news-from-menu flag, whereas the news branch sets it.
                                SharedData.setTapPushInMenu(context, false);
                                if (link_value.equals("top-menu-coupon:")) {
                                    intent.putExtra("ACTION", "ACTION_COUPON");
                                } else {
                                    //クーポン詳細呼び出し
                                    String pageId = uri.getQueryParameter("page_id");
                                    intent.putExtra("ACTION", "ACTION_COUPON_DETAIL");
                                    intent.putExtra("ACTION_PAGE_ID", pageId);
                                }
                            //予約
                            } else if (link_value.contains("top-menu-booking:")) {
                                intent.putExtra("ACTION", "ACTION_BOOKING");
                            //フォト
                            } else if (link_value.contains("top-menu-photo:")) {
                                intent.putExtra("ACTION", "ACTION_PHOTO");
                            //メイン呼び出し
                            } else if (link_value.contains("top-menu-main:")) {
                                intent.putExtra("ACTION", "ACTION_MAIN");
                                intent.putExtra("page", "group");
                            // モバイル配券呼び出し
                            } else if (link_value.contains("digital-ticket:")) {
                                intent.putExtra("ACTION", "ACTION_DIGITAL_TICKET");
                            //リンク呼び出し
                            } else if (link_value.contains("link:")) {
                                // The URL to open is carried in the page_id query parameter and is
                                // handed to whatever app handles ACTION_VIEW.
                                Uri linkUri = Uri.parse(uri.getQueryParameter("page_id"));
                                intent = new Intent(Intent.ACTION_VIEW, linkUri);
                            //ブラウザ呼び出し
                            } else if (link_value.contains("uplink-browser:")) {
                                //変数の初期化
                                String viewtype = uri.getQueryParameter("type");
                                // url and title go as extras to the in-app browser; on the
                                // external path only url is used.
                                String couponlandUrl = uri.getQueryParameter("url");
                                String browserTitle = uri.getQueryParameter("title");
                                // type=inner opens the URL in InnerWebViewActivity; any other
                                // or missing type hands it to an ACTION_VIEW handler.
                                if ("inner".equalsIgnoreCase(viewtype)) {
                                    intent = new Intent(context, InnerWebViewActivity.class);
                                    intent.putExtra("shop_id", context.getString(R.string.shop_main_id));
                                    intent.putExtra("couponland_url", couponlandUrl);
                                    intent.putExtra("browser_title", browserTitle);
                                } else {
                                    Uri townlinkUri = Uri.parse(couponlandUrl);
                                    intent = new Intent(Intent.ACTION_VIEW, townlinkUri);
                                }
                            //アプリ案内
                            } else if (link_value.contains("top-menu-guide:")) {
                                // The package query parameter names the app.
                                // getLaunchIntentForPackage returns null when that app is not
                                // installed, and that case sends the user to its store page
                                // instead.
                                Uri pkguri = Uri.parse(link_value);
                                // パッケージ名
                                String packageName = pkguri.getQueryParameter("package");
                                // パッケージマネージャを取得
                                PackageManager pm = context.getPackageManager();
                                // パッケージ名からインテントを取得
                                Intent packageIntent = pm.getLaunchIntentForPackage(packageName);
                                // インストールしていない場合
                                if (packageIntent == null) {
                                    // play marketを開く
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://play.google.com/store/apps/details?id=%1$s", packageName)));
                                    // Store page address with the package name in its id
                                    // parameter.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                } else {
                                    // アプリを開く
                                    intent =packageIntent;
                                }
                            //アプリ紹介
                            } else if (link_value.contains("top-menu-introduce:")) {
                                // Keeps the MainActivity target and only adds the ACTION extra.
                                intent.putExtra("ACTION","ACTION_INTRODUCE");
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            } else {
                                // Any link on the menu-app host is replaced by the top-menu page,
                                // built with this app's shop id, the device UUID and the
                                // initial-activation value. Any other link is opened unchanged
                                // with ACTION_VIEW.
                                if (link_value.contains("https://menu-app.example")) {
                                    String sid = context.getString(R.string.shop_main_id);
                                    String uid = SharedData.getUUID(context);
                                    String link = String.format("https://menu-app.example/sp/top-menu?sid=%1$s&uid=%2$s&isInitialAccess=%3$s",
                                            sid,
                                            uid,
                                            SharedData.getInitialActivation(context)
                                    );
                                    uri = Uri.parse(link);
                                    intent = new Intent(Intent.ACTION_VIEW, uri);
                                } else {
                                    intent = new Intent(Intent.ACTION_VIEW, uri);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "When making each menu item. " + e.toString());
                        }
                        // setFlags overwrites every flag set earlier in the branches, including
                        // those on a launch intent from PackageManager, so the result is exactly
                        // NEW_TASK and SINGLE_TOP.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(intent);
                        // Each item tap clears the back-top flag, so the next getBackTopFlg call
                        // goes on to its URL checks.
                        SharedData.setBackTop(context, false);

                        return false;
                    }
                };


                // Ids run 1..n after TOP's 0, and findItem(idx+1) reads the item back by its id.
                // An entry without a title throws here and is skipped with only a log line.
                this.menu.add(0,idx+1,0,menuItem.getString("title")).setOnMenuItemClickListener(myMenuListener);

                // 表示色を白に設定
                MenuItem menuItems = this.menu.findItem(idx+1);
                // The title is read again here, and the span colours all of it white, as for TOP.
                SpannableString spannableStringLink = new SpannableString(menuItem.getString("title"));
                ForegroundColorSpan foregroundColorSpanLink = new ForegroundColorSpan(Color.WHITE);
                spannableStringLink.setSpan(foregroundColorSpanLink, 0, spannableStringLink.length(), 0);
                menuItems.setTitle(spannableStringLink);

            } catch (Exception e) {
                // A malformed entry is logged and skipped, and the loop moves on. Ids stay tied to
                // JSON positions, so a skipped entry leaves a gap in the ids.
                Log.e(TAG, "When making menu item. " + e.toString());
            }
        }

        return menu;
    }


    /**
     * タイトル一覧APIレスポンスを元にページタイトルを取得します。
     *
     * @param target /sp/(target)の部分
     * @param title 特殊対応で取得するタイトルが指定されていた場合のタイトル
     *
     * @return ページタイトル
     */
    public static String getPageTitle(Context context, String target, String title) {

        final String TAG = "catch Exception";

        // メニューリンク一覧の呼び出し
        JSONArray menuBody = new JSONArray();
        try {
            // Reads the same stored menu JSON as cook. If parsing fails the array stays empty and
            // the caller's title is returned.
            String resBody = SharedData.getMenuJson(context);
            menuBody = new JSONArray(resBody);
        } catch (Exception e) {
            Log.e(TAG, "When getting menu data for Hamburger. " + e.toString());
        }

        String updtTitle = "";
        /** 正規表現で判定するメニュー用"top-menu-***:"が対象の場合に分割しタイトルを取得する*/
        String checkString = "^top-menu-.*:$";
        //リンク先の文字列判定
        Pattern pattern = Pattern.compile(checkString);
        // The pattern matches only when target is the whole "top-menu-…:" form. The first pass
        // then strips it, so "top-menu-stamp:" becomes "stamp", and later passes no longer match.
        // Each entry's target field is compared with the stripped value, and the first equal entry
        // supplies the title.
        for (int idx = 0; idx < menuBody.length(); idx++) {
            try {
                JSONObject menuItem = (JSONObject)menuBody.get(idx);
                Matcher matcher = pattern.matcher(target);

                if (matcher.matches()) {
                    target = target.replace("top-menu-","");
                    target = target.replace(":","");
                }
                if (target.equals(menuItem.getString("target"))) {
                    updtTitle = menuItem.getString("title");
                    break;
                }
            } catch (Exception e) {
                Log.e(TAG, "When getting menu title. " + e.toString());
            }
        }

        // メニューからタイトルが取得できない場合、引数として受け取ったタイトルを使用
        if (!updtTitle.equals("")) {
            // An empty menu title, or no matching entry, leaves the caller's title as it is.
            title = updtTitle;
        }

        return title;
    }

    /**
     * 戻るボタンでTOPに戻るか制御を行う
     *
     *
     */
    public static boolean getBackTopFlg(Context context, String url, String title, String linkvalue) {

        // フラグをチェック
        if(SharedData.getBackTop(context)){
            // A set back-top flag short-circuits everything: no destination is written and true is
            // returned.
            return true;
        }

        // リファラー(直前のページ)を取得
        String referer = SharedData.getReferer(context);

        // check is the return value. It is true only for the news list when it was not reached
        // through the menu's news item. The regex allows an optional slash before the query, so
        // both ".../sp/push-list?uid=1" and ".../sp/push-list/?uid=1" match.
        boolean check = false;

        // お知らせ一覧かつメニューのお知らせから遷移していない場合
        if (url.matches(".*/sp/push-list[/]?\\?.*") && !SharedData.getTapPushInMenu(context)) {
            check = true;
        }

        //ページ毎判定
        // お知らせ一覧
        if (check) {
            // Back from such a news list leads to the menu screen.
            SharedData.setBackActivity(context, "top-menu");
            SharedData.setFromHamburger(context, false);
        //スタンプ履歴
        } else if (url.contains(String.format("https://menu-app.example/sp/stamp/past?uid=%1$s&sid=%2$s&seq=%3$s",
                SharedData.getUUID(context),
                context.getString(R.string.shop_main_id),
                ""))) {
            // The URL is formatted with an empty seq, so the contains test matches any seq. With
            // uid "u1" and sid "s1" the pattern ends in "&sid=s1&seq=", and
            // ".../stamp/past?uid=u1&sid=s1&seq=7" matches it.
            SharedData.setBackActivity(context, "stamp");
        } else if (url.contains(String.format("https://menu-app.example/sp/stamp/memo-regist?uid=%1$s&sid=%2$s&seq=%3$s",
                SharedData.getUUID(context),
                context.getString(R.string.shop_main_id),
                ""))){
            // スタンプメモ登録
            SharedData.setBackActivity(context, "stamp");
        } else if (url.contains("https://menu-app.example/sp/stamp/complete")){
            // スタンプ完了
            SharedData.setBackActivity(context, "stamp");
        // 連結元がTOP・イベント以外のイベント詳細、またはお知らせ詳細の場合はお知らせ一覧に遷移する
        } else if (
                // トップページから遷移する場合と,
                !referer.matches(".*/sp/top[/]?\\?.*") &&
                // イベントから遷移する場合以外で
                !referer.matches(".*/sp/event.*") &&
                // 連結先がイベント詳細の場合
                url.matches(".*/sp/event/detail[/]?\\?.*")
                // 連結先がお知らせ詳細の場合
                || url.matches(".*/sp/notice/detail[/]?\\?.*")) {
            // お知らせ一覧への遷移フラグをfalseにする
            SharedData.setTapPushInMenu(context, false);
            // && binds tighter than ||, so a notice-detail URL reaches this branch whatever the
            // referer. An event-detail URL reaches it only when the referer is neither the top
            // page nor an event page.
            SharedData.setBackActivity(context, "push-list");

        // ポイント取得画面
        } else if (url.matches("https://menu-app.example.*/sp/point/detail[/]?\\?.*")) {
            // Repeated visits to point detail switch the destination back and forth between
            // "point-top" and "", based on the value already stored.
            if (!SharedData.getBackActivity(context).equals("point-top")) {
                SharedData.setBackActivity(context,"point-top");
            } else {
                SharedData.setBackActivity(context,"");
            }
        // ポイント一覧
        } else if (url.matches("https://menu-app.example.*/sp/point/point[/]?\\?.*")) {
            SharedData.setBackActivity(context,"point-top");

        // TOPへ戻る必要がない場合
        } else if (referer.equals("") && url.matches(".*/sp/top[/]?\\?.*")){
            // An empty referer on the top page means back should leave the app screen;
            // backToActivity has no case for "finish" and returns false for it.
            SharedData.setBackActivity(context,"finish");
        } else {
            // Every other URL clears any earlier destination.
            SharedData.setBackActivity(context,"");
        }

        return check;
    }


    /**
     * バックキー押下判定
     *
     *
     */
    public static boolean backToActivity(Context context, String activity) {

        // Both intents are built up front, and only the one for the chosen target is started.
        Intent intent = new Intent(context, MainActivity.class);
        Intent menuIntent = new Intent(context, MenuActivity.class);

        // 遷移先の判定
        int goTarget = -1;
        // Maps the name to a target code. Any other name, including "" and "finish", leaves the
        // code at -1.
        switch(activity) {
            case "stamp":
                goTarget = 0;
                break;
            case "top-menu":
                goTarget = 1;
                break;
            case "push-list":
                goTarget = 2;
                break;
            case "point-top":
                goTarget = 3;
                break;
            default:
                break;
        }

        switch(goTarget){
            case 0:
                intent.putExtra("ACTION", "ACTION_STAMP");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case 1:
                menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(menuIntent);
                break;
            case 2:
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ACTION", "ACTION_NEWS");
                context.startActivity(intent);
                break;
            case 3:
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ACTION", "ACTION_POINT");
                context.startActivity(intent);
                break;
            default:
                // An unknown name returns false without starting anything and without clearing the
                // stored destination.
                return false;
        }
        // Clears the destination once it has been used, so a later back press does not repeat it.
        SharedData.setBackActivity(context,"");

        return true;
    }

}
