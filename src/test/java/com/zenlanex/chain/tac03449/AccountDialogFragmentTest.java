package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.fragment.AccountDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountDialogFragmentTest {

    /** The registration dialog shown in MainActivity, with its questions loaded. */
    static AccountDialogFragment show() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(MainActivity.ACTION, MainActivity.ACTION_MENU);
        MainActivity host = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AccountDialogFragment fragment = new AccountDialogFragment();
        Bundle args = new Bundle();
        args.putString("shopId", host.getString(R.string.shop_main_id));
        args.putString("name", "氏名");
        args.putString("kana", "氏名(カナ)");
        args.putString("birthday", "生年月日");
        fragment.setArguments(args);
        fragment.show(host.getSupportFragmentManager(), "account");
        TestBackend.until(() -> fragment.getDialog() != null);
        final ListView list = fragment.getDialog().findViewById(R.id.profileQuestionList);
        TestBackend.until(() -> list.getChildCount() == 5);
        return fragment;
    }

    @Test
    public void registers() throws Exception {
        AccountDialogFragment fragment = show();
        Dialog dialog = fragment.getDialog();
        ListView list = dialog.findViewById(R.id.profileQuestionList);
        ((EditText) dialog.findViewById(R.id.name)).setText("佐藤 一郎");
        ((EditText) dialog.findViewById(R.id.kana)).setText("サトウイチロウ");
        ((Spinner) list.getChildAt(1).findViewById(R.id.profileQuestionSelectSpinner)).setSelection(3);
        ((CheckBox) dialog.findViewById(R.id.confirm_terms_checkBox)).setChecked(true);
        TestBackend.until(() -> true);
        dialog.findViewById(R.id.create_button).performClick();
        TestBackend.until(() -> !fragment.isAdded());
        System.out.println(ShadowToast.getTextOfLatestToast());
        System.out.println(TestBackend.state(SharedData.getUUID(RuntimeEnvironment.getApplication())));
    }
}
