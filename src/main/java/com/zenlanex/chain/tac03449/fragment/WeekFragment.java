/*
 * Lets the user tick days from the week string array in a checkable list, saves the ticked
 * positions in the static weekList when OK is pressed, and then pops the back stack. createView
 * must run before onActivityCreated, because parent supplies both the list container and the OK
 * button. Since weekList is static it outlives the fragment, and a new instance re-ticks those
 * positions once the list has laid out its rows.
 */
package com.zenlanex.chain.tac03449.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenlanex.chain.tac03449.AbstractFragment;
import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.adapter.CommonAdapter;
import com.zenlanex.chain.tac03449.model.SimpleModel;

import java.util.ArrayList;
import java.util.List;

public class WeekFragment extends AbstractFragment {
  /**
   * The list
   */
  private ListView listView;

  /**
   * The parent
   */
  private LinearLayout parent = null;

  /**
   * Adapter positions of the rows ticked at the last OK press. It is null until OK is first
   * pressed, and each press replaces it rather than merging.
   */
  static List<Integer> weekList;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // List
    setListView(R.id.list);
    Button button = (Button) parent.findViewById(R.id.ok_button);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
       // A fresh list is built on each press, so rows unticked since the last press drop out.
       weekList = new ArrayList<>();
       // Only rows that exist as child views are read. Child index i maps to adapter position
       // firstVisible + i, so with first visible 2, child 1 is stored as 3.
       for(int i = 0; i < listView.getChildCount(); i++){
         CheckBox checkBox = (CheckBox) listView.getChildAt(i).findViewById(R.id.checkBox);
         if(checkBox.isChecked()){
           weekList.add(listView.getFirstVisiblePosition() + i);
         }
       }
        getActivity().getSupportFragmentManager().popBackStack();
      }
    });

    // Posted so it runs after the ListView has laid out and created its rows; before that,
    // getChildAt returns null.
    listView.post(new Runnable() {
      @Override
      public void run() {
        if(weekList != null) {
          for(int checkPosition: weekList) {
            check(listView, checkPosition);
          }
        }
      }
    });

    finishProgress();
  }

  private void check(ListView listView, int position) {
    // Turns an adapter position into a child index; a row that is not on screen gives null and
    // stays unticked.
    View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
    if (row != null) {
      CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkBox);
      checkBox.setChecked((true));
    }
  }

  @Override
  public View createView(LayoutInflater inflater, ViewGroup container) {
    // Parent
    parent = (LinearLayout) inflater.inflate(R.layout.select, container, false);
    return parent;
  }

  /**
   * Set the listView
   *
   * @param viewId id of the layout that holds the list
   */
  private void setListView(int viewId) {
    // Adapter
    List<SimpleModel> modelList = new ArrayList<SimpleModel>();
    // One SimpleModel per array string, so list position i is the i-th day entry, which is what
    // weekList positions refer to.
    for (String str : getResources().getStringArray(R.array.week)) {
      SimpleModel model = new SimpleModel();
      model.setTitle(str);
      modelList.add(model);
    }
    CommonAdapter adapter = new CommonAdapter(getActivity(), R.layout.check_item);
    adapter.setData(modelList);

    // Divider
    ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.list_divider));

    // List
    listView = new ListView(getActivity().getApplicationContext());
    listView.setAdapter(adapter);
    listView.setDivider(divider);
    listView.setDividerHeight(1);
    // Tapping anywhere on a row flips its check box, the same state the OK handler later reads.
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        checkBox.setChecked(!checkBox.isChecked());
      }
    });
    ((LinearLayout) parent.findViewById(viewId)).addView(listView);
  }
}
