/*
 * Base for the app's screen fragments. onCreateView turns on the options menu, shows the progress
 * dialog and only then asks the subclass for its view through createView. The dialog is built once
 * per fragment and reused, so startProgress and finishProgress may be called any number of times
 * in any order. setHeight sizes a ListView to all its rows, and addFragmentToStack swaps the
 * fragment shown in the activity's root content area.
 */
package com.zenlanex.chain.tac03449;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zenlanex.chain.tac03449.item.ProgressDialogEx;

/**
 * 画面フラグメントの基底クラス<br><br>
 * 画面の生成時にプログレスを表示し、各画面がデータを表示した時点で{@link #finishProgress()}で閉じます。
 */
public abstract class AbstractFragment extends Fragment {
	/** プログレス表示 */
	private ProgressDialogEx loading = null;

	/**
	 * 画面のビューを作成して返します。onActivityCreatedより前に呼ばれます。
	 */
	public abstract View createView(LayoutInflater inflater, ViewGroup container);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Screens may add their own action bar items.
		setHasOptionsMenu(true);
		// Started before the subclass builds its view, so the dialog is already up while
		// createView and any loading it starts are running.
		startProgress();
		return createView(inflater, container);
	}

	/**
	 * プログレス表示開始。表示中なら何もしません。
	 */
	public void startProgress() {
		// Built on first use and kept; it is not cancelable, so Back cannot close it while data
		// loads.
		if (loading == null) {
			loading = new ProgressDialogEx(getActivity());
			loading.setCancelable(false);
		}
		if (!loading.isShowing()) {
			loading.show();
		}
	}

	/**
	 * プログレス表示終了。表示していなければ何もしません。
	 */
	public void finishProgress() {
		// Null when startProgress never ran, in which case this does nothing.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	/**
	 * ScrollView内のListViewが全行を表示するように、行の高さの合計を設定します。
	 */
	public void setHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// Starts from the list's vertical padding; each row's measured height is added to it
		// below.
		int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A fresh view for each row, never recycled, so every row is inflated just to be
			// measured.
			View item = adapter.getView(i, null, listView);
			// Rows need layout params to be measured; 0 specs give each row its natural height.
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		// The list must already have layout params, which is the case once it sits in a layout.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider between each pair of rows: e.g. 3 rows of 40px, no padding and a 1px divider
		// give 120 + 1 * 2 = 122.
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * 画面を切り替え、戻るキーで元の画面に戻れるようにバックスタックに積みます。
	 */
	public void addFragmentToStack(Fragment fragment) {
		// Whatever sits in the activity's root content view is replaced; addToBackStack(null) lets
		// Back restore the previous fragment, and commit schedules the change rather than running
		// it at once.
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, fragment).addToBackStack(null).commit();
	}
}
