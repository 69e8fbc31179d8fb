/*
 * Gives callers a fragment's activity, resources and its call that stops the progress indicator.
 */
package com.zenlanex.chain.tac03449.fragment;

import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

public interface PushDetail {
    FragmentActivity getActivity();
    Resources getResources();
    void finishProgress();
}
