/*
 * Base activity that creates one ActionBarHelper per screen and lets it take part in options-menu
 * creation alongside the framework.
 */
package com.zenlanex.chain.tac03449.actionbarcompat;

import android.view.Menu;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the screens that use the platform action bar through an {@link ActionBarHelper}.
 */
public abstract class ActionBarActivity extends FragmentActivity {
	// Created with the activity, so fragments can reach it from their own onCreate.
	final ActionBarHelper mActionBarHelper = ActionBarHelper.createInstance(this);

	public ActionBarHelper getActionBarHelper() {
		return mActionBarHelper;
	}

	/**
	 * The helper keeps the menu for its later item changes.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean retValue = mActionBarHelper.onCreateOptionsMenu(menu);
		// The helper runs first, and the non-short-circuit | combines both results, so the menu
		// shows if either call returns true.
		return super.onCreateOptionsMenu(menu) | retValue;
	}
}
