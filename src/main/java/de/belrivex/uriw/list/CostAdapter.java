/*
 * Shows a list of costs, each row with a name, the required amount, an icon and, where the layout
 * has it, the owned count with an ok or no flag. getView caches the child views in a CIViewHolder
 * tag and fills them from the CostHolder at that position. setData swaps in new costs and tells
 * observers to redraw.
 */
package de.belrivex.uriw.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivex.uriw.R;

import java.util.List;

public class CostAdapter extends ArrayAdapter<CostHolder> {
	Context context;
	private final int layoutResource;
	List<CostHolder> data = null;

	public CostAdapter(final Context context, final int layoutResourceId,
			final List<CostHolder> costs) {
		super(context, layoutResourceId, costs);
		this.layoutResource = layoutResourceId;
		this.context = context;
		this.data = costs;
	}
	
	public List<CostHolder> getData() {
		return data;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		View row = convertView;

		CIViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(layoutResource, parent, false);

			holder = new CIViewHolder();
			holder.fulf = (TextView) row.findViewById(R.id.ci_fulname);
			holder.fulfimg = (ImageView) row.findViewById(R.id.ci_fulimg);
			holder.img = (ImageView) row.findViewById(R.id.ci_img);
			holder.name = (TextView) row.findViewById(R.id.ci_name);
			holder.amount = (TextView) row.findViewById(R.id.ci_amount);
			row.setTag(holder);
		} else {
			holder = (CIViewHolder) row.getTag();
		}

		CostHolder cost = data.get(position);
		holder.name.setText(cost.getName());
		holder.amount.setText(cost.getRequired().toString());
		// A bitmap of 0 means no icon, so the image is cleared instead of being passed to
		// setImageResource.
		if (cost.getBitmap() != 0)
			holder.img.setImageResource(cost.getBitmap());
		else
			holder.img.setImageDrawable(null);
		// Layouts without ci_fulname skip the fulfillment part. An owned count below 0 shows the
		// unknown string instead of a number, so -1 is shown as unknown.
		if (holder.fulf != null) {
			holder.fulfimg.setImageResource(cost.getFulfillmentImage());
			if (cost.getOwns() < 0)
				holder.fulf.setText(getContext().getString(R.string.unkown));
			else 
				holder.fulf.setText(cost.getOwns().toString());
		}

		return row;
	}

	static class CIViewHolder {
		ImageView img;
		TextView name;
		TextView fulf;
		ImageView fulfimg;
		public TextView amount;
	}

	/**
	 * With no list yet, the given list is adopted as is; otherwise the current list is refilled in
	 * place.
	 */
	public void setData(List<CostHolder> list) {
		if (data == null)
			data = list;
		else {
			data.clear();
			data.addAll(list);
		}
		this.notifyDataSetChanged();
		this.notifyDataSetInvalidated();
	}
}
