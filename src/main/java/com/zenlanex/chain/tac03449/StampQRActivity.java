/*
 * Runs an embedded ZXing barcode scanner for stamp QR codes, with a button that switches to typed
 * codes in StampCodeAuthActivity. The CaptureManager built in onCreate needs the activity's
 * lifecycle calls, which onResume, onPause, onDestroy and onSaveInstanceState forward. Leaving
 * goes through back(), which reads SharedData flags set by the stamp screens to choose between
 * opening MainActivity and just finishing. onRestart closes this screen when one of those flags
 * shows a stamp outcome or a code error.
 */
package com.zenlanex.chain.tac03449;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.zenlanex.chain.tac03449.actionbarcompat.ActionBarActivity;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class StampQRActivity extends ActionBarActivity
{
	private DecoratedBarcodeView barcodeScannerView;
	private CaptureManager capture;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setLogo(R.drawable.arrow_header);
		}

		setTitle(R.string.stamp_qrcode);
		setContentView(R.layout.stamp_get_qr);

		barcodeScannerView = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
		
		capture = new CaptureManager(this, barcodeScannerView);
		// The manager reads its settings from the launching intent and any saved state, then
		// decode() starts scanning.
		capture.initializeFromIntent(getIntent(), savedInstanceState);
		capture.decode();

		// A missing camera permission is only reported in a toast; the scanner setup above has
		// already run.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, "QRコードの読み取りは、" + getString(R.string.app_name) + "に写真の撮影を許可する必要があります。",  Toast.LENGTH_LONG).show();
		}

		Button btn_close = (Button)findViewById(R.id.btn_stamp_bluetooth_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		Button btn_code_jump =(Button) findViewById(R.id.btn_stamp_code_jump);
		
		btn_code_jump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 画面遷移（スタンプコード）
				Intent intent = new Intent(getApplicationContext(), StampCodeAuthActivity.class);
				// Fills the shopId extra that StampCodeAuthActivity reads in onCreate, using the
				// shop_main_id resource.
				intent.putExtra("shopId", getApplicationContext().getString(R.string.shop_main_id));
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarded so the capture manager follows the activity lifecycle; the same holds for
		// onPause, onDestroy and onSaveInstanceState.
		capture.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		capture.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		capture.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		capture.onSaveInstanceState(outState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}
	/**
	 * 画面終了
	 * @param view
	 */
	public void finish(View view) {
		// Takes a View so it fits a click-handler signature; it only closes the screen.
		finish();
	}


	// カスタムメニュー
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		getMenuInflater().inflate(R.menu.common_menu, menu);
		return super.onCreateOptionsMenu(new Hamburger(this,menu).cook());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike StampCodeAuthActivity, back() runs without consuming the key, and the event still
		// goes to the scanner view and then to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	/**
	 * After a stamp outcome MainActivity is brought up and this screen stays. Otherwise a set
	 * backTop flag is cleared and the screen just finishes; without that flag MainActivity is
	 * started in a new task with ACTION_STAMP before finishing.
	 */
	private void back() {
		if (SharedData.isStampGet(this) || SharedData.isStampDelete(this)) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("ACTION", "ACTION_STAMP");
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else {

			if(SharedData.getBackTop(getApplicationContext())) {
				SharedData.setBackTop(getApplicationContext(), false);
				finish();
			} else{
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				intent.putExtra("ACTION", "ACTION_STAMP");
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			back();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Same icon swap as in StampCodeAuthActivity; a view described by the hamburger string
		// must exist.
		String text = getString(R.string.hamburger);
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		ArrayList<View> result = new ArrayList<View>();
		rootView.findViewsWithText(result, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

		ImageButton button = (ImageButton) result.get(0);
		button.setImageDrawable(getResources().getDrawable(R.drawable.batsu));

		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		String text = getString(R.string.hamburger);
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		ArrayList<View> result = new ArrayList<View>();
		rootView.findViewsWithText(result, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

		ImageButton button = (ImageButton) result.get(0);
		button.setImageDrawable(getResources().getDrawable(R.drawable.hamburger));

		super.onPanelClosed(featureId, menu);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Coming back after the code screen granted, cancelled or got a 403 closes this screen
		// too; only the code-error flag is cleared here, and the stamp flags stay set.
		if (SharedData.isStampGet(this) || SharedData.isStampDelete(this) || SharedData.isStampCodeErr(this)) {
			SharedData.setStampCodeErr(this, false);
			finish();
		}
	}

	public void onClose() {
		// Used by the StampNgFragment close button; the end flag is set before leaving.
		SharedData.setEndFlg(this, true);
		back();
	}
}
