/*
 * Contract for receiving regions: setRegionList takes the loaded list, while the activity and
 * resources come from the implementing fragment.
 */
package com.zenlanex.chain.tac03449.fragment;

import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

import com.zenlanex.chain.tac03449.model.RegionModel;

import java.util.List;

public interface RegionList {
    FragmentActivity getActivity();
    Resources getResources();
    void setRegionList(List<RegionModel> list);
}
