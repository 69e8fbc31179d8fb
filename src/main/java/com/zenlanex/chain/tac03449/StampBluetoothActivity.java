/*
 * Runs a stamp screen that, once location permission is granted and Bluetooth is on, binds the
 * application's AltBeacon manager, ranges iBeacons and sends the ids of a lone beacon whose UUID
 * matches the intent's "uuid" extra to StampAuthApi. The API answers through result or apiFail. A
 * success code stores the stamp counts in SharedData and leaves through back, which opens
 * MainActivity when a stamp was gained or deleted. isAuthing is shared by the ranging callback,
 * onResume and result so that only one request is sent. back and onPause unbind the manager.
 */
package com.zenlanex.chain.tac03449;

import android.Manifest;
import android.app.ActionBar;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.RequestQueue;
import com.zenlanex.chain.tac03449.actionbarcompat.ActionBarActivity;
import com.zenlanex.chain.tac03449.api.StampAuthApi;
import com.zenlanex.chain.tac03449.common.SharedData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class StampBluetoothActivity extends ActionBarActivity implements  BeaconConsumer {

  /**
   * Set while a wrapped error toast is on screen, so that repeated failures do not stack toasts;
   * the wrapper clears it when it detaches.
   */
  private boolean isToast = false;
  /**
   * Becomes true as soon as a matching beacon triggers authStamp. It stops later ranging callbacks
   * and keeps onResume from binding again; only a 401 result clears it.
   */
  private boolean isAuthing = false;
  private RequestQueue rq = null;
  private String shopId = null;

  private BeaconManager beaconManager;
  /**
   * AltBeacon layout: bytes 2-3 must match, bytes 4-19 become id1 (the UUID), 20-21 id2 (major),
   * 22-23 id3 (minor) and byte 24 is the power field; getId1/2/3 in the notifier read these.
   */
  private String IBEACON_FORMAT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
  /**
   * Expected UUID, compared case-insensitively with each ranged beacon's id1.
   */
  public String validUUID;
  public String validMajorId;
  public String validMinorId;

  @Override
  public void onBeaconServiceConnect() {

    // The manager is shared by the application: the notifiers of screens opened before go, or
    // they would stamp again for their finished screens.
    beaconManager.removeAllRangeNotifiers();
    // Acts only when exactly one beacon is in range. Two or more beacons give a toast asking the
    // user to tell staff, and an empty collection does nothing.
    beaconManager.addRangeNotifier(new RangeNotifier() {
      private String uuid;
      private String majorId;
      private String minorId;
      @Override
      public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
        if (collection.size() == 1) {
          Iterator<Beacon> iterator = collection.iterator();
          // With a single element this loop runs once. A different UUID just ends it, and the next
          // ranging callback tries again.
          while(iterator.hasNext()) {
            //すでにAPI通信済みならそれ以降処理しない
            if( isAuthing ){
              return;
            }

            Beacon beacon = iterator.next();
            uuid = beacon.getId1().toString();
            majorId =  beacon.getId2().toString();
            minorId = beacon.getId3().toString();

            //指定UUIDと一致するビーコンのみ認証する
            if(!uuid.equalsIgnoreCase(validUUID)){
              continue; //違うUUIDのビーコンを見つけた場合、while文を回す
            }

            // Unbinding before the request stops further scans; isAuthing covers any callbacks
            // that still arrive.
            beaconManager.unbind(StampBluetoothActivity.this);
            isAuthing = true;
             authStamp(uuid, majorId, minorId);
          }

        }else if(collection.size() >= 2){
          Toast.makeText(getApplicationContext(), "スタンプの取得ができません。お近くのスタッフにお伝えください。", Toast.LENGTH_SHORT).show();
        }
      }
    });

    try {
      // The string is only the region's name. With three null ids the region matches every beacon
      // the parser decodes, so the UUID filter happens in the notifier.
      beaconManager.startRangingBeaconsInRegion(new Region("E66DCDC6-7032-11E6-8B77-86F30CA893D3", null, null, null));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Scanning that onPause stopped starts again (binding a bound screen does nothing).
    if (beaconManager != null && !isAuthing) {
      beaconManager.bind(this);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (beaconManager != null) {
      // Scanning stops whenever the screen leaves the foreground, and onResume binds again.
      beaconManager.unbind(this);
    }
  }

  public void authStamp(String uuid, String majorId, String minorId) {

    StampAuthApi stampAuthApi = new StampAuthApi(this, rq, shopId);
    // Each id is URL-encoded before it goes into the request; the answer comes back later through
    // result or apiFail.
    stampAuthApi.load(Uri.encode(uuid), Uri.encode(majorId), Uri.encode(minorId));
  }

  //StampApiでの通信失敗時の処理
  public void apiFail(){
    Bundle args = new Bundle();
    args.putString("message", "通信に失敗しました。再度画面を開き直してください。");

    // The failure is shown in a StampNgFragment dialog that reads the "message" argument;
    // isAuthing stays true, so scanning does not resume.
    DialogFragment Dialog = new StampNgFragment();
    // ここでフラグメントマネージャを使用
    FragmentManager manager = getSupportFragmentManager();
    Dialog.setArguments(args);
    Dialog.show( manager, "");
  }

  /**
   * Code "000" is success: the totals and completion flag go into SharedData, and back() then
   * opens MainActivity because isStampGet is now true. An unknown code leaves errorMsg null, and
   * no toast is shown.
   */
  public void result(String resCode, Integer stampTotal, Integer stampRemain, Boolean stampComCheck){

    //get stamp
    if("000".equals(resCode)) {
      SharedData.setStamped(this, true);
      SharedData.setStampTotal(this, stampTotal);
      SharedData.setStampRemain(this, stampRemain);
      SharedData.setStampCompFlg(this, stampComCheck);
      SharedData.setStampGet(this, true);
      back();
    } else {
      String errorMsg = null;
      if ("401".equals(resCode)) {
        // 有効期限切れ
        errorMsg = getString(R.string.msg_auth_code_valid);
        // Only an expired code lets scanning resume: with isAuthing false, the next onResume binds
        // the manager again.
        isAuthing = false;
      } else if ("403".equals(resCode)) {
        // 2重取り
        errorMsg = getString(R.string.msg_error_stamp_not_double);
      } else if ("501".equals(resCode)) {
        // 受付終了
        errorMsg = getString(R.string.msg_auth_code_end);
      } else if ("601".equals(resCode)) {
        // ロック中
        errorMsg = getString(R.string.msg_error_auth_lock);
      } else if ("602".equals(resCode)) {
        // 24時間ロック
        errorMsg = getString(R.string.msg_error_auth_24hour_lock);
      }

      Toast toast = Toast.makeText(this, errorMsg, Toast.LENGTH_LONG);
      // トーストのビューを包み、消えたときに表示中フラグを戻す (a text toast has no view on
      // Android 11 and later and is shown as it is)
      FrameLayout toastLayout = new FrameLayout(this) {
        {
          if (toast.getView() != null) {
            this.addView(toast.getView());
            toast.setView(this);
          }
        }

        @Override
        public void onDetachedFromWindow() {
          super.onDetachedFromWindow();
          isToast = false;
        }
      };
      // Example: two failures in a row on an older device. The first toast wraps its view and sets
      // isToast, so the second is skipped until the first detaches. On newer devices getView is
      // null, isToast stays false and every failure shows.
      if(!isToast && errorMsg != null){
        toast.show();
        isToast = toast.getView() == toastLayout;
      }
    }
  }


  /**
   * Request code for the location dialog. It shares the value 1 with REQUEST_ENABLE_BT without
   * clashing, because permission and activity results arrive in different callbacks.
   */
  static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setLogo(R.drawable.arrow_header);
    }


    Intent intent = getIntent();
    validUUID = intent.getStringExtra("uuid");
    validMajorId = intent.getStringExtra("major_id");
    validMinorId = intent.getStringExtra("minor_id");
    // shopId goes with the auth request and is handed on to StampCodeAuthActivity for manual
    // entry.
    shopId = intent.getStringExtra("shopId");

    setContentView(R.layout.stamp_get_bluetooth);

    setTitle(R.string.stamp_qrcode);

    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    Button btnClose = (Button) findViewById(R.id.btn_stamp_bluetooth_close);
    btnClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        back();
      }
    });


    Button btnStampCodeJump = (Button) findViewById(R.id.btn_stamp_code_jump);
    btnStampCodeJump.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), StampCodeAuthActivity.class);
        intent.putExtra("shopId", shopId);
        // SINGLE_TOP reuses the code screen if it is already on top instead of stacking a second
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
      }
    });
    // Beacon start-up needs fine location. When the dialog is shown, start-up continues in
    // onRequestPermissionsResult.
    if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){

      ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
    }else{
      beaconStartUp();
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menuSrc) {
    try {
      ViewConfiguration config = ViewConfiguration.get(this);
      // Forcing the hidden sHasPermanentMenuKey flag to false makes the action bar show its
      // overflow menu even on devices with a menu key. If reflection fails, the exception is
      // printed and the menu is still built.
      Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
      if (menuKeyField != null) {
        menuKeyField.setAccessible(true);
        menuKeyField.setBoolean(config, false);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.common_menu, menuSrc);
    // The inflated menu goes through Hamburger.cook, and the menu it returns is what the
    // superclass receives.
    Menu menu = new Hamburger(this, menuSrc).cook();
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      // Back is routed through back() so that the manager is unbound and MainActivity is reopened
      // after a stamp.
      case KeyEvent.KEYCODE_BACK:
        back();
        return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void back() {
    if (beaconManager != null) {
      beaconManager.unbind(this);
    }
    // スタンプを獲得したならメイン画面へ戻す
    if (SharedData.isStampGet(this) || SharedData.isStampDelete(this)) {
      Intent intent = new Intent(this, MainActivity.class);
      intent.putExtra("ACTION", "ACTION_STAMP");
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(intent);
    }
    finish();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      back();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * ハンバーガーメニューオープン時にアイコンを閉じるボタンに切り替える
   */
  @Override
  public boolean onMenuOpened(int featureId, Menu menu) {
    String hamburger = getString(R.string.hamburger);

    // コンテンツ説明でハンバーガーボタンを検索する
    ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
    ArrayList<View> findViews = new ArrayList<View>();
    rootView.findViewsWithText(findViews, hamburger, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

    // 取得
    ImageButton hamburgerImage = (ImageButton) findViews.get(0);
    hamburgerImage.setImageDrawable(getResources().getDrawable(R.drawable.batsu));

    return super.onMenuOpened(featureId, menu);
  }

  @Override
  public void onPanelClosed(int featureId, Menu menu) {

    String hamburger = getString(R.string.hamburger);

    // コンテンツ説明でハンバーガーボタンを検索する
    ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
    ArrayList<View> findViews = new ArrayList<View>();
    rootView.findViewsWithText(findViews, hamburger, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

    // 取得
    ImageButton hamburgerImage = (ImageButton) findViews.get(0);
    hamburgerImage.setImageDrawable(getResources().getDrawable(R.drawable.hamburger));

    super.onPanelClosed(featureId, menu);
  }

  public void onClose() {
    SharedData.setEndFlg(this, true);
    // 画面を閉じる
    back();
  }

  @Override
  public void onRestart() {
    super.onRestart();
    // Runs when this stopped screen returns to view. If a stamp was gained or deleted, or the
    // code-error flag is set, that flag is cleared so it is not acted on again, and this screen
    // closes too.
    if (SharedData.isStampGet(this)|| SharedData.isStampDelete(this) || SharedData.isStampCodeErr(this)) {
      SharedData.setStampCodeErr(this, false);
      finish();
    }
  }

  /**
   * Request code for the system dialog that asks to switch Bluetooth on.
   */
  private int REQUEST_ENABLE_BT = 1;

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){

    // Repeats the enabled branch of beaconStartUp. If the user declines, no manager is created,
    // and onResume and onPause skip it.
    if(requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK){

      beaconManager = BeaconManager.getInstanceForApplication(this);
      beaconManager.bind(this);
      beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_FORMAT));
    }
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
    switch(requestCode){
      case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
        //ユーザーが位置情報を求めるダイアログを許可にしたとき
        if(grantResults.length > 0
                &&grantResults[0] == PackageManager.PERMISSION_GRANTED){

          beaconStartUp();
        }
        break;
    }
  }

  private void beaconStartUp(){

    // getDefaultAdapter returns null on hardware without Bluetooth, which the else branch reports
    // with a toast.
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    if(bluetoothAdapter != null){
      if(!bluetoothAdapter.isEnabled()){
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
      }else{
        // Binding starts the beacon service; its onBeaconServiceConnect callback then installs the
        // notifier and starts ranging.
        beaconManager = BeaconManager.getInstanceForApplication(this);
        beaconManager.bind(this);
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_FORMAT));
      }
    }else{
      //BLE設置無
      Toast.makeText(this, "非対応", Toast.LENGTH_LONG).show();
    }
  }



}
