/*
 * Fills list rows for several model kinds in one row layout and picks what to show from each
 * item's runtime type. Shop rows can show a favourite button in favourite mode. After a confirm
 * dialog it posts an add or delete request, and on status "000" it flips the button label,
 * reloading favoapi after a removal. The tap-disabled and favourite flags are plain fields read by
 * later getView and isEnabled calls, so they take effect on the next draw. A separate path turns a
 * loaded shop image into a home-screen shortcut: getImageListener scales the bitmap and hands it
 * to createShortCut.
 */
package com.zenlanex.chain.tac03449.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenlanex.chain.tac03449.CustomRequest;
import com.zenlanex.chain.tac03449.MyVolley;
import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.WebViewActivity;
import com.zenlanex.chain.tac03449.api.FavoriteShopSearchAPI;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.model.AbstractModel;
import com.zenlanex.chain.tac03449.model.CalendarModel;
import com.zenlanex.chain.tac03449.model.CouponModel;
import com.zenlanex.chain.tac03449.model.InformationModel;
import com.zenlanex.chain.tac03449.model.MachineInformationModel;
import com.zenlanex.chain.tac03449.model.RegionModel;
import com.zenlanex.chain.tac03449.model.ShopModel;
import com.zenlanex.chain.tac03449.model.SimpleModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 共通リストItem用Adapter
 * 
 * 
 */
public class CommonAdapter extends AbstractAdapter
{

	private LayoutInflater inflater = null;
	private Context context = null;
	/**
	 * Layout inflated for new rows. Shop rows get their check box set only when this equals
	 * check_item.
	 */
	private int itemId = R.layout.common_item;
	/**
	 * When true, isEnabled reports every row as not tappable.
	 */
	private boolean isTapDisabled = false;
	/**
	 * Switches shop rows in getView to the favourite-button mode.
	 */
	private boolean isFavorite = false;
	private String shopid;
	private String shopname;
	/**
	 * Optional. When set, its load is called after a favourite is removed; it stays null unless
	 * the favoapi constructor is used.
	 */
	private FavoriteShopSearchAPI favoapi = null;

	/**
	 * Uses the given layout for rows. The other two constructors keep the default common_item
	 * layout.
	 */
	public CommonAdapter(final Activity activity, int itemLayoutId)
	{
		super(activity, itemLayoutId);
		this.context = activity;
		this.itemId = itemLayoutId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public CommonAdapter(Context context)
	{
		super(context, R.layout.common_item);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Keeps favoapi so that a successful removal can trigger its reload.
	 */
	public CommonAdapter(final Context context, final FavoriteShopSearchAPI favoapi)
	{
		super(context, R.layout.common_item);
		this.context = context;this.favoapi = favoapi;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Inflates a row only when the list offers no recycled view, then fills it according to the
	 * item's runtime type. An item matching no branch gets back the view as it was, either
	 * recycled or freshly inflated.
	 */
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		final AbstractModel model = getItem(position);
		if (convertView == null)
		{
			convertView = inflater.inflate(itemId, parent, false);
		}
		if (model instanceof ShopModel)
		{
			final ShopModel shopModel = (ShopModel) model;
			// タイトル情報を設定
			((TextView) convertView.findViewById(R.id.title_textView)).setText(shopModel.getName());
			// チェック状態を設定
			if (itemId == R.layout.check_item)
			{
				((CheckBox) convertView.findViewById(R.id.checkBox)).setChecked(shopModel.getCheck().equals("1"));
			}
			// URL データ空白時
			if (shopModel.getUrl().equals("null"))
			{
				// Reached when the url is the literal string "null". The arrow is hidden but keeps
				// its space, and the null check lets layouts without an arrow view pass.
				final ImageView arrow = ((ImageView) convertView.findViewById(R.id.arrow_imageView));
				if (arrow != null)
				{
					arrow.setVisibility(View.INVISIBLE);
				}
			}
			else if (convertView.findViewById(R.id.arrow_imageView) != null)
			{
				// Any other url shows the arrow again, which matters when a recycled row had it
				// hidden.
				convertView.findViewById(R.id.arrow_imageView).setVisibility(View.VISIBLE);
			}
			// お気に入り画面
			if (isFavorite)
			{
				((ImageView) convertView.findViewById(R.id.arrow_imageView)).setVisibility(View.GONE);
				// In favourite mode the arrow is removed from the layout and this button is shown.
				// Its starting label comes from the item's check value, where "1" means the shop
				// is already a favourite and gets the release label.
				final Button btn = (Button) convertView.findViewById(R.id.favorite_button);
				btn.setVisibility(View.VISIBLE);
				if (shopModel.getCheck().equals("1"))
				{
					btn.setText(R.string.release_regist);
				}
				else
				{
					btn.setText(R.string.favorite_regist);
				}
				// The handler decides from the button's current label, not from the model. After a
				// successful toggle, the next tap therefore acts on the new state. Example: label
				// release_regist gives the release title and, on OK, act=delete.
				btn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String title;
						String message;
						if (((String) btn.getText()).equals(context.getString(R.string.release_regist)))
						{
							title = context.getString(R.string.release_regist_title);
							message = context.getString(R.string.message_question);
						}
						else
						{
							title = context.getString(R.string.favorite_regist_title);
							message = context.getString(R.string.message_question);
						}
						// Nothing is sent until the user confirms. The cancel button only closes
						// the dialog.
						new AlertDialog.Builder(context).setTitle(title).setMessage(message)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// Sends the api key, device id, user agent and shop id.
										// act is chosen from the label as it reads when OK is
										// pressed.
										final Map<String, String> params = new HashMap<>();
										params.put("key", context.getString(R.string.api_key));
										params.put("uid", SharedData.getUUID(context));
										params.put("ua", SharedData.getUA(context));
										params.put("sid", shopModel.getId());
										// お気に入り登録状態に応じて解除・登録を判断
										if (btn.getText().equals(context.getString(R.string.release_regist)))
										{
											params.put("act", "delete");
										}
										else
										{
											params.put("act", "add");
										}
										// A new request queue is created from the application
										// context on each confirmed tap.
										RequestQueue requestQueue = MyVolley
												.newRequestQueue(context.getApplicationContext());
										requestQueue
												.add(new CustomRequest(
														Method.POST,
														"https://coupon-api.example/api/favorite",
														params, new Response.Listener<JSONObject>()
														{
															@Override
															public void onResponse(JSONObject result)
															{
																// Only statusCode "000" changes the label. A missing
																// statusCode makes org.json's getString throw
																// JSONException, which is swallowed. Any other code
																// or a Volley error also leaves the button
																// unchanged.
																try
																{
																	// 登録・解除
																	if (result.getString("statusCode") != null
																			&& result.getString("statusCode").equals(
																					"000"))
																	{
																		// A removal switches the label to favorite_regist
																		// and reloads favoapi when one was given. An
																		// addition only switches the label to
																		// release_regist.
																		if (btn.getText()
																				.equals(context
																						.getString(R.string.release_regist)))
																		{
																			btn.setText(R.string.favorite_regist);
																			
																			if(favoapi != null) favoapi.load();
																		}
																		else
																		{
																			btn.setText(R.string.release_regist);
																		}
																	}
																}
																catch (JSONException e)
																{
																	// 解析エラー
																}
															}
														}, new Response.ErrorListener()
														{
															@Override
															public void onErrorResponse(VolleyError error)
															{
																// エラー
															}
														}));
									};
								}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
								{
									public void onClick(final DialogInterface dialog, final int which)
									{
										// 何もしない
									}
								}).show();
					}
				});
			}
		}
		else if (model instanceof RegionModel)
		{
			// 地域マスターModel
			final RegionModel regionModel = (RegionModel) model;
			// 地方名を設定
			((TextView) convertView.findViewById(R.id.title_textView)).setText(regionModel.getStateName());
		}
		else if (model instanceof InformationModel)
		{
			information(model, convertView, position);
		}
		else if (model instanceof MachineInformationModel)
		{
			machineInformation(model, convertView, position);
		}
		else if (model instanceof CouponModel)
		{
			// クーポン情報Model
			final CouponModel couponModel = (CouponModel) model;
			// 店舗名を設定
			((TextView) convertView.findViewById(R.id.title_textView)).setText(couponModel.getGroupShopName());
		}
		else if (model instanceof SimpleModel)
		{
			// シンプルModel
			final SimpleModel simpleModel = (SimpleModel) model;
			// タイトル情報を設定
			((TextView) convertView.findViewById(R.id.title_textView)).setText(simpleModel.getTitle());
		}
		else if (model instanceof CalendarModel)
		{
			// カレンダーModel
			final CalendarModel calendarModel = (CalendarModel) model;
			// タイトル情報を設定
			((TextView) convertView.findViewById(R.id.title_textView)).setText(calendarModel.getTitle());
		}
		return convertView;
	}

	/**
	 * Sets title, send date and shop name, and shows the unread mark unless status equals "1". The
	 * date, hall and mark views are used without null checks, so the inflated layout has to
	 * contain them.
	 */
	private void information(final AbstractModel model, View convertView, final int position)
	{
		final InformationModel infoModel = (InformationModel) model;
		// タイトル情報を設定
		((TextView) convertView.findViewById(R.id.title_textView)).setText(infoModel.getTitle());
		((TextView) convertView.findViewById(R.id.date_textView)).setText(infoModel.getSendDate());
		((TextView) convertView.findViewById(R.id.hall_textView))
				.setText(infoModel.getShopName());
		// 未読／既読
		if (infoModel.getStatus().equals("1"))
		{
			((ImageView) convertView.findViewById(R.id.information_mark_unread_imageView))
					.setVisibility(View.GONE);
		}
		else
		{
			((ImageView) convertView.findViewById(R.id.information_mark_unread_imageView))
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the machine name, and gives base_layout the gray button background only when isEndFlg
	 * is true.
	 */
	private void machineInformation(final AbstractModel model, View convertView, final int position)
	{
		final MachineInformationModel machineModel = (MachineInformationModel) model;
		// タイトル情報を設定
		((TextView) convertView.findViewById(R.id.title_textView)).setText(machineModel.getName());
		// 終了表示
		if (machineModel.isEndFlg())
		{
			((LinearLayout) convertView.findViewById(R.id.base_layout))
					.setBackgroundResource(R.drawable.common_button_gray);
		}
	}

	/**
	 * While taps are disabled, every position reports not enabled. Otherwise the ArrayAdapter
	 * default decides.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		if (isTapDisabled)
		{
			return false;
		}
		return super.isEnabled(position);
	}

	/**
	 * タップを無効にするフラグを設定
	 * 
	 * @param flg
	 */
	public void setTapDisabled(final boolean flg)
	{
		isTapDisabled = flg;
	}

	/**
	 * お気に入りの設定
	 * 
	 * @param flg
	 */
	public void setFavorite(boolean flg)
	{
		isFavorite = flg;
	}

	/**
	 * Builds a launcher intent that opens WebViewActivity with the shop id, wraps it in an
	 * INSTALL_SHORTCUT broadcast named after the shop, and sends it. A given bitmap becomes the
	 * icon; when the bitmap is null, the app's ic_launcher resource is referenced instead.
	 */
	public void createShortCut(final Bitmap bitmap, final String shopId, final String shopName)
	{
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// NEW_TASK lets the intent start from outside an activity. CLEAR_TOP drops activities
		// above an existing instance of the target.
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.setClassName(context, WebViewActivity.class.getName());
		shortcutIntent.putExtra("shop_id", shopId);
		shortcutIntent.setPackage(context.getPackageName());

		Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra("duplicate", true);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shopName);
		if (bitmap != null)
		{
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
		}
		else
		{
			Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context.getApplicationContext(),
					R.drawable.ic_launcher);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		}
		context.sendBroadcast(addIntent);
	}
	/**
	 * Returns a Volley image listener whose successful responses become a shortcut for this shop.
	 * Load errors are ignored, so no shortcut is made.
	 */
	public ImageLoader.ImageListener getImageListener(final String shopId, final String shopName)  {
		return new ImageLoader.ImageListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate)
			{
				// Volley's ImageLoader can call onResponse with no bitmap yet, for example an
				// immediate call while the request is still pending. So only a non-null bitmap
				// creates a shortcut.
				if (container.getBitmap() != null)
				{
					// The target size is read from the intrinsic height and width of the
					// ic_launcher drawable, and scaling is done without filtering.
					Drawable drawable = context.getResources().getDrawable(R.drawable.ic_launcher);
					int height = drawable.getIntrinsicHeight();
					int width = drawable.getIntrinsicWidth();
					
					Bitmap cache = Bitmap.createScaledBitmap(container.getBitmap(),height,width,false);
					createShortCut(cache, shopId, shopName);
				}
			}
		
		
		};
	}
}
