/*
 * Lets the user pick favorite shops for one state, given in the "PARAM_STATE" argument.
 * onActivityCreated starts FavoriteShopSetupAPI with this fragment and that state.
 * setStateHallList builds a checkbox list from the shop list it receives and then starts
 * FavoriteShopSearchAPI. setHallList stores the existing favorites and ends the progress display.
 * getSid joins the checked rows with stored favorites from other states into one comma-separated
 * ID string, so it needs both listView and favoList to be set first.
 */
package com.zenlanex.chain.tac03449.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.zenlanex.chain.tac03449.AbstractFragment;
import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.actionbarcompat.ActionBarActivity;
import com.zenlanex.chain.tac03449.adapter.CommonAdapter;
import com.zenlanex.chain.tac03449.api.FavoriteShopSearchAPI;
import com.zenlanex.chain.tac03449.api.FavoriteShopSetupAPI;
import com.zenlanex.chain.tac03449.model.ShopModel;

import java.util.List;

/** 
 * お気に入り設定画面フラグメント
 */
public class FavoriteShopSetupFragment extends AbstractFragment implements StateShopList,ShopList
{
	/** 画面のルートビュー */
    private ScrollView parent = null;
    
	/** お気に入りにリストを格納するリストビュー */
	private ListView listView = null;
	/** お気に入りリスト */
	private List<ShopModel> favoList = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The same argument is read again in getSid to decide which stored favorites the
		// checkboxes replace.
		String state = getArguments().getString("PARAM_STATE");
		// 飲食店データを取得、設定します。
		new FavoriteShopSetupAPI(this, state).load();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The cast needs the host activity to be an ActionBarActivity, or onResume throws
		// ClassCastException.
		ActionBarActivity activity = (ActionBarActivity) getActivity();
		// showMenu keeps the title of the custom title view, so the title is put there first.
		activity.getActionBarHelper().setActionBarTitle(activity.getTitle().toString());
		// In the compat action bar the OK item is shown and the invisible item is hidden while
		// this screen is in front.
		activity.getActionBarHelper().showMenu(R.id.actionbar_compat_item_ok, true);
		activity.getActionBarHelper().showMenu(R.id.actionbar_compat_item_invisible, false);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// 「完了」ボタンと「未表示」ボタンを非表示にします。
		MenuItem item = menu.findItem(R.id.menu_ok);
		// findItem returns null when the inflated menu has no such item, and setVisible would then
		// throw.
		item.setVisible(false);
		
		item = menu.findItem(R.id.menu_invisible);
		item.setVisible(false);
	}
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container)
	{
		// 画面の読み込み
		parent = (ScrollView)inflater.inflate(R.layout.favorite_hall_setup, container, false);
		
		// The help button pushes FavoriteDescriptionFragment onto the fragment stack, so back
		// returns here.
		Button btn = (Button) parent.findViewById(R.id.help_favo_hall_button);
		// Listener処理の登録
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// 説明フラグメントを作成
				FavoriteDescriptionFragment f = new FavoriteDescriptionFragment();
				addFragmentToStack(f);
			}
		});
		
		return parent;
	}

	@Override
	public void setStateHallList(List<ShopModel> list)
	{
		// 飲食店リストを表示します。
		setListView(list, R.id.hall_list);
		// お気に入り飲食店リストを取得⇨セットします。
		new FavoriteShopSearchAPI(this).load();
	}
	
	/**
	 * リストビューの情報をセットするメソッド
	 * @param disp		表示する飲食店リスト <br>
	 * @param id		リストビューを追加するレイアウトのID
	 */
	private void setListView(List<ShopModel> disp, int id)
	{
		// リストに適応するアダプタを生成
		CommonAdapter adapter = 
				new CommonAdapter(getActivity(), R.layout.check_item);
		// Rows use check_item, which must contain R.id.checkBox for the click handler and getSid.
		adapter.setData(disp);
		ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.list_divider));
		// 更新
		listView = new ListView(getActivity().getApplicationContext());
		listView.setAdapter(adapter);
		listView.setDivider(cd);
		// The divider is one pixel high in the list_divider color.
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long rowId)
			{
				CheckBox ch = (CheckBox) v.findViewById(R.id.checkBox);
				// A tap anywhere on the row toggles its checkbox, so the whole row acts as the tap
				// target.
				ch.setChecked(!ch.isChecked());
			}
		});
		((LinearLayout)parent.findViewById(id)).addView(listView);
		
		// 高さの調節
		setHeight(listView);
	}
	
	/**
	 * お気に入りに登録するリストを作成、返すメソッド
	 * @return		お気に入り店舗のIDリスト
	 */
	public String getSid()
	{
		StringBuilder str = new StringBuilder();
		// リストをチェックし、選択されている飲食店をお気に入りに登録
		CommonAdapter adapter = (CommonAdapter)listView.getAdapter();
		// Child view i is matched with adapter item i. Example: if the rows at 0 and 2 are checked
		// with IDs 5 and 9, the string becomes "5,9," with a trailing comma.
		for(int i = 0; i < listView.getChildCount(); i++)
		{
			View row = listView.getChildAt(i);
			CheckBox ch = (CheckBox) row.findViewById(R.id.checkBox);
			// 選択されていれば、お気に入りリストに登録
			if(ch.isChecked()){
				ShopModel hall =(ShopModel) adapter.getItem(i);
				str.append(hall.getId());
				str.append(",");
			}
		}
		
		// Stored favorites of this state are skipped below, since the checkboxes decide them;
		// favoList must already be set by setHallList, or the loop throws NullPointerException.
		String state = getArguments().getString("PARAM_STATE");
		// 既存のお気に入りをリストに追加します。
		for(ShopModel favo : favoList)
		{
			// Example: with state "A", a stored favorite in "A" is dropped and one in "B" with ID
			// 12 is appended as "12,".
			if(favo.getState().equals(state))continue;
			str.append(favo.getId());
			str.append(",");
			
		}
		
		return str.toString();
	}

	/**
	 * お気に入りリストが取得された後に呼び出されるメソッド
	 */
	@Override
	public void setHallList(List<ShopModel> list) {
		// Progress ends only here, after both API loads, because this search is started last, from
		// setStateHallList.
		favoList = list;
		// プログレス表示を終了
        finishProgress();
	}
}
