/*
 * Drives a RecyclerView of inventory items; each row shows name, description, owned amount and
 * image, and lets the player pick an amount and use the item. onCreateViewHolder inflates the
 * given layout and ViewHolder looks up the child views once. onBindViewHolder fills them from data
 * and wires the seekbar and the use button for that row. Pressing use sends the typed amount and
 * the bound item to the InventoryUser, which is the dialog passed to the constructor.
 */
package de.belrivex.uriw.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import de.belrivex.uriw.R;
import de.belrivex.uriw.UrlandIW;
import de.belrivex.uriw.dialogs.CustomDialog;
import de.belrivex.uriw.pojo.InventoryItem;

import java.util.List;

public class InventoryAdapter extends
		RecyclerView.Adapter<InventoryAdapter.ViewHolder> {
	private final InventoryUser user;
	private final int layoutResourceId;
	private final List<InventoryItem> data;
	private final Context context;

	/**
	 * The dialog must also implement InventoryUser, or this cast fails; its context is kept for
	 * string resources.
	 */
	public InventoryAdapter(final CustomDialog user, final int layoutResourceId,
			final List<InventoryItem> data) {
		this.user = (InventoryUser) user;
		this.layoutResourceId = layoutResourceId;
		this.context = user.getContext();
		this.data = data;
	}

	@Override
	public int getItemCount() {
		return data.size();
	}
	
	public List<InventoryItem> getItems() {
		return data;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		holder.mItem = data.get(position);

		InventoryItem item = holder.mItem;
		holder.position = position;
		holder.text.setText(item.name);
		holder.button.setTag(holder);
		holder.description.setText(item.desc);
		holder.amount.setText(context.getResources().getString(R.string.youhave,
				Integer.toString(item.amount)));

		// The seekbar runs from 0 to the owned amount and the amount field starts at "1"; with
		// exactly one item the bar is also moved to 1, so bar and field agree. Setting progress
		// can fire a listener left on this holder by an earlier bind, which is why the field text
		// is written afterwards.
		holder.seekbar.setMax(item.amount);
		holder.seekbar.setProgress(0);
		if (item.amount == 1) {
			holder.amEdit.setText("1");
			holder.seekbar.setProgress(1);
		} else {
			holder.amEdit.setText("1");
		}
		try {
			if (item.image != null && !"".equals(item.image)) {
				holder.img.setImageBitmap(UrlandIW.getInstance().getBitmap(
						item.image));
			} else {
				holder.img.setImageBitmap(null);
			}
		} catch (final Exception e) {
			Log.i("UrlandIW", e.getMessage(), e);
		}

		holder.seekbar.setTag(holder);
		holder.seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						ViewHolder holder = (ViewHolder) seekBar.getTag();
						holder.amEdit.setText(Integer.toString(progress));
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button button = (Button) v;
				ViewHolder holder = (ViewHolder) button.getTag();
				// Sends the field's raw text, not the seekbar progress, so a typed value is what
				// gets used.
				user.performUse(holder.amEdit.getText().toString(),
						holder.mItem);
			}
		});
		// With an amount of 0 the button stays visible but disabled. openAction must be non-null
		// for the usability check below.
		holder.button.setEnabled(item.amount > 0);

		// hide items that are not usable
		if (!(item.openAction.startsWith("give:")
				|| item.openAction.startsWith("recipe:")
				|| item.openAction.startsWith("createhero")
				|| item.openAction.startsWith("wear:")
				|| item.openAction.startsWith("buff:") || "boxes".equals(item.group))) {
			// not usable, hide button and seekbar/amount field
			if (holder.row2 != null)
				holder.row2.setVisibility(View.GONE);
			if (holder.button != null)
				holder.button.setVisibility(View.GONE);
		} else {
			// Usable items get both parts shown again, because a recycled holder may have hidden
			// them for its previous item.
			if (holder.row2 != null)
				holder.row2.setVisibility(View.VISIBLE);
			if (holder.button != null)
				holder.button.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				layoutResourceId, parent, false);
		return new ViewHolder(view);
	}

	public void setValues(List<InventoryItem> values) {
		data.clear();
		data.addAll(values);
		this.notifyDataSetChanged();
	}

	/**
	 * Holds one row's views plus the bound item; mItem is what the use button passes on.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		public TextView text;
		public TextView description;
		public ImageView img;
		public SeekBar seekbar;
		public TextView amount;
		public Button button;
		public EditText amEdit;
		public InventoryItem mItem;
		public int position;
		public TableRow row2;

		public ViewHolder(View view) {
			super(view);
			mView = view;
			text = view.findViewById(R.id.detailName);
			description = view.findViewById(R.id.detailShort);
			img = view.findViewById(R.id.detailimg);
			seekbar = view.findViewById(R.id.seekent);
			amount = view.findViewById(R.id.amount);
			button = view.findViewById(R.id.use_button);
			amEdit = view.findViewById(R.id.amountInput);
			row2 = view.findViewById(R.id.tableRow2);
		}

		@Override
		public String toString() {
			return super.toString();
		}
	}
}
