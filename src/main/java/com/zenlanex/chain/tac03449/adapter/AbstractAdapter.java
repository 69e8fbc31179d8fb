/*
 * Replaces the adapter's contents with a given list of models. setData clears first and then adds
 * each element in order, so a null list leaves the adapter empty.
 */
package com.zenlanex.chain.tac03449.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zenlanex.chain.tac03449.model.AbstractModel;

import java.util.List;

class AbstractAdapter extends ArrayAdapter<AbstractModel>
{

	AbstractAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);
	}

	public void setData(final List<? extends AbstractModel> models)
	{
		this.clear();
		if (models != null)
		{
			for (AbstractModel model : models)
			{
				this.add(model);
			}
		}
	}
}
