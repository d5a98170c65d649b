/*
 * Shows ShopItem entries as RecyclerView rows in a shop dialog, where the player picks a quantity
 * and buys. The dialog passed in must also implement InventoryUser, which receives each purchase,
 * and it supplies the context. Each ViewHolder keeps its item, price and position and is set as
 * the tag of its seek bar and button, so the listeners find their row from the view that fired.
 * Pressing the button passes the quantity text and the item to InventoryUser.buyItem.
 */
package de.belrivex.uriw.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.belrivex.uriw.R;
import de.belrivex.uriw.UrlandIW;
import de.belrivex.uriw.dialogs.CustomDialog;
import de.belrivex.uriw.pojo.ShopItem;

import java.util.List;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ViewHolder> {
    private final InventoryUser user;
    private final Context context;
    private final List<ShopItem> data;
    private final int layoutResourceId;

    public int getItemCount() {
        return data.size();
    }

    public List<ShopItem> getItems() {
        return data;
    }

    /**
     * Casts the dialog to InventoryUser, so a dialog that does not implement it throws
     * ClassCastException here. The list is kept by reference, so getItems and setValues work on
     * the caller's list.
     */
    public ShopAdapter(CustomDialog dialog, int _layoutResourceId, List<ShopItem> _data) {
        this.user = (InventoryUser) dialog;
        this.layoutResourceId = _layoutResourceId;
        this.context = dialog.getContext();
        this.data = _data;
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mItem = data.get(position);
        ShopItem si = holder.mItem;

        holder.position = position;
        holder.text.setText(si.name);

        holder.button.setTag(holder);

        holder.price = si.price;

        holder.description.setText(si.desc);
        holder.amount.setText(Integer.toString(si.price));
        // An item with a price text skips the quantity slider: row2 is hidden and that text
        // replaces the number. Otherwise the slider runs from 0 up to the number of items the
        // current plombium balance can pay for.
        if (si.priceString == null) {
            holder.amount.setText(Integer.toString(si.price));

            // Integer division rounds down; for example, a balance of 250 and a price of 100 give
            // a maximum of 2.
            holder.seekbar.setMax(UrlandIW.getInstance().getPlombium() / si.price);
            holder.seekbar.setProgress(0);

            holder.seekbar.setTag(holder);

            holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                    // Finds the row through the slider's tag, which was set to this holder during
                    // binding.
                    ViewHolder tag = (ViewHolder) arg0.getTag();

                    tag.amEdit.setText(Integer.toString(progress));

                    // Progress 0 and 1 both show the single-item price; from 2 up the total is
                    // price times progress, so 3 at 40 shows 120.
                    if (progress < 2) {
                        tag.amount.setText(Integer.toString(tag.price));
                    } else {
                        tag.amount.setText(Integer.toString(tag.price * progress));
                    }
                }
            });

            // When the balance covers exactly one item, a quantity of 1 is preselected; otherwise
            // the input starts at 0.
            if (holder.seekbar.getMax() == 1) {
                holder.amEdit.setText("1");
                holder.seekbar.setProgress(1);
            } else {
                holder.amEdit.setText("0");
            }

            if (holder.row2 != null) holder.row2.setVisibility(View.VISIBLE);
        } else {
            if (holder.row2 != null) holder.row2.setVisibility(View.GONE);
            holder.amount.setText(si.priceString);
        }
        holder.origPrice.setVisibility(View.GONE);

        // A null or empty image name clears the bitmap, so a recycled row does not keep the
        // picture of its earlier item.
        if (si.image != null && !"".equals(si.image)) {
            holder.img.setImageBitmap(UrlandIW.getInstance().getBitmap(si.image));
        } else {
            holder.img.setImageBitmap(null);
        }

        holder.button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button's tag is its holder, so the quantity comes from the row that was
                // clicked; it is passed on as unparsed text.
                ViewHolder vh = (ViewHolder) ((Button) v).getTag();

                user.buyItem(vh.amEdit.getText().toString(), vh.mItem);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(this.layoutResourceId, parent, false);
        // Replaces the inflated layout params so each row fills the list width and wraps its
        // content height.
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(v);
    }

    public void setValues(List<ShopItem> items) {
        this.data.clear();
        this.data.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * Caches a row's child views, looked up once by id when the row is created; binding checks
     * row2 for null in case the layout lacks it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView origPrice;
        public final View mView;
        public TextView text;
        public TextView description;
        public ImageView img;
        public SeekBar seekbar;
        public TextView amount;
        public Button button;
        public EditText amEdit;
        public int price;
        public ShopItem mItem;
        public View row2;
        public int position;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            this.text = (TextView) view.findViewById(R.id.detailName);
            this.description = (TextView) view.findViewById(R.id.detailShort);
            this.img = (ImageView) view.findViewById(R.id.detailimg);
            this.seekbar = (SeekBar) view.findViewById(R.id.seekent);
            this.amount = (TextView) view.findViewById(R.id.amount);
            this.button = (Button) view.findViewById(R.id.use_button);
            this.amEdit = (EditText) view.findViewById(R.id.amountInput);
            this.origPrice = (TextView) view.findViewById(R.id.strikePrice);
            this.row2 = view.findViewById(R.id.tableRow2);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
