/*
 * Shows the user's talk screen. Each resume fetches a shop list from the API and fills two lists:
 * an expandable list of shops grouped under named groups, and a swipeable list of recent talks.
 * Choosing a shop or a talk stores its talk id, shop id and shop name in SharedData and finishes
 * the activity. Deleting a talk goes through a confirm dialog, a server POST and a fade-out before
 * the whole screen is reloaded. The swipeOpen list records swiped rows so a tap on an open row
 * does not open the talk, and the menu callbacks swap the overflow icon while the menu is open.
 */
package com.zenlanex.chain.tac03449;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanex.chain.tac03449.actionbarcompat.ActionBarActivity;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.item.ProgressDialogEx;
import com.zenlanex.chain.tac03449.util.HttpUtils;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkActivity extends ActionBarActivity {
	/**
	 * Map keys for the expandable list rows; the child click listener reads the same strings back
	 * as literals, so these values and those literals must stay equal.
	 */
	private final String PREF_NAME = "prefecture_name";
	private final String SHOP_NAME = "shop_name";
	private final String SHOP_ID = "shop_id";
	private final String TALK_ID = "talk_id";
	
	private Context mContext = this;
	private TalkHistoryListAdapter mAdapter;
	/**
	 * Positions added by open() and checked by isOpenSwipe(); an entry appears at most once
	 * because open() skips positions already present.
	 */
	private List<Integer> swipeOpen = new ArrayList<Integer>();
	/**
	 * Updated on each window focus change from the measured size of the root talk layout.
	 */
	private int displayWidth;
	private StretchedListView mListView;
	private TextView recentTalkTitle,otherShopTitle;
	ExpandableListView lv;

	/**
	 * Created in onCreate, so it exists before onResume first calls displayList().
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

		setTitle(Hamburger.getPageTitle(
				getApplicationContext(), "talk", "トーク"));
		setContentView(R.layout.activity_talk);

		this.loading = new ProgressDialogEx(this);
	}

	/**
	 * Looks up the views that display() writes to and then requests the shop list, so display()
	 * must only run through this callback path.
	 */
	private void displayList() {
		// The dialog is dismissed when the answer or a failure arrives.
		loading.show();

		lv = (ExpandableListView) findViewById(R.id.expandableListView1);
		mListView = (StretchedListView) findViewById(R.id.listview);

		recentTalkTitle = (TextView) findViewById(R.id.recentTalkTitle);
		otherShopTitle = (TextView) findViewById(R.id.otherShopsTitle);

		// The device id from SharedData and the API key from resources go into the query string by
		// position; the request body is empty.
		String url = String.format("/api/talk/shop-list?uid=%1$s&key=%2$s"
				,SharedData.getUUID(this)
				,getString(R.string.api_key));
		// Sets a 60000 ms (60 second) timeout through HttpUtils before the GET is sent.
		HttpUtils.setTimeout(60000);
		HttpUtils.get("https://api.coupon-service.example" + url, new RequestParams(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The dialog is dismissed before parsing, so a JSONException inside display()
				// still leaves no spinner on screen.
				loading.dismiss();

				display(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Error body variant: logs the cause and the raw text, then shows a generic error
				// toast; the lists keep whatever they showed before.
				loading.dismiss();
				Log.e("Api call Error!!!!!!!!!", throwable.toString());
				Log.e("Api call Error!!!!!!!!!", responseString.toString());
				Toast.makeText(getApplicationContext(), "予期せぬエラーが発生しました！", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				loading.dismiss();
				Log.e("JSON Api call Error!!!", throwable.toString());
				Toast.makeText(getApplicationContext(), "予期せぬエラーが発生しました！", Toast.LENGTH_LONG).show();
			}
		});
	} //end displayList();

	/**
	 * Only the positive button triggers the delete; the negative button has no listener, so it
	 * just closes the dialog and nothing is sent.
	 */
	public void onDeleteConfirm(final int talkId,final int position){
		new AlertDialog.Builder(mContext)
			.setTitle("選択したトークを\n削除しますか？")
			.setMessage("削除したトークは元に戻せません。相手側の端末からは削除されません。")
			.setNegativeButton("いいえ", null)
			.setPositiveButton("はい", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onDeleteComment(talkId,position);
				}
			})
			.show();

	}

	//onDeleteComment
	public void onDeleteComment(final int talk_id,final int position){
		// Talk id, API key and device id all travel in the query string of a POST whose parameter
		// set is empty.
		String url = String.format("/api/talk/talk-delete?talk_id=%1$s&key=%2$s&uid=%3$s"
				,String.valueOf(talk_id)
				,getString(R.string.api_key)
				,SharedData.getUUID(getApplicationContext()));
		Log.i("delete api",url);
		RequestParams params = new RequestParams();
		HttpUtils.post("https://api.coupon-service.example" + url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess( int statusCode, Header[] headers, JSONObject response) {
				Log.i("onResponse: " , response.toString());
				try {
					// The status is compared as a string; any value other than "200" does nothing
					// visible, and a missing "status" throws a JSONException that is logged below.
					if( response.getString("status").equals("200") ){
						Animation anim = new AlphaAnimation(1.0f, 0.0f);
						anim.setInterpolator(new AccelerateInterpolator());
						anim.setDuration(500);
						anim.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								// The row is removed as soon as the fade starts and the adapter is
								// set again so the list redraws without it; position is the row
								// index passed to onDeleteConfirm.
								mAdapter.removeItem(position);
								mListView.setAdapter(mAdapter);

							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// After the 500 ms fade the whole screen reloads from the server,
								// which rebuilds both lists and replaces mAdapter.
								displayList();
							}
						});
						mListView.startAnimation(anim);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("onResponse: ",e.getMessage());
				}
			}
			@Override
			public void onFailure( int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.d("talk-comment-post API:", "Post Error" + errorResponse);
				Toast.makeText(getApplicationContext(), "予期せぬエラーが発生しました！", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Force the overflow menu button even on devices with a hardware menu key.
		try {
			// Sets the private sHasPermanentMenuKey flag to false by reflection; any exception is
			// only printed, so the menu is still inflated afterwards.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.common_menu, menu);
		// Hamburger works on the inflated menu, and the menu returned by cook() is what reaches
		// the superclass.
		Hamburger hamburger = new Hamburger(this, menu);
		return super.onCreateOptionsMenu(hamburger.cook());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home arrow goes through back() like the hardware back key, then still falls
			// through to the superclass handler.
			back();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Finds the overflow button by a content description equal to the hamburger string and
		// swaps its first match to the batsu icon; onPanelClosed swaps it back.
		String hamburger = getString(R.string.hamburger);
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();

		ArrayList<View> result = new ArrayList<View>();
		rootView.findViewsWithText(result, hamburger, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

		((ImageButton) result.get(0)).setImageDrawable(getResources().getDrawable(R.drawable.batsu));

		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		// Restores the hamburger icon on the same first matching view when the menu panel closes.
		String hamburger = getString(R.string.hamburger);
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();

		ArrayList<View> result = new ArrayList<View>();
		rootView.findViewsWithText(result, hamburger, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

		((ImageButton) result.get(0)).setImageDrawable(getResources().getDrawable(R.drawable.hamburger));

		super.onPanelClosed(featureId, menu);
	}

	/* ソフトウェアキーのハードウェア代替 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the activity always leaves through back() and the
		// back-home flag is always set.
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				back();
				return true;

			default:
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void back() {
		// The back-home flag is stored before finish(), so it is already saved when this activity
		// closes.
		SharedData.setBackHome(getApplicationContext(), true);
		finish();
	}

	@Override
	public void onResume(){
		super.onResume();

		// When the profile flag is set, it is cleared and the screen closes at once without
		// loading the list.
		if (SharedData.getProfileYet(this) == true) {
			SharedData.setProfileYet(getApplicationContext(), false);
			back();
			return;
		}

		// The list is reloaded on every resume that stays, including the first one after onCreate.
		displayList();
	} //end onResume
	
	//swipe Event
	public void open(int position){
		// Records a swiped-open position once; repeated calls with the same position leave the
		// list unchanged.
		Log.i("open", String.valueOf(position));
		if(!isOpenSwipe(position)){
			swipeOpen.add (position);
		}
	} //end open
	
	//close 
	private void closeSwipe(int position){
		// indexOf returns -1 for an unknown position and remove(-1) throws
		// IndexOutOfBoundsException, so callers check isOpenSwipe() first.
		int pos = swipeOpen.indexOf(position);
		swipeOpen.remove(pos);
	}
	
	//check swipe
	private boolean isOpenSwipe(final int position){
		// indexOf compares boxed Integer values with equals, so matching is by value, not by
		// object identity.
		return swipeOpen.indexOf(position) >= 0 ? true : false; 
	} //end isOpenSwipe
	
	//display
	private void display(JSONObject response){
		// Parses the API response into the two lists; a JSONException stops the parsing where it
		// occurs, and views already updated keep their new state.
		Log.i("onResponse: " , response.toString());
		try {
    		List prefList = new ArrayList();
			List data = new ArrayList();
			
			  // Each entry is a group with a "name" and its own nested "shop_list" of shops.
			  JSONArray prefArray = response.getJSONArray("shop_list");

			  
			  for(int i=0; i<prefArray.length(); i++){
				  JSONObject info = (JSONObject) prefArray.get(i);
				  if(info.getJSONArray("shop_list") instanceof JSONArray){
					    // Each group adds one map to prefList and one shop list to data, so group
					    // i's shops sit at index i of data, as the adapter needs.
					    Map pname = new HashMap();
					    pname.put(PREF_NAME, info.getString("name"));
					    prefList.add(pname);
					    JSONArray shopList = info.getJSONArray("shop_list");
					    List shops = new ArrayList();
					    for(int k=0; k<shopList.length();k++){
							Map shops_info = new HashMap();
							JSONObject shop_info =  (JSONObject) shopList.get(k);
							// All three values are stored as strings, which the child click
							// listener casts back to String.
							shops_info.put(SHOP_NAME,shop_info.get("shop_name").toString());
							shops_info.put(SHOP_ID,shop_info.get("shop_id").toString());
							shops_info.put(TALK_ID,shop_info.get("talk_id").toString());
							shops.add(shops_info);
						}  //end for
					    data.add(shops);
				  }
			  } //end for


			// Group rows bind the group name to prefectureName, and child rows bind the shop name
			// to shopName.
			MyExpandableListAdapter adapter  = new MyExpandableListAdapter(
					getApplicationContext(),
					prefList,
					R.layout.prefecture,
					new String[]{PREF_NAME},
					new int[]{R.id.prefectureName},

					data,
					R.layout.shop_list_by_prefecture,
					new String[]{SHOP_NAME},
					new int[]{R.id.shopName}
			);
		    
			  ExpandableListView exlv = (ExpandableListView) findViewById(R.id.expandableListView1);
			  exlv.setAdapter(adapter);
			 
			  exlv.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, long id) {
						
						final Map child = (Map) parent.getExpandableListAdapter().getChild(groupPosition,childPosition);
						
						// Stores the chosen shop's ids and name for the next screen, then finish()
						// returns there; no Intent is started here.
						SharedData.setTalkId(getApplicationContext(),(String) child.get("talk_id"));
						SharedData.setTalkShopId(getApplicationContext(),(String) child.get("shop_id"));
                        SharedData.setTalkShopName(getApplicationContext(),(String) child.get("shop_name"));
                        finish();
                        
						return false;
					}
				});
			  exlv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
						final Map group = (Map) parent.getExpandableListAdapter().getGroup(groupPosition);
						return false;
					}
			  	});
			  // Size the wrapper to hold ten rows of the list.
			  if(exlv.getAdapter().getCount() > 0){
				  // Measures only the first row with unspecified limits. For example, an 80 px
				  // row, 5 rows in the view and a 2 px divider give 80*10 + 2*(5-1) = 808 px.
				  View listViewItem = exlv.getAdapter().getView(0, null, exlv);
				  listViewItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				  int totalHeight = (listViewItem.getMeasuredHeight()*10) + (exlv.getDividerHeight() * (exlv.getCount()-1));
				  LinearLayout expandableWrapper = (LinearLayout)findViewById(R.id.expandableWrapper);
				  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						  LinearLayout.LayoutParams.MATCH_PARENT, totalHeight);
				  expandableWrapper.setLayoutParams(params);
			  }

			  //一覧リスト
			  ArrayList<TalkHistory> mList = new ArrayList<TalkHistory>();
			  JSONArray recentTalkList = response.getJSONArray("recent_talk_list");

			  // Both branches set the same prompt; an empty recent list only hides the recent-talk
			  // title and its list.
			  if( recentTalkList.length() <= 0){
				  recentTalkTitle.setVisibility(View.GONE);
				  mListView.setVisibility(View.GONE);
				  otherShopTitle.setText("トークを行いたい店舗を選択してください。");
			  }else{
				  recentTalkTitle.setVisibility(View.VISIBLE);
				  mListView.setVisibility(View.VISIBLE);
				  otherShopTitle.setText("トークを行いたい店舗を選択してください。");
			  }
			  
			  for(int i=0; i<recentTalkList.length(); i++){
			    	JSONObject jsonInfo = recentTalkList.getJSONObject(i);
			    	Log.i("get DATA: ", jsonInfo.toString());
			    	TalkHistory talk = new TalkHistory();
			    	talk.setShopName(jsonInfo.get("shop_name").toString());
			    	// Ids and unread counts are parsed from their string form; a non-numeric value
			    	// throws NumberFormatException, which the JSONException handler below does not
			    	// catch.
			    	talk.setShopId(Integer.parseInt(jsonInfo.get("shop_id").toString()));
			    	talk.setTalkId(Integer.parseInt(jsonInfo.get("talk_id").toString()));
			    	talk.setUnreadCount(Integer.parseInt(jsonInfo.get("unread_count").toString()));
			    	mList.add(talk);
			    } //end for
			  
			  
			  // With no recent talks mAdapter is not replaced, but the list is already hidden
			  // above.
			  if(mList.size() > 0 ) {
				  mAdapter = new TalkHistoryListAdapter(this, mList);
				  mListView.setAdapter(mAdapter);
				  // Multiple mode lets several rows stay swiped open at the same time.
				  mAdapter.setMode(Attributes.Mode.Multiple);

				  mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					  @Override
					  public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
						  SwipeLayout swipelayout = (SwipeLayout)view;
						  Log.i("getOpenStatus",swipelayout.getOpenStatus().toString());
						  Log.i("view id",String.valueOf(view.getId()));
						  Log.i("swipeOpen.remove",String.valueOf(swipeOpen.indexOf(view.getId())));
						  // A tap opens the talk only when the row's view id is not recorded in
						  // swipeOpen and the swipe layout is fully closed, so a tap that closes a
						  // swiped row does not also select it.
						  if(swipeOpen.indexOf(view.getId())  < 0 && swipelayout.getOpenStatus() == SwipeLayout.Status.Close){
							  Log.e("ListView","setOnItemClickListener");
							  TalkHistory talk = (TalkHistory) mAdapter.getItem(position);
							  Intent talkTimeline = new Intent(getApplicationContext(),TalkTimelineActivity.class);

							  SharedData.setTalkId(getApplicationContext(), String.valueOf(talk.getTalkId()));
							  SharedData.setTalkShopId(getApplicationContext(),String.valueOf(talk.getShopId()));
							  SharedData.setTalkShopName(getApplicationContext(),String.valueOf(talk.getShopName()));
							  finish();
						  }

						  // Once the tapped row is closed, its view id is removed from swipeOpen
						  // if present, so the next tap on it can select the talk.
						  if(swipelayout.getOpenStatus() == SwipeLayout.Status.Close){
							  if(isOpenSwipe(view.getId())){ closeSwipe(view.getId()); }
						  }

						  
					  }
				  });
				  mListView.setOnTouchListener(new View.OnTouchListener(){

					  @Override
					  public boolean onTouch(View v, MotionEvent e) {
						   Log.e("ListView", "setOnTouchListener");

						  // Returning false passes every touch on to the list, so item clicks and
						  // swipes still work.
						  return false;
					  }
					  
				  });
			  }
			  

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("onResponse: ",e.getMessage());
		}
		
		
	} //end display 
	
	//display ready
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, when the layout already has its measured size, and keeps the
		// x value of the root talk layout's size.
		LinearLayout _nowview = (LinearLayout) findViewById(R.id.talk);
		Point pt = DisplaySizeCheck.getViewSize(_nowview);
		displayWidth = pt.x;
		Log.i("displayWidth 1",String.valueOf(displayWidth));
	}
} //end class
