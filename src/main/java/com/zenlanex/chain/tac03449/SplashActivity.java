/*
 * Shows the splash layout while UserRegistApi runs. This activity is passed as the
 * SplashInterface, so onFinishConnect is the step that moves on.
 */
package com.zenlanex.chain.tac03449;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenlanex.chain.tac03449.api.UserRegistApi;
import com.zenlanex.chain.tac03449.common.SplashInterface;

/**
 * 起動画面<br><br>
 * ユーザ登録(UserRegistApi)が終わったらトップメニューを開きます。
 */
public class SplashActivity extends Activity implements SplashInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// ユーザ登録
		new UserRegistApi(this, null, getString(R.string.shop_main_id), this).load();
	}

	@Override
	public void onFinishConnect() {
		// トップメニューへ
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
		// finish removes the splash screen, so Back from the menu does not return to it.
		finish();
	}
}
