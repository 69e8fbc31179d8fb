/*
 * Shows one talk's comments as a chat list and lets the user delete their own comments. Each load
 * reads the talk id, shop id and shop name from SharedData, fetches the comment list, refills
 * mMessages in place, marks the first message of each day for a date separator and jumps to the
 * last row. firstShowing is set true after each rebuild and cleared by the first finger scroll.
 * isFirstShowing and scroll are public so other code can read that flag and repeat the jump.
 * Deleting takes two steps: onDeleteConfirm opens TalkDeleteDialogFragment, and onDeleteComment
 * posts the delete and removes the row only when the reply's status is "200".
 */
package com.zenlanex.chain.tac03449;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.zenlanex.chain.tac03449.actionbarcompat.ActionBarActivity;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.item.ProgressDialogEx;
import com.zenlanex.chain.tac03449.util.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * トークのタイムライン<br><br>
 * Shows the talk saved in SharedData (talk_id, talk_shop_id, talk_shop_name). It reloads on every
 * resume, so a talk chosen in TalkActivity is shown on return.
 */
public class TalkTimelineActivity extends ActionBarActivity {
	/**
	 * Host prefix for both talk API paths built below.
	 */
	private final String TALK_HOST = "https://api.coupon-service.example";

	private Context mContext = this;
	/**
	 * mAdapter is built over this same list object, so display clears and refills it instead of
	 * replacing it, and every change must be followed by notifyDataSetChanged.
	 */
	private List<TalkChatMessage> mMessages = new ArrayList<TalkChatMessage>();
	private TalkChatAdapter mAdapter;
	private ListView mListView;
	private ListView hamburgerList;
	private MenuItem hamburgerItem;
	// True from each load until the user scrolls, so late images keep the list at its end.
	private boolean firstShowing = true;

	/**
	 * Created in onCreate, shown at the start of each load and dismissed in every callback of that
	 * load.
	 */
	private ProgressDialogEx loading = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		if(actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setLogo(R.drawable.arrow_header);
		}
		setContentView(R.layout.activity_talk_timeline);

		// The adapter sizes images from the display width.
		int displayWidth = getResources().getDisplayMetrics().widthPixels;
		SharedData.setDisplayWidth(getApplicationContext(), displayWidth);

		mAdapter = new TalkChatAdapter(this, R.layout.talk_chat_item, mMessages);
		mAdapter.setDisplayWidth(displayWidth);
		mListView = (ListView) findViewById(R.id.talkChatList);
		mListView.setAdapter(mAdapter);
		// Only the TOUCH_SCROLL state, which begins with the user's finger on the list, clears
		// firstShowing.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					firstShowing = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		hamburgerList = (ListView) findViewById(R.id.hamburgerList);
		// The entries come from getMenuNames; onOptionsItemSelected shows and hides this list.
		hamburgerList.setAdapter(new HamburgerMenuListAdapter(this, R.layout.hamburger_name, getMenuNames()));

		// Other shops can be chosen only when the chain talks with several shops.
		Button otherShopButton = (Button) findViewById(R.id.otherShopButton);
		// Writing "1".equals(...) means a missing flag hides the button instead of throwing.
		otherShopButton.setVisibility("1".equals(SharedData.getTalkMultiShopFlg(this)) ? View.VISIBLE : View.GONE);
		otherShopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TalkActivity saves the chosen talk in SharedData and finishes.
				startActivity(new Intent(mContext, TalkActivity.class));
			}
		});

		this.loading = new ProgressDialogEx(this);
	}

	@Override
	public void onResume(){
		super.onResume();
		displayTalk();
	}

	/**
	 * TOP and the entries of the stored top-menu JSON.
	 */
	private List<HamburgerMenuName> getMenuNames() {
		List<HamburgerMenuName> menuNames = new ArrayList<HamburgerMenuName>();
		menuNames.add(new HamburgerMenuName("TOP", "top-menu:"));
		try {
			JSONArray menuBody = new JSONArray(SharedData.getMenuJson(this));
			for (int idx = 0; idx < menuBody.length(); idx++) {
				JSONObject menuItem = menuBody.getJSONObject(idx);
				menuNames.add(new HamburgerMenuName(menuItem.getString("title"), menuItem.getString("link_value")));
			}
		} catch (JSONException e) {
			Log.e("catch Exception", "When getting menu data for Hamburger. " + e.toString());
		}
		return menuNames;
	}

	private void displayTalk() {
		String shopName = SharedData.getTalkShopName(this);
		// When no shop name is stored, the title comes from Hamburger.getPageTitle for the talk
		// page, with the given default.
		setTitle(shopName.isEmpty() ? Hamburger.getPageTitle(getApplicationContext(), "talk", "トーク") : shopName);
		loading.show();

		// Arguments are placed by index (%1$s to %4$s). The talk id may be one that display stored
		// from an earlier reply.
		String url = String.format("/api/talk/talk-comment-list?talk_id=%1$s&shop_id=%2$s&uid=%3$s&key=%4$s"
				,SharedData.getTalkId(this)
				,SharedData.getTalkShopId(this)
				,SharedData.getUUID(this)
				,getString(R.string.api_key));
		HttpUtils.setTimeout(60000);
		// Both onFailure overloads are overridden because JsonHttpResponseHandler reports a
		// non-JSON error body through the String form and a JSON one through the JSONObject form.
		// Each one dismisses loading so the dialog does not stay on screen.
		HttpUtils.get(TALK_HOST + url, new RequestParams(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				loading.dismiss();
				display(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				loading.dismiss();
				Log.e("Api call Error!!!!!!!!!", String.valueOf(throwable));
				Toast.makeText(getApplicationContext(), "予期せぬエラーが発生しました！", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				loading.dismiss();
				Log.e("JSON Api call Error!!!", String.valueOf(throwable));
				Toast.makeText(getApplicationContext(), "予期せぬエラーが発生しました！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * A missing key, a wrong type or a created_at that does not match the parser pattern ends the
	 * method in the catch, where it is only logged.
	 */
	private void display(JSONObject response) {
		Log.i("onResponse: " , response.toString());
		try {
			// Read once and applied to every message below.
			int talkId = response.getInt("talk_id");
			// A talk opened for a shop alone gets its id from the server.
			SharedData.setTalkId(getApplicationContext(), String.valueOf(talkId));
			String adminImageUrl = response.getString("admin_image_url");
			JSONArray comments = response.getJSONArray("comments");
			// Each created_at is split into a day string (yyyy/MM/dd) and an HH:mm time.
			// setBorders compares the day string. The parser and the formatters all use the
			// default time zone, so the day shown is the day that was parsed.
			SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.JAPAN);

			mMessages.clear();
			for (int i = 0; i < comments.length(); i++) {
				JSONObject comment = comments.getJSONObject(i);
				TalkChatMessage message = new TalkChatMessage();
				message.setCommentId(comment.getInt("talk_comment_id"));
				message.setTalkId(talkId);
				message.setIsme(comment.getBoolean("is_me"));
				message.setMessage(comment.getString("message"));
				message.setContentType(comment.getString("content_type"));
				// optString gives "" when image_url is absent, so text comments need no such key.
				// The other keys are read with get* and are required.
				message.setImageUrl(comment.optString("image_url"));
				message.setAdminImageUrl(adminImageUrl);
				message.setReadStatus(comment.getBoolean("read_flg") ? "既読" : "");
				message.setTutorial(comment.getBoolean("tutorial_flg"));
				message.setDeleted(comment.getBoolean("delete_flg"));
				Date postedAt = parser.parse(comment.getString("created_at"));
				message.setDate(dateFormat.format(postedAt));
				message.setTime(timeFormat.format(postedAt));
				mMessages.add(message);
			}
			// Separators are set before notifying so the adapter sees them. firstShowing is raised
			// after the notify and just before the jump to the end.
			setBorders();
			mAdapter.notifyDataSetChanged();
			firstShowing = true;
			scroll();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("onResponse: ", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * A date separator stands above the first message of each day.
	 */
	private void setBorders() {
		// Starting from "" gives the first message a separator, because display never produces an
		// empty day string. Example: days A, A, B give true, false, true. After a deletion this
		// runs again, so if the first message of a day is removed, the next one gains the
		// separator.
		String previousDate = "";
		for (TalkChatMessage message : mMessages) {
			message.setBorderStatus(!message.getDate().equals(previousDate));
			previousDate = message.getDate();
		}
	}

	public boolean isFirstShowing() {
		return firstShowing;
	}

	/**
	 * Scrolls to the newest message.
	 */
	public void scroll() {
		// The newest message is the last index, count - 1.
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	/**
	 * commentId is stored under the argument key talk_id, next to the row position.
	 */
	public void onDeleteConfirm(int commentId, int position) {
		DialogFragment dialog = new TalkDeleteDialogFragment();
		Bundle args = new Bundle();
		args.putInt("talk_id", commentId);
		args.putInt("position", position);
		dialog.setArguments(args);
		dialog.show(getSupportFragmentManager(), "talk_delete");
	}

	/**
	 * position is fixed when the call is made, and the row at that index is removed when the reply
	 * arrives.
	 */
	public void onDeleteComment(final int commentId, final int position) {
		String url = String.format("/api/talk/comment-delete?talk_comment_id=%1$s&key=%2$s&uid=%3$s"
				,String.valueOf(commentId)
				,getString(R.string.api_key)
				,SharedData.getUUID(getApplicationContext()));
		HttpUtils.post(TALK_HOST + url, new RequestParams(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("onResponse: " , response.toString());
				// The status is compared as text. optString turns a numeric 200 into "200", and a
				// missing status gives "", which removes nothing.
				if (response.optString("status").equals("200")) {
					mAdapter.removeItem(position);
					setBorders();
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.d("comment-delete API:", "Post Error" + String.valueOf(errorResponse));
				Toast.makeText(getApplicationContext(), "予期せぬエラーが発生しました！", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item has no id resource, so it is kept here and onOptionsItemSelected matches it by
		// identity.
		hamburgerItem = menu.add(R.string.hamburger);
		hamburgerItem.setIcon(R.drawable.hamburger);
		hamburgerItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item == hamburgerItem) {
			// The menu list opens over the timeline; the icon shows × while it is open.
			boolean open = hamburgerList.getVisibility() != View.VISIBLE;
			hamburgerList.setVisibility(open ? View.VISIBLE : View.GONE);
			hamburgerItem.setIcon(open ? R.drawable.batsu : R.drawable.hamburger);
		}
		return super.onOptionsItemSelected(item);
	}
}
