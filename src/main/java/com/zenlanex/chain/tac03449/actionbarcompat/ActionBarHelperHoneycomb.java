package com.zenlanex.chain.tac03449.actionbarcompat;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenlanex.chain.tac03449.R;

/**
 * An extension of {@link ActionBarHelper} that provides Honeycomb-specific functionality for Activities. This version,
 * unlike the version in the base class it extends, uses the native Honeycomb {@link ActionBar}.
 */
public class ActionBarHelperHoneycomb extends ActionBarHelper {
	private Menu mOptionsMenu;
	/**
	 * A reference to the ActionBar "indeterminate progress" view. This will be present in the action bar menu as long
	 * as {@link ActionBarHelper#setRefreshActionItemState(boolean)} has been called with <code>true</code>.
	 */
	private View mRefreshIndeterminateProgressView = null;

	protected ActionBarHelperHoneycomb(Activity activity) {
		super(activity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mOptionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void setRefreshActionItemState(boolean refreshing) {
		// The menu is only known after onCreateOptionsMenu, so earlier calls are ignored.
		if (mOptionsMenu == null) {
			return;
		}

		final MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
		if (refreshItem != null) {
			if (refreshing) {
				// Inflated once and reused for later refresh calls.
				if (mRefreshIndeterminateProgressView == null) {
					LayoutInflater inflater = (LayoutInflater) getActionBarThemedContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					mRefreshIndeterminateProgressView = inflater.inflate(R.layout.actionbar_indeterminate_progress,
							null);
				}

				refreshItem.setActionView(mRefreshIndeterminateProgressView);
			}
			else {
				// Clearing the action view restores the item's normal icon.
				refreshItem.setActionView(null);
			}
		}
	}

	protected Context getActionBarThemedContext() {
		return mActivity;
	}

	@Override
	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		mActivity.getActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	@Override
	public void setCustomView(View customView) {
		mActivity.getActionBar().setCustomView(customView);

	}

	@Override
	public void setDisplayCustomView(boolean isEnable) {
		ActionBar actionBar = mActivity.getActionBar();
		// The mask limits the change to the custom-view bit, which is set or cleared as asked.
		actionBar.setDisplayOptions(isEnable ? ActionBar.DISPLAY_SHOW_CUSTOM : 0,
				ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	@Override
	public void showMenu(int nextId, boolean targetFlag) {
		// Only the OK item id has an effect. Other ids are ignored.
		if (R.id.actionbar_compat_item_ok == nextId) {
			ActionBar actionBar = mActivity.getActionBar();
			actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM,
					ActionBar.DISPLAY_SHOW_CUSTOM);
			View view = actionBar.getCustomView();

			if (targetFlag) {
				// switch to the button layout, keeping the current title
				TextView titleTextView = (TextView) view.findViewById(R.id.title_textView);
				String title = (String) titleTextView.getText();
				// The title is read before replacing the layout, because the new custom view is
				// inflated fresh and starts without it.
				actionBar.setCustomView(R.layout.actionbar_btn);
				view = actionBar.getCustomView();
				titleTextView = (TextView) view.findViewById(R.id.title_textView);
				titleTextView.setText(title);
				titleTextView.setTextColor(Color.BLACK);
			}
			else {
				// hide the OK image button
				ImageButton btn = (ImageButton) view.findViewById(R.id.menu_ok);
				// The current custom layout may not contain the OK button.
				if (btn != null) {
					btn.setVisibility(View.GONE);
				}
			}

		}
	}

	@Override
	public void setActionBarTitle(String title) {
		ActionBar actionBar = mActivity.getActionBar();
		actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);
		// application title setup
		View view = actionBar.getCustomView();
		// The current custom view is reused only when its root id matches the title layout. Any
		// other custom view is replaced.
		if (null == view || view.getId() != R.id.actionbar_title_Layout) {
			actionBar.setCustomView(R.layout.actionbar_title);
			view = actionBar.getCustomView();
		}
		TextView titleTextView = (TextView) view.findViewById(R.id.title_textView);
		titleTextView.setText(title);
	}

	@Override
	public void setActionBarCalendarSum(String price) {
		ActionBar actionBar = mActivity.getActionBar();
		actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);
		// CalendarSum setup
		View view = actionBar.getCustomView();
		// Same rule as the title: a custom view with another root id is replaced by the sum
		// layout.
		if (null == view || view.getId() != R.id.actionbar_calendar_sum_Layout) {
			actionBar.setCustomView(R.layout.actionbar_calendar_sum);
			view = actionBar.getCustomView();
		}
		TextView sumTextView = (TextView) view.findViewById(R.id.payment_textView);
		sumTextView.setText(price);
	}

	@Override
	public void hideActionBar() {
		ActionBar actionBar = mActivity.getActionBar();
		actionBar.hide();
	}
}
