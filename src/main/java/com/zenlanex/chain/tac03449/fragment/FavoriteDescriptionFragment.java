/*
 * Shows a fixed, scrollable explanation of favorite settings that FavoriteShopSetupFragment pushes
 * onto the stack; it loads nothing, so it ends the progress display once the activity is created.
 */
package com.zenlanex.chain.tac03449.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.zenlanex.chain.tac03449.AbstractFragment;
import com.zenlanex.chain.tac03449.R;

/** 
 * お気に入り設定について説明するフラグメント<br><br>
 * {@link FavoriteShopSetupFragment}から表示されます。
 */
public class FavoriteDescriptionFragment extends AbstractFragment
{
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// 通信処理がないのでプログレス表示なし。
		finishProgress();
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container)
	{
		// 説明テキストのスクロールビューをセットし、返します。
		View v = inflater.inflate(R.layout.favorite_description, container, false);
		// The cast needs the root of favorite_description to be a ScrollView; any other root
		// throws ClassCastException.
		return (ScrollView)v;
	}

}
