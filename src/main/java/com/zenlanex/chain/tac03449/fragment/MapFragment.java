/*
 * Shows a single shop marker on a GoogleMap owned by MainActivity, using the activity's map layout
 * as this fragment's view instead of building its own. onCreate applies the map UI settings at
 * once when fine location is already granted, and otherwise asks for it and applies them in
 * onRequestPermissionsResult if granted. onActivityCreated reads latitude, longitude, title and
 * snippet strings from the arguments, sets the heading text, places the marker with a custom info
 * window and centers the camera on it. onDestroyView detaches the shared layout from its parent so
 * it can be attached again.
 */
package com.zenlanex.chain.tac03449.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.zenlanex.chain.tac03449.AbstractFragment;
import com.zenlanex.chain.tac03449.MainActivity;
import com.zenlanex.chain.tac03449.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * 地図表示フラグメント<br>
 * MapViewを表示する
 */
public class MapFragment extends AbstractFragment
{
    /** インテント、バンドルで使用されます */
    static final String LAT = "LAT";
    /** インテント、バンドルで使用されます */
    static final String LNG = "LNG";
    /** インテント、バンドルで使用されます */
    static final String TITLE="TITLE";
    /** インテント、バンドルで使用されます */
    static final String SNIPPET="SNIPPET";

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    private LinearLayout parent = null;

    /**
     * スーパークラスの onCreate メソッドがコールされた後に呼び出されます。
     * @param savedInstanceState 前回終了時の状態が保存された {@link Bundle}
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // When the permission is already granted, no request is made here and the map settings
        // are applied at once.
        super.onCreate(savedInstanceState);

        // 位置情報の使用許可をとる
        if (ActivityCompat.checkSelfPermission
                (getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
        {
            // パーミッションが取得されていなければ許可をとる
            ActivityCompat.requestPermissions
                    (getActivity(),new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
        else
        {
            // setting checks the permission again itself and returns without changes if it is
            // missing.
            setting(getMap());
        }

    }

    /**
     * Google map の細かい設定を行います。
     * @param map 設定する地図
     *            ({@link MainActivity#map}オブジェクト)
     */
    @SuppressWarnings("MissingPermission")
    private void setting(GoogleMap map)
    {
        // パーミッションが取得されていなければ何も処理しない
        if (ActivityCompat.checkSelfPermission
                (getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
            return;

        // 現在位置は使用しない。
        map.setMyLocationEnabled(false);

        // The compass is shown, while the my-location button and the zoom buttons are hidden;
        // zooming is left to gestures.
        UiSettings mapSetting = map.getUiSettings();
        mapSetting.setCompassEnabled(true);
        mapSetting.setMyLocationButtonEnabled(false);
        mapSetting.setZoomControlsEnabled(false);

        // 全てのジェスチャーを有効にします。
        mapSetting.setAllGesturesEnabled(true);
        // The per-gesture calls repeat setAllGesturesEnabled(true); each is also true, so the
        // result is the same.
        mapSetting.setRotateGesturesEnabled(true);
        mapSetting.setScrollGesturesEnabled(true);
        mapSetting.setTiltGesturesEnabled(true);
        mapSetting.setZoomGesturesEnabled(true);


    }

    /**
     * スーパークラスの onActivityCreated メソッドがコールされた後に呼び出されます。
     * @param savedInstanceState 前回終了時の状態が保存された {@link Bundle}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // 画面のタイトルを設定します。
        getActivity().setTitle(R.string.hall_map);

        // 引数からマーカーの位置情報等を取得します。
        Bundle bundle = getArguments();
        // Coordinates arrive as strings and are parsed in addMarker, so a missing or non-numeric
        // value throws there.
        String lat = bundle.getString(LAT);
        String lng = bundle.getString(LNG);
        String title = bundle.getString(TITLE);
        String snippet = bundle.getString(SNIPPET);

        // タイトルテキストを設定します。
        ((TextView) ((MainActivity) getActivity()).getMapLayout().findViewById(R.id.title_textView)).setText(title);

        // 自店マーカーを配置します。
        addMarker(lat, lng, title, snippet);

        // プログレス表示を終了します。
        finishProgress();
    }


    /**
     * Google mapにマーカーを追加するメソッドです。
     * @param lat     マーカーの緯度
     * @param lng     マーカーの経度
     * @param title   マーカーのタイトル
     * @param snippet マーカーのスニペット
     */
    private void addMarker(String lat, String lng, String title, String snippet)
    {
        //マーカーを配置する緯度経度を作成
        LatLng placeLatLng = new LatLng(Double.parseDouble(lat),
                Double.parseDouble(lng));

        // マーカーの設定
        MarkerOptions mo = new MarkerOptions();
        // The title and snippet stored here are read back in CustomInfoWindowAdapter.render when
        // the marker is tapped.
        mo.position(placeLatLng);
        mo.title(title);
        mo.snippet(snippet);

        // マーカーを追加します。
        GoogleMap map = getMap();
        // The info window adapter is set on the whole map, replacing any earlier one, so it
        // applies to every marker on it.
        map.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        map.addMarker(mo);

        // 中心を設定します。
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(placeLatLng);
        // moveCamera jumps to the marker at zoom 13 without animation.
        builder.zoom(13f);
        CameraPosition pos = builder.build();

        // カメラの位置設定
        map.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
    }

    /**
     * Google mapのオブジェクトを取得します。
     * @return mapのオブジェクト
     */
    public GoogleMap getMap()
    {
        MainActivity activity = (MainActivity) getActivity();
        // The map is a field of the activity, so every MapFragment instance shares the same
        // GoogleMap.
        return activity.map;
    }

    /**
     * レイアウトを作成するメソッド
     * @return {@link android.view.View View}となります。
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container)
    {
        // The returned view belongs to MainActivity and outlives this fragment; a View can have
        // only one parent, which is why onDestroyView detaches it.
        MainActivity activity = (MainActivity) getActivity();
        parent = new LinearLayout(getActivity().getApplicationContext());
        parent.setOrientation(LinearLayout.VERTICAL);

        // map生成済みのレイアウトを返します。
        return activity.getMapLayout();
    }

    /**
     * {@link MainActivity#getMapLayout()}の地図レイアウトを親ビューから切り離します。
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        MainActivity activity = (MainActivity) getActivity();
        // 地図オブジェクトのViewgroupを取得
        ViewGroup vp = (ViewGroup) activity.getMapLayout().getParent();
        // The parent is null when the layout is already detached, and then nothing is removed.
        if (vp != null)
        {
            vp.removeView(activity.getMapLayout());
        }
    }

    /**
     * パーミッション要求の結果を受け取ります。
     * @param requestCode      要求時に渡したリクエストコード
     * @param permissions      要求したパーミッション
     * @param grantResults     各パーミッションの許可結果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            // Only this request code is handled; on a grant the same settings as in onCreate are
            // applied.
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                // 要求がキャンセルされた場合は結果が空で返ってくるため、
                // 件数と許可結果の両方を確認する
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    // Google mapの設定を行う。
                    setting(getMap());
                break;

            default: break;
        }
    }

    /**
     * 地図内のマーカーをタップした際に表示されるウィンドウの設定を行う
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
    {

        /**
         * InfoWindow に表示するカスタムビュー
         */
        private final View window = ((MainActivity) getActivity()).getLayoutInflater()
                .inflate(R.layout.maker_info_window, null);

        /**
         * Because getInfoWindow always returns a view, the map uses the whole custom window and
         * does not use this method's result.
         */
        @Override
        public View getInfoContents(Marker marker)
        {
            // window 自体に内容を入れるので、ここでは null を指定する
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker)
        {
            // render() メソッドの中で、window にタイトル等を設定する。
            render(marker, window);
            // The same view is filled and returned for every tap, so each render overwrites the
            // previous marker's texts.
            return window;
        }

        /**
         * The badge is always the launcher icon, whatever marker is tapped.
         */
        private void render(Marker marker, View view)
        {
            // バッジの設定
            int badge = R.drawable.ic_launcher;
            ((ImageView) view.findViewById(R.id.badge)).setImageResource(badge);

            // タイトルの設定
            // nullの場合フォントの色が変えられないので、ここで判断しておく
            String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(R.id.title));
            if (title != null)
            {
                // タイトルは赤字で表示する
                SpannableString titleText = new SpannableString(title);
                // The span runs from 0 to the full title length, so the whole title is red.
                titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, titleText.length(), 0);
                titleUi.setText(titleText);
            } else
            {
                titleUi.setText("");
            }

            // スニペットの設定
            String snippet = marker.getSnippet();
            TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
            // The snippet is set as plain text in the layout's own color, unlike the red title.
            SpannableString snippetText = new SpannableString(snippet);
            snippetUi.setText(snippetText);
        }
    }

}
