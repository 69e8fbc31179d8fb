/*
 * Callback through which FavoriteShopSetupAPI, built with the implementer, returns the shops for
 * one region, together with the activity and resources.
 */
package com.zenlanex.chain.tac03449.fragment;

import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

import com.zenlanex.chain.tac03449.model.ShopModel;

import java.util.List;

/**
 * 店舗一覧Interface
 */
public interface StateShopList {

    /**
     * @param hallList ホールリスト
     */
    void setStateHallList(List<ShopModel> hallList);

    FragmentActivity getActivity();

    Resources getResources();
}
