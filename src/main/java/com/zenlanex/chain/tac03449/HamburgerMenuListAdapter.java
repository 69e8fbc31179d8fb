/*
 * Shows hamburger menu entries in a list, where each row holds a visible name and, in a second
 * TextView, the entry's link value. Tapping a row reads that link back from the TextView and
 * routes it in the same way as Hamburger.cook's item handlers, with an extra "top-menu:" case for
 * the menu screen. It then starts the intent and finishes the hosting activity. All adapter
 * methods read and change the list passed to the constructor, and its own add methods append to
 * that list directly.
 */
package com.zenlanex.chain.tac03449;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenlanex.chain.tac03449.common.SharedData;

import java.util.List;

public class HamburgerMenuListAdapter extends ArrayAdapter<HamburgerMenuName> {
    /**
     * Hosting activity, used as the context for intents and SharedData; it is finished after a row
     * tap starts its target.
     */
    private FragmentActivity context;
    /**
     * The same list that is passed to ArrayAdapter's constructor; count, lookup, add and remove
     * all work on it.
     */
    private final List<HamburgerMenuName> hamburgerMenuNames;
    private boolean delFlg;
    private ImageLoader imgLoader;
    private int displayWidth;

    public HamburgerMenuListAdapter(FragmentActivity context,
                                    int itemLayoutId, List<HamburgerMenuName> menuNames) {
        super(context, itemLayoutId, menuNames);
        this.delFlg = false;
        this.context = context;
        this.hamburgerMenuNames = menuNames;
        // 画像ロード用にImageLoaderインスタンスを作成
        this.imgLoader = new ImageLoader(context);
    }

    /**
     * One listener is created each time a row is bound and captures that row's position. The
     * destination comes from the row's menuUrl text at click time.
     */
    class TapMenuListener implements View.OnClickListener{

        FragmentActivity activity;
        TalkTimelineActivity talkTimelineActivity;
        HamburgerMenuListAdapter adapter;
        int position;

        public TapMenuListener(FragmentActivity fragmentActivity, HamburgerMenuListAdapter hamburgerMenuListAdapter, int pos) {

            activity = fragmentActivity;
            talkTimelineActivity = (TalkTimelineActivity) activity;
            adapter = hamburgerMenuListAdapter;
            position = pos;

        }


        @Override
        public void onClick(View v) {

            // Reads the link value that getView stored in the tapped row's menuUrl TextView.
            TextView regInfo = (TextView) v.findViewById(R.id.menuUrl);


            // 遷移先のインテントを作成
            Intent intent = new Intent(context, MainActivity.class);

            // On any exception, the MainActivity intent built above is still started after the log
            // line.
            try {

                String link_value = (String) regInfo.getText();
                Log.i("HAMBURGER D", link_value);
                Uri uri = Uri.parse(link_value);
                //トップ呼び出し
                if (link_value.contains("top-menu:")) {
                    // Handles TOP as Hamburger.cook does, but without the first-tap check. It
                    // returns early, so the shared flag setting, start and finish below are
                    // skipped and the hosting activity stays open.
                    SharedData.setInitialActivation(context, "0");
                    Intent topInt = new Intent(context, MenuActivity.class);
                    topInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(topInt);
                    SharedData.setFromHamburger(context, true);
                    SharedData.setBackTop(context,false);
                    return;
                //店舗検索
                } else if (link_value.contains("top-menu-shop:")) {
                    intent.putExtra("ACTION", "ACTION_SHOP_SEARCH");
                //メニュー
                } else if (link_value.contains("top-menu-menu:")) {
                    intent.putExtra("ACTION", "ACTION_MENU");
                //スタンプ
                } else if (link_value.contains("top-menu-stamp:")) {
                    // Clears the stored stamp sequence before opening stamps.
                    SharedData.setStampSeq(context,"");
                    intent.putExtra("ACTION", "ACTION_STAMP");
                //ポイント
                } else if (link_value.contains("top-menu-point:")) {
                    intent.putExtra("ACTION", "ACTION_POINT");
                //イベント
                } else if (link_value.contains("top-menu-event:")) {
                    //イベントカレンダー呼び出し
                    if (link_value.equals("top-menu-event:")) {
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
                } else if (link_value.contains("digital-ticket:")) {
                    intent.putExtra("ACTION", "ACTION_DIGITAL_TICKET");
                //お知らせ
                } else if (link_value.contains("top-menu-push:")) {
                    // Marks news as opened from the menu, for getBackTopFlg.
                    SharedData.setTapPushInMenu(context, true);
                    intent.putExtra("ACTION", "ACTION_NEWS");
                //インフォメーション
                } else if (link_value.contains("top-menu-info:")) {
                    intent.putExtra("ACTION", "ACTION_INFORMATION");
                // トークアプリ
                } else if (link_value.contains("top-menu-talk:")) {
                    // Talk opens TalkTimelineActivity directly with ids taken from SharedData,
                    // instead of going through MainActivity.
                    intent = new Intent(context,TalkTimelineActivity.class);
                    intent.putExtra("talk_id", SharedData.getTalkId(context));
                    intent.putExtra("shop_id", SharedData.getTalkShopId(context));
                    intent.putExtra("shop_name", SharedData.getTalkShopName(context));
                    intent.putExtra("SHOW_TOP", "0");
                    SharedData.setTalkShowTop(context, "0");
                //クーポン
                } else if (link_value.contains("top-menu-coupon:")) {
                    SharedData.setTapPushInMenu(context, false);
                    // The exact value opens the coupon list, and a longer value goes to the detail
                    // with page_id.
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
                //リンク呼び出し
                } else if (link_value.contains("link:")) {
                    // The page_id query parameter holds the URL to open.
                    Uri linkUri = Uri.parse(uri.getQueryParameter("page_id"));
                    intent = new Intent(Intent.ACTION_VIEW, linkUri);
                //ブラウザ呼び出し
                } else if (link_value.contains("uplink-browser:")) {
                    //変数の初期化
                    String viewtype = uri.getQueryParameter("type");
                    String couponlandUrl = uri.getQueryParameter("url");
                    String browserTitle = uri.getQueryParameter("title");
                    // Only a type of "inner", in any letter case, stays inside the app; a null
                    // type falls to the ACTION_VIEW branch.
                    if ("inner".equalsIgnoreCase(viewtype)) {
                        intent = new Intent(context, InnerWebViewActivity.class);
                        intent.putExtra("shop_id", context.getString(R.string.shop_main_id));
                        intent.putExtra("couponland_url", couponlandUrl);
                        intent.putExtra("browser_title", browserTitle);
                    } else {
                        Uri townlinkUri = Uri.parse(couponlandUrl);
                        intent = new Intent(Intent.ACTION_VIEW, townlinkUri);
                    }
                } else {
                    // Menu-app links are rewritten to the top-menu page with the shop id, UUID and
                    // initial-activation value; other links open unchanged.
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
                Log.e("catch Exception", "When making each menu item. " + e.toString());
            }

            // Replaces any earlier flags with NEW_TASK and SINGLE_TOP before starting.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
            SharedData.setBackTop(context, false);
            // Closes the activity that shows this list after its target has been started.
            context.finish();

        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if(hamburgerMenuNames!=null){
            return hamburgerMenuNames.size();
        }
        return 0;
    }

    @Override
    public HamburgerMenuName getItem(int position) {
        // position + 1 <= size is the bounds test. With three entries, position 2 returns the last
        // item and position 3 returns null.
        if(hamburgerMenuNames != null && position + 1 <= hamburgerMenuNames.size() ) {
            return hamburgerMenuNames.get(position);
        }
        return null;
    }

    public HamburgerMenuName removeItem(int position) {
        // Removes the entry from the backing list and returns it; the result is null only when
        // there is no list.
        if(hamburgerMenuNames != null) {
            return hamburgerMenuNames.remove(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when an entry is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 指定した位置のオブジェクトを取得
        HamburgerMenuName item = getItem(position);
        // 共通部分
        View itemView = convertView;
        ViewHolder holder;
        // A recycled row reuses the ViewHolder stored in its tag; a new row is inflated and
        // tagged.
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.hamburger_name, null);
            holder = createViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        holder.menuName.setText((item.getMenuName()));
        // A fresh listener is set on every bind because a recycled row may now show a different
        // position.
        itemView.setOnClickListener(new TapMenuListener(context, this, position));
        // menuUrl holds the link that TapMenuListener reads back on click.
        holder.menuUrl.setText(item.getMenuUrl());

        return itemView;
    }

    @Override
    public void add(HamburgerMenuName item) {
        // Appends straight to the backing list without the change notification that ArrayAdapter's
        // add sends, so the list view redraws only after notifyDataSetChanged.
        hamburgerMenuNames.add(item);
    }


    public void add(List<HamburgerMenuName> menuNames) {
        // Bulk append to the backing list, also without notification.
        hamburgerMenuNames.addAll(menuNames);
    }


    /**
     * Finds both TextViews once for each inflated row, so getView does not search the hierarchy on
     * every bind.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.menuName = (TextView) v.findViewById(R.id.menuName);
        holder.menuUrl = (TextView) v.findViewById(R.id.menuUrl);
        return holder;
    }



    private static class ViewHolder {

        public TextView menuName;
        public TextView menuUrl;
    }



    /**
     * @param delFlg delFlg
     */
    public void setDelFlg(boolean delFlg) {
        this.delFlg = delFlg;
    }

    /**
     * @return delFlg
     */
    public boolean getDelFlg() {
        return delFlg;
    }

    /**
     * @param displayWidth displayWidth
     */
    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    /**
     * @return displayWidth
     */
    public int getDisplayWidth() {
        return displayWidth;
    }


}
