/*
 * Base for the loader-driven API calls. A private constructor builds the shared request parameters
 * (api key, device and push ids, user agent and main shop id) and the list of endpoint URLs. Each
 * public constructor records either an activity or a fragment as the screen that reports errors. A
 * subclass starts its loader under one of the ID getters and reads the matching URL, because each
 * ID is that URL's index in the list. onLoadFinished sends a null result to a network error
 * dialog, a JSONException from the subclass's loadFinish to a JSON error dialog, and otherwise
 * lets loadFinish consume the data.
 */
package com.zenlanex.chain.tac03449.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zenlanex.chain.tac03449.AbstractFragment;
import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.common.SharedData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API抽象クラス 共通の有効化を担う
 * 
 * 
 */
abstract class AbstractAPI implements LoaderManager.LoaderCallbacks<JSONObject>
{
	// パラメータ確保
	private final int TICKER_API_INDEX = 0;
	/**
	 * Each index has to equal the position of its URL in the list built by the private
	 * constructor. For example, index 11 holds the push detail endpoint and index 12 the push
	 * list.
	 */
	private final int HALL_SEARCH_INDEX = 1;
	private final int REGION_INDEX = 2;
	private final int FAVORITE_INDEX = 3;
	private final int INFORMATION_INDEX = 4;
	private final int MACHINE_INFORMATION_INDEX = 5;
	private final int COUPON_INDEX = 6;
	private final int MOVIE_INDEX = 7;
	private final int BALANCE_INDEX = 8;
	private final int CALENDAR_LIST_INDEX = 9;
	private final int CALENDAR_INDEX = 10;
	private final int INFORMATION_DETAIL_INDEX = 11;
	private final int PUSH_INDEX = 12;
	private final int SHOP_MENU_INDEX = 13;
	private final int USER_EDIT_INDEX = 14;
	private final int USER_FAVORITE_SHORTCUT_INDEX = 15;
	private final int TOP_MENU_TITLE_INDEX = 16;
        /**
         * 17 is the last of the eighteen appended URLs, so this only resolves while the profile
         * name URL stays appended last.
         */
        private final int PROFILE_NAME_INDEX = 17;
	
	// URL配列
	private List<String> urls = null;
	// パラメータ
	protected List<NameValuePair> params = null;
	// APIキー
	private String apiKey = null;
	// 親アクティビティ
	private Activity activity = null;
	// 親フラグメント
	private AbstractFragment fragment = null;

	/**
	 * 
	 * @param context
	 */
	private AbstractAPI(final Context context)
	{
		// Shared by both public constructors and uses only the application context. CalendarAPI
		// copies params before adding request values, so the base list keeps these five entries
		// between loads.
		final Resources res = context.getResources();

		// APIキー
		apiKey = res.getText(R.string.api_key).toString();

		// パラメータ配列
		params = new ArrayList<NameValuePair>();
		// APIキー
		params.add(new BasicNameValuePair("key", apiKey));
		// 端末ID
		params.add(new BasicNameValuePair("uid", SharedData.getUUID(context)));
		// プッシュID
		params.add(new BasicNameValuePair("rid", SharedData.getRegistrationId(context)));
		// ユーザーエージェント
		params.add(new BasicNameValuePair("ua", SharedData.getUA(context)));
		// メインID
		params.add(new BasicNameValuePair("msid", res.getText(R.string.shop_main_id).toString()));
		
		// URL配列
		urls = new ArrayList<String>();
		// ticker
		urls.add("https://coupon-api.example/api/ticker");
		// 店舗検索
		urls.add("https://coupon-api.example/api/shop");
		// 地域名
		urls.add("https://coupon-api.example/api/shop/state");
		// お気に入り店舗検索
		urls.add("https://coupon-api.example/api/user/favorite");
		// お知らせ
		urls.add("https://coupon-api.example/api/news");
		// 遊技機種
		urls.add("https://coupon-api.example/api/model");
		// クーポン
		urls.add("https://coupon-api.example/api/coupon");
		// 動画
		urls.add("https://coupon-api.example/api/movie");
		// バランス
		urls.add("https://coupon-api.example/api/bp");
		// カレンダー店舗リスト
		urls.add("https://coupon-api.example/api/calendar/list");
		// カレンダー
		urls.add("https://coupon-api.example/api/calendar");
		// プッシュ内容取得
		urls.add("https://coupon-api.example/api/push/detail");
		// プッシュ内容リスト取得
		urls.add("https://coupon-api.example/api/push");
		// 店舗情報
		urls.add("https://coupon-api.example/api/shop/detail");
		// ユーザー設定
		urls.add("https://coupon-api.example/api/user/regist");
		// お気に入り登録状況
		urls.add("https://coupon-api.example/api/favorite");
		// トップメニュー
		urls.add("https://coupon-api.example/api/topmenu");
                //プロファイルネーム
                urls.add("https://coupon-api.example/api/shop/getprofileitemname");
	}

	/**
	 * Errors are shown on this activity, and the dialog's OK button finishes it.
	 */
	AbstractAPI(final Activity activity)
	{
		this(activity.getApplicationContext());
		this.activity = activity;
	}

	/**
	 * The fragment must already be attached, because getActivity() is dereferenced here.
	 */
	AbstractAPI(final AbstractFragment fragment)
	{
		this(fragment.getActivity().getApplicationContext());
		// Errors are later shown on whatever activity the fragment returns at that moment.
		this.fragment = fragment;
	}

	/**
	 * Subclasses parse the successful response here. Throwing JSONException makes the base show
	 * the JSON error dialog instead.
	 */
	abstract void loadFinish(JSONObject json) throws JSONException;

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject data)
	{
		// A null result from the loader is treated as a network failure.
		if (data == null)
		{// データが存在しない
			errorFinish();
		}
		else
		{
			try
			{
				loadFinish(data);
			}
			catch (JSONException e)
			{
				jsonErrorFinish();
			}
		}
	}

	void jsonErrorFinish()
	{
		// The public constructors set exactly one of fragment and activity, so one dialog is
		// shown.
		if (fragment != null)
		{
			showErrorMessage(fragment.getActivity(), R.string.error_json);
		}
		if (activity != null)
		{
			showErrorMessage(activity, R.string.error_json);
		}
	}

	void errorFinish()
	{
		if (fragment != null)
		{
			showErrorMessage(fragment.getActivity(), R.string.error_net);
		}
		if (activity != null)
		{
			showErrorMessage(activity, R.string.error_net);
		}
	}

	/**
	 * Non-cancellable dialog whose only button finishes the given activity, so a failed load
	 * closes that screen.
	 */
	private void showErrorMessage(final Activity activity, final int resourceId)
	{
		final AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
		dlg.setTitle(R.string.error);
		dlg.setMessage(resourceId);
		dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int which)
			{
				activity.finish();
			}
		});
		dlg.setCancelable(false);
		dlg.create().show();
	}

	public String getApiKey()
	{
		return apiKey;
	}

	/**
	 * Prints the URL and params to standard output, using "?" before the first param and "&"
	 * before each later one. For the base list this gives url?key=***&uid=…&rid=…&ua=…&msid=…, and
	 * values are appended without URL encoding.
	 */
	void debugURL(final String url)
	{
		final StringBuilder sb = new StringBuilder();
		sb.append(url);
		for (int i = 0; i < params.size(); i++)
		{
			if (i == 0)
			{
				sb.append("?");
			}
			else
			{
				sb.append("&");
			}
			final NameValuePair param = params.get(i);
			// APIキーはログに出さない
			sb.append(param.getName()).append("=")
					.append("key".equals(param.getName()) ? "***" : param.getValue());
		}
		System.out.println(sb.toString());
	}

	/**
	 * ticker
	 * 
	 * @return
	 */
	protected String getTickerURL()
	{
		// Every URL getter indexes urls through its ID getter. A subclass overriding an ID getter
		// therefore also changes the URL returned.
		return urls.get(getTickerID());
	}

	protected int getTickerID()
	{
		return TICKER_API_INDEX;
	}

	/**
	 * hallSearch
	 * 
	 * @return
	 */
	protected String getHallSearchURL()
	{
		return urls.get(getHallSearchID());
	}

	protected int getHallSearchID()
	{
		return HALL_SEARCH_INDEX;
	}

	/**
	 * region
	 * 
	 * @return
	 */
	protected String getRegionURL()
	{
		return urls.get(getRegionID());
	}

	protected int getRegionID()
	{
		return REGION_INDEX;
	}

	/**
	 * favorite
	 * 
	 * @return
	 */
	protected String getFavoriteURL()
	{
		return urls.get(getFavoriteID());
	}

	protected int getFavoriteID()
	{
		return FAVORITE_INDEX;
	}

	/**
	 * information
	 * 
	 * @return
	 */
	protected String getInformationURL()
	{
		return urls.get(getInformationID());
	}

	protected int getInformationID()
	{
		return INFORMATION_INDEX;
	}

	/**
	 * MachineInformation
	 * 
	 * @return
	 */
	protected String getMachineInformationURL()
	{
		return urls.get(getMachineInformationID());
	}

	protected int getMachineInformationID()
	{
		return MACHINE_INFORMATION_INDEX;
	}

	/**
	 * coupon
	 * 
	 * @return
	 */
	protected String getCouponURL()
	{
		return urls.get(getCouponID());
	}

	protected int getCouponID()
	{
		return COUPON_INDEX;
	}

	/**
	 * movie
	 * 
	 * @return
	 */
	protected String getMovieURL()
	{
		return urls.get(getMovieID());
	}

	protected int getMovieID()
	{
		return MOVIE_INDEX;
	}

	/**
	 * balance
	 * 
	 * @return
	 */
	protected String getBalanceURL()
	{
		return urls.get(getBalanceID());
	}

	protected int getBalanceID()
	{
		return BALANCE_INDEX;
	}

	/**
	 * calendar店舗List
	 * 
	 * @return
	 */
	protected String getCalendarListURL()
	{
		return urls.get(getCalendarListID());
	}

	protected int getCalendarListID()
	{
		return CALENDAR_LIST_INDEX;
	}

	/**
	 * calendar
	 * 
	 * @return
	 */
	protected String getCalendarURL()
	{
		return urls.get(getCalendarID());
	}

	protected int getCalendarID()
	{
		return CALENDAR_INDEX;
	}

	/**
	 * Information Detail
	 * 
	 * @return
	 */
	protected String getInformationDetailURL()
	{
		// Index 11 holds the push detail URL.
		return urls.get(getInformationDetailID());
	}

	protected int getInformationDetailID()
	{
		return INFORMATION_DETAIL_INDEX;
	}

	/**
	 * Push
	 * 
	 * @return
	 */
	protected String getPushURL()
	{
		// Index 12 holds the push list URL.
		return urls.get(getPushID());
	}

	protected int getPushID()
	{
		return PUSH_INDEX;
	}

	/**
	 * Shop Menu
	 * 
	 * @return
	 */
	protected String getShopMenuURL()
	{
		return urls.get(getShopMenuID());
	}

	protected int getShopMenuID()
	{
		return SHOP_MENU_INDEX;
	}
	
        /**
         * プロファイルネーム取得
         * @return 
         */
        protected String getProfileNameAPIURL() {
            // Index 17 holds the profile item name URL.
            return urls.get(getProfileNameID());
        }
        
        protected int getProfileNameID() {
            return PROFILE_NAME_INDEX;
        }
        
	/**
	 * ユーザー設定
	 * @return
	 */
	protected String getUserEditURL()
	{
		return urls.get(getUserEditID());
	}

	protected int getUserEditID()
	{
		return USER_EDIT_INDEX;
	}
	
	/**
	 * お気に入り店舗検索
	 * @return
	 */
	protected String getFavoriteShortcutURL()
	{
		// Index 15 holds the favorite registration URL, the same endpoint CommonAdapter posts to.
		return urls.get(getFavoriteShortcutID());
	}

	protected int getFavoriteShortcutID()
	{
		return USER_FAVORITE_SHORTCUT_INDEX;
	}
	
	/**
	 * トップメニュー取得
	 * @return
	 */
	protected String getShopMainURL()
	{
		// Index 16 holds the top menu URL.
		return urls.get(getShopMainID());
	}

	protected int getShopMainID()
	{
		return TOP_MENU_TITLE_INDEX;
	}
}
