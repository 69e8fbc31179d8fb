/*
 * Defines the action bar operations the screens call: title, custom view, refresh indicator, menu
 * items and hiding. The factory always returns ActionBarHelperHoneycomb, and subclasses carry out
 * these operations against mActivity. The base onCreateOptionsMenu returns true unless a subclass
 * overrides it.
 */
package com.zenlanex.chain.tac03449.actionbarcompat;

import android.app.Activity;
import android.view.Menu;
import android.view.View;

/**
 * Action bar operations shared by the screens. {@link ActionBarActivity} owns one, created by
 * {@link #createInstance(Activity)} for the platform action bar.
 */
public abstract class ActionBarHelper {
	/**
	 * The activity whose action bar is changed; it is set once in the constructor.
	 */
	protected final Activity mActivity;

	/**
	 * Returns the helper for the platform action bar ({@link ActionBarHelperHoneycomb}).
	 */
	public static ActionBarHelper createInstance(Activity activity) {
		// There is no version check here, so every screen gets this subclass.
		return new ActionBarHelperHoneycomb(activity);
	}

	protected ActionBarHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Called from the activity's onCreateOptionsMenu; true lets the menu show.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Shows or hides the indeterminate progress in place of the refresh item.
	 */
	public abstract void setRefreshActionItemState(boolean refreshing);

	public abstract void setDisplayHomeAsUpEnabled(boolean showHomeAsUp);

	public abstract void setCustomView(View customView);

	public abstract void setDisplayCustomView(boolean isEnable);

	public abstract void showMenu(int nextId, boolean targetFlag);

	public abstract void setActionBarTitle(String title);

	public abstract void setActionBarCalendarSum(String price);

	public abstract void hideActionBar();
}
