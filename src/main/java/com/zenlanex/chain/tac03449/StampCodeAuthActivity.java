/*
 * Lets a user type a stamp code, optionally led by "-" to take stamps back instead of granting
 * them, checks it locally and submits it through StampAuthApi with the shop id from the launching
 * intent. The send click parses the code and asks for confirmation when it covers two or more
 * stamps. It then disables the send button until result or apiFail restores it. isDelMode and
 * delCount are set by the click and read by result, which records the outcome in SharedData and
 * leaves through back(). Error dialogs use StampNgFragment, whose close button calls onClose.
 */
package com.zenlanex.chain.tac03449;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenlanex.chain.tac03449.actionbarcompat.ActionBarActivity;
import com.zenlanex.chain.tac03449.api.StampAuthApi;
import com.zenlanex.chain.tac03449.common.SharedData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StampCodeAuthActivity extends ActionBarActivity
{
	/**
	 * Kept so the anonymous dialog listener, where this would be the listener, can hand the
	 * activity to StampAuthApi.
	 */
	private StampCodeAuthActivity self = this;
	private EditText editText = null;
	private ImageView minus_button = null;

	/**
	 * Created once in onCreate and shared by every request this screen sends.
	 */
	private RequestQueue rq = null;

	private Button sendBtn = null;
	/**
	 * Checked first in the send click; while true a click does nothing.
	 */
	private boolean isToast = false;
	private String shopId = null;
	private String seq = null;

	// 削除モードか判断用のフラグ
	private boolean isDelMode = false;

	/**
	 * Number of stamps to cancel, taken from the code's prefix in delete mode and shown by result
	 * in its success toast.
	 */
	private int delCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stamp_get_code);

		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setLogo(R.drawable.arrow_header);
		}
		setTitle(R.string.stamp_code);


		if (rq == null){
			rq = Volley.newRequestQueue(this);
		}

		Intent intent = getIntent();
		// Expects the launching intent to carry a shopId extra, as StampQRActivity supplies; it
		// goes into every StampAuthApi request.
		shopId = intent.getExtras().getString("shopId");

		sendBtn = (Button) findViewById(R.id.btn_auth_stamp_code);
		sendBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isToast) {
					return;
				}
				// Surrounding spaces are dropped before all checks, and only trimmed text is ever
				// sent.
				String codeStr = editText.getText().toString().trim();

				// 空の場合
				if (TextUtils.isEmpty(codeStr)) {
					String message = getString(R.string.msg_auth_code_empty);
					Toast.makeText(getApplicationContext(),
							message, Toast.LENGTH_SHORT).show();
					return;
				}

				// 先頭の「-」を取り除く
				isDelMode = false;
				String authCode = null;
				// codeStr is non-empty here, so taking its first character cannot fail.
				String first = codeStr.substring(0, 1);
				if (first.equals("-")) {
					isDelMode = true;
					// replaceFirst removes only the first "-", which is the leading one, so
					// "-31234" becomes "31234" and any later dashes stay.
					Pattern regex = Pattern.compile("-");
					Matcher m = regex.matcher(codeStr);
					authCode = m.replaceFirst("");
				} else {
					authCode = codeStr;
				}

				// 枚数
				String kaisu = null;
				// The last four digits are the code proper and anything before them is the stamp
				// count: "31234" leaves "3", while "1234" leaves "" and counts as 1. Input not
				// ending in four digits stays whole, so "123" parses to 123 and is then refused by
				// the length check.
				Pattern regex = Pattern.compile("\\d{4}$");
				Matcher m = regex.matcher(authCode);
				kaisu = m.replaceFirst("");
				if (kaisu.equals("")) {
					kaisu = "1";
				}

				try {
					// Parsing runs before the length check, so input whose prefix is not a number
					// (e.g. "ab1") ends in the catch, which shows the invalid-code message.
					int snum = Integer.parseInt(kaisu);

					// 指定桁より少ない場合
					if(authCode.length() < 4) {
						// Length counts the code without its leading "-", so "-123" is too short.
						String message = getString(R.string.msg_auth_code_valid);
						final Bundle args = new Bundle();
						args.putString("message", message);
						
						final DialogFragment ndf = new StampNgFragment();
						final FragmentManager manager = getSupportFragmentManager();
						
						ndf.setArguments(args);
						ndf.show(manager, "");
					} else if(snum >= 2) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(StampCodeAuthActivity.this);
						alertDialog.setTitle("スタンプ枚数確認");
						if(isDelMode) {
							alertDialog.setMessage("スタンプを" + snum + "枚取り消します。よろしいですか？");
							// Set before the user answers; if the dialog is cancelled nothing is
							// sent.
							delCount = snum;
						} else {
							alertDialog.setMessage("スタンプを" + snum + "枚付与します。よろしいですか？");
						}

						// The positive slot is labelled キャンセル and only closes the dialog, while
						// the negative slot is labelled OK and sends.
						alertDialog.setPositiveButton("キャンセル",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});

						alertDialog.setNegativeButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										StampAuthApi request = new StampAuthApi(self, rq, shopId);
										request.load(Uri.encode(codeStr));
										// Disabling and greying the button blocks a second
										// submission while the request runs; result and apiFail
										// re-enable it.
										sendBtn.setEnabled(false);
										sendBtn.setBackgroundResource(R.drawable.stamp_code_auth_button);
										sendBtn.setTextColor(Color.parseColor("#000000"));
									}
								});

						alertDialog.setCancelable(true);
						alertDialog.create().show();

					} else {
						// Counts of 0 or 1 go out at once; delete mode puts back the "-" removed
						// above, so "-1234" is sent as "-1234".
						if (isDelMode) {
							authCode = "-" + authCode;
							delCount = snum;
						}
						StampAuthApi request = new StampAuthApi(self, rq, shopId);
						request.load(Uri.encode(authCode));
						// Same lock as the confirmed path above.
						sendBtn.setEnabled(false);
						sendBtn.setBackgroundResource(R.drawable.stamp_code_auth_button);
						sendBtn.setTextColor(Color.parseColor("#000000"));
					}
				} catch (Exception e) {
					// Any exception from the try block, not only a parse error, ends with the
					// invalid-code toast.
					Log.e("code Stamp", "parse faild" + e.toString());
					Toast.makeText(getApplicationContext(),
							getString(R.string.msg_auth_code_valid), Toast.LENGTH_SHORT).show();
				}
			}
		});

		editText = (EditText) findViewById(R.id.codeEditText);
		minus_button = (ImageView) findViewById(R.id.minusButton);
		// None of the overrides call super, so the parent watcher's number formatting never runs
		// and only the button styling is used.
		editText.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
			public void afterTextChanged (Editable s) {
			}
			public void beforeTextChanged (CharSequence s,
										   int start,
										   int count,
										   int after) {
			}
			public void onTextChanged(CharSequence s,
									  int start,
									  int before,
									  int count) {
				Log.i("debug!!!", "code: " + s);
				// Green with white text marks a sendable field; the grey style is the same one set
				// while a request is pending.
				if (s.length() > 0) {
					sendBtn.setBackgroundResource(R.drawable.green_button);
					sendBtn.setTextColor(Color.parseColor("#ffffff"));
				} else {
					sendBtn.setBackgroundResource(R.drawable.stamp_code_auth_button);
					sendBtn.setTextColor(Color.parseColor("#000000"));
				}
			}
		});

		minus_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the leading "-" that puts the code in delete mode, recolouring this
				// button to show the mode.
				String newText = "";
				editText.requestFocus();
				String codeStr = editText.getText().toString();
				// On an empty field the "-" is typed in and the soft keyboard is forced open so
				// digits can follow.
				if (codeStr.equals("")) {
					newText = "-";
					editText.setText(newText);
					editText.requestFocus();
					InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
					minus_button.setBackgroundResource(R.drawable.minus_button_active);
				} else {

					String first = codeStr.substring(0, 1);
					if(!first.equals("-")) {
						// The pattern "^" matches the empty start of the text, so replaceFirst
						// inserts "-" in front: "1234" becomes "-1234".
						Pattern regex = Pattern.compile("^");
						Matcher m = regex.matcher(codeStr);
						newText = m.replaceFirst("-");
						editText.setText(newText);
						minus_button.setBackgroundResource(R.drawable.minus_button_active);
					} else {
						Pattern regex = Pattern.compile("^-");
						Matcher m = regex.matcher(codeStr);
						newText = m.replaceFirst("");
						editText.setText(newText);
						minus_button.setBackgroundResource(R.drawable.minus_button);
					}
				}
				// The cursor is moved to the end of the new text so typing continues after it.
				newText = editText.getText().toString();
				editText.setSelection(newText.length());
			}
		});

		findViewById(R.id.btn_stamp_bluetooth_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				back();
			}
		});
	}

	/**
	 * Shows a communication failure message and returns the send button to its enabled green state
	 * so the code can be resent.
	 */
	public void apiFail() {
		final Bundle args = new Bundle();
		String message = "通信に失敗しました。再度画面を開き直してください。";
		args.putString("message",  message);

		final DialogFragment ndf = new StampNgFragment();
		final FragmentManager manager = getSupportFragmentManager();

		ndf.setArguments(args);
		ndf.show(manager, "");
		sendBtn.setEnabled(true);
		sendBtn.setBackgroundResource(R.drawable.green_button);
		sendBtn.setTextColor(Color.parseColor("#ffffff"));
	}

	/**
	 * On "000" the outcome is stored in SharedData, setting the stamp flags that back() checks,
	 * and the screen leaves. Other codes show their message in a StampNgFragment and re-enable
	 * sending, except 403, which flags a code error, toasts and leaves at once.
	 */
	public void result(String resultCode, Integer total, Integer remain, Boolean compFlg) {
		if ("000".equals(resultCode)) {
			if (isDelMode) {
				// delCount is the count parsed from the typed code, not a value from the reply.
				Toast.makeText(this, "スタンプを" + delCount + "個取り消しました。", Toast.LENGTH_LONG).show();
				SharedData.setStampDelete(this, true);
				SharedData.setStamped(this, true);
				back();
			} else {
				SharedData.setStamped(this, true);
				SharedData.setStampTotal(this, total);
				SharedData.setStampRemain(this, remain);
				Log.i("tet", compFlg.toString());
				SharedData.setStampCompFlg(this, compFlg);
				SharedData.setStampGet(this, true);
				back();
			}
		} else {
			String message = null;
			if ("401".equals(resultCode)) {
				message = getString(R.string.msg_auth_code_valid);
			} else if ("403".equals(resultCode)) {
 				message = getString(R.string.msg_error_stamp_not_double);
				// StampQRActivity.onRestart reads this flag, clears it and closes that screen as
				// well.
				SharedData.setStampCodeErr(getApplicationContext(), true);
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
				back();
				return;
			} else if ("402".equals(resultCode)) {
				message = getString(R.string.msg_error_auth_zero);
			} else if ("501".equals(resultCode)) {
				message = getString(R.string.msg_auth_code_end);
			} else if ("601".equals(resultCode)) {
				message = getString(R.string.msg_error_auth_lock);
			}
			final Bundle args = new Bundle();
			args.putString("message", message);

			final DialogFragment ndf = new StampNgFragment();
			final FragmentManager manager = getSupportFragmentManager();

			ndf.setArguments(args);
			ndf.show(manager, "");
			sendBtn.setEnabled(true);
			sendBtn.setBackgroundResource(R.drawable.green_button);
			sendBtn.setTextColor(Color.parseColor("#ffffff"));
		}
	}

	// カスタムメニュー
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reflection clears ViewConfiguration's private sHasPermanentMenuKey so the overflow menu
		// shows in the action bar even on devices with a hardware menu key; any failure is printed
		// and the menu still inflates.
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
		// Back is consumed so it always goes through back() rather than the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * After a stamp was granted or cancelled, MainActivity is brought up with ACTION_STAMP and
	 * this activity is not finished; otherwise it just finishes.
	 */
	private void back() {
		if (SharedData.isStampGet(this) || SharedData.isStampDelete(this)) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("ACTION", "ACTION_STAMP");
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else {
			finish();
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
		// Finds the menu button by its content description, the hamburger string, and shows the
		// batsu icon while the menu is open; at least one view must match or get(0) throws.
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
		// Restores the hamburger icon when the panel closes, mirroring onMenuOpened.
		String text = getString(R.string.hamburger);
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		ArrayList<View> result = new ArrayList<View>();
		rootView.findViewsWithText(result, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

		ImageButton button = (ImageButton) result.get(0);
		button.setImageDrawable(getResources().getDrawable(R.drawable.hamburger));

		super.onPanelClosed(featureId, menu);
	}

	/**
	 * Called by the StampNgFragment close button; the end flag is set in SharedData before
	 * leaving.
	 */
	public void onClose() {
		SharedData.setEndFlg(this, true);
		back();
	}
}
