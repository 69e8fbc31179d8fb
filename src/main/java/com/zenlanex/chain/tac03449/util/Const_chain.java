/*
 * Shared constants: the host prefix that every web and API URL template below is built from, URL
 * scheme prefixes, a bundle key, push action values and content-type codes, and the JSON field
 * names and status codes read from API results. The URL templates use positional specifiers such
 * as %1$s, so each must be formatted with its arguments in the numbered order. For example,
 * WEB_URL_COUPON_DETAIL takes the shop id, then the coupon id, then the user id.
 */
package com.zenlanex.chain.tac03449.util;

/**
 * Holds only static final values and is never instantiated by the code shown here.
 */
public class Const_chain {

	/**
	 * Concatenated into every WEB_URL_* and API_URL_* constant when the class initialises, so
	 * changing it moves all of those URLs together.
	 */
	public static final String DOMAIN_NAME = "https://app-host.example";

	public static final String GCM_SENDER_ID = "";

	public static final int APP_NEW = 0;

	/** メインアクティビティへ店舗IDを渡す */
	public static final String BUNDLE_KEY_SHOP_ID = "shopId";

	/** マップ公開 */
	public static final String URL_SCHEME_SHOP_PAGE = "shoppage:";

	/** マップ復元 */
	public static final String URL_SCHEME_RESTORE = "restore:";

	/** 登録内容を編集 */
	public static final String URL_SCHEME_PROFILE = "profile:";

	/** 問い合わせ先 */
	public static final String URL_SCHEME_MAILTO = "mailto:";

	/** メインコンテンツWebURL */
	public static final String WEB_URL_MAIN = DOMAIN_NAME + "/sp/top?sid=%1$s";

	/** 写真一覧WebURL */
	public static final String WEB_URL_PHOTO = DOMAIN_NAME + "/sp/photo?sid=%1$s";

	/** クーポン一覧WebURL２ */
	public static final String WEB_URL_COUPON_2 = DOMAIN_NAME
			+ "/sp/coupon?sid=%1$s";

	/** クーポン詳細かつ利用する(クーポン使用時)WebURL２ */
	public static final String WEB_URL_COUPON_DETAIL = DOMAIN_NAME
			+ "/sp/coupon?sid=%1$s&cid=%2$s&uid=%3$s";

	/** イベント詳細WebURL */
	public static final String WEB_URL_EVENT_DETAIL_URL = DOMAIN_NAME + "/sp/event/detail?";

	/** イベント詳細WebURL */
	public static final String WEB_URL_EVENT_DETAIL = DOMAIN_NAME
			+ "/sp/event/detail?sid=%1$s&eid=%2$s";

	/** その他WebURL */
	public static final String WEB_URL_OTHER = DOMAIN_NAME
			+ "/sp/setting?sid=%1$s&uid=%2$s";

	/** メニューWebURL */
	public static final String WEB_URL_MENU = DOMAIN_NAME
			+ "/sp/menu?sid=%1$s";

	/** プッシュ通知WebURL */
	public static final String WEB_URL_TOP_PUSH = DOMAIN_NAME
			+ "/sp/push-list?sid=%1$s&uid=%2$s";

	/**
	 * ジオトリガーAPIのURL
	 */
	public static final String API_URL_GEO = DOMAIN_NAME
			+ "/api/geo?key=%1$s&uid=%2$s&ua=%3$s&lat=%4$s&lng=%5$s";

	/**
	 * プッシュ受信数・配信率アップAPIのURL
	 */
	public static final String API_URL_PUSH = DOMAIN_NAME
			+ "/api/push?key=%1$s&uid=%2$s&ua=%3$s&pk=%4$s&act=%5$s";

	/**
	 * プッシュ詳細APIのURL
	 */
	public static final String API_URL_PUSH_DETAIL = DOMAIN_NAME
			+ "/api/push/detail?key=%1$s&uid=%2$s&ua=%3$s&pk=%4$s&act=%5$s";

	/**
	 * 店舗詳細APIのURL
	 */
	public static final String API_URL_SHOP_DETAIL = DOMAIN_NAME
			+ "/api/shop/detail?key=%1$s&uid=%2$s&ua=%3$s&sid=%4$s";

	/**
	 * プッシュ受信
	 */
	public static final String API_VALUE_PUSH_RECEIVE = "receive";

	/**
	 * プッシュ既読
	 */
	public static final String API_VALUE_PUSH_READ = "read";

	/**
	 * プッシュ内容種別（イベント）
	 */
	public static final String KBN_PUSH_CONTENTS_EVENT = "1";

	/**
	 * プッシュ内容種別（クーポン）
	 */
	public static final String KBN_PUSH_CONTENTS_COUPON = "2";
	/**
	 * プッシュ内容種別（FBプッシュ）
	 */
	public static final String KBN_PUSH_CONTENTS_FB = "3";
	/**
	 * プッシュ内容種別（TWプッシュ）
	 */
	public static final String KBN_PUSH_CONTENTS_TW = "4";
	/**
	 * プッシュ内容種別（SNS）
	 */
	public static final String KBN_PUSH_CONTENTS_SNS = "SNS";

	/**
	 * JSON key for the shop name in an API result.
	 */
	public static final String RESULT_COLUMN_SHOP_NAME = "shop_name";

	/**
	 * JSON key for the push id in an API result.
	 */
	public static final String RESULT_COLUMN_PUSH_ID = "push_id";

	/**
	 * 結果フォーマット： statusCode
	 */
	public static final String RESULT_COLUMN_STATUSCODE = "statusCode";

	/**
	 * 結果フォーマット： message
	 */
	public static final String RESULT_COLUMN_MESSAGE = "message";

	/**
	 * 結果フォーマット： statusCode, 正常終了
	 */
	public static final String RESULT_STATUSCODE_OK = "000";

	/**
	 * 結果フォーマット： statusCode, メンテナンスモード
	 */
	public static final String RESULT_STATUSCODE_MAINTENANCE_MODE = "801";

	/**
	 * JSON key for the push key, distinct from push_id above.
	 */
	public static final String RESULT_COLUMN_PUSH_KEY = "push_key";

	/**
	 * The result key is the bare word title, without the push_ prefix that push_id and push_key
	 * carry.
	 */
	public static final String RESULT_COLUMN_PUSH_TITLE = "title";

	/**
	 * プッシュ詳細リクエスト パラメータ
	 */
	public static final String RESULT_COLUMN_LINK = "link";

	/**
	 * プッシュ詳細リクエスト パラメータ
	 */
	public static final String RESULT_COLUMN_SEND_DATE = "send_date";

	/**
	 * プッシュ詳細リクエスト パラメータ
	 */
	public static final String RESULT_COLUMN_CONTENTS_TYPE = "contents_type";
}
