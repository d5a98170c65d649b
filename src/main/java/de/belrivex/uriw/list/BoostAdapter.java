/*
 * Shows inventory items for a boost dialog, one row each with name, description, amount, image and
 * a use button. getView inflates a row only when no recycled view is offered and keeps its child
 * views in a ViewHolder stored as the row's tag, so reused rows skip the view lookups. A click on
 * a row's button reads that holder back from the button's tag and passes the item at the holder's
 * position to the dialog's use method. changeItems refills the list the adapter was built with.
 */
package de.belrivex.uriw.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivex.uriw.R;
import de.belrivex.uriw.UrlandIW;
import de.belrivex.uriw.dialogs.BoostDialogInterface;
import de.belrivex.uriw.pojo.InventoryItem;

import java.util.List;

public class BoostAdapter extends ArrayAdapter<InventoryItem> {

    /**
     * Caches one row's child views. position is rewritten on every bind, so after a row is
     * recycled it names the item that row now shows.
     */
    static class ViewHolder {
        TextView text;
        TextView description;
        ImageView img;
        TextView amount;
        Button button;
        int position;
    }

    int layoutResourceId;
    public List<InventoryItem> data = null;
    BoostDialogInterface context;

    public BoostAdapter(BoostDialogInterface context, int layoutResourceId,
                        List<InventoryItem> data) {
        super(context.getContext(), layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    /**
     * Empties and refills the existing list in place instead of swapping the reference, so data
     * stays the list the superclass reads for getItem and getCount; notifyDataSetChanged then
     * redraws the rows.
     */
    public void changeItems(List<InventoryItem> items) {
        data.clear();
        data.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context.getContext());
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.text = row.findViewById(R.id.detailName);
            holder.description = row.findViewById(R.id.detailShort);
            holder.img = row.findViewById(R.id.detailimg);
            holder.amount = row.findViewById(R.id.br_amount);
            holder.button = row.findViewById(R.id.use_button);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        InventoryItem item = data.get(position);
        holder.position = position;
        holder.text.setText(item.name);
        holder.button.setTag(holder);
        holder.description.setText(item.desc);
        holder.amount.setText(Long.toString(item.amount));
        // A null or empty image name clears the bitmap, which keeps a recycled row from showing
        // the previous item's picture.
        if (item.image != null && !"".equals(item.image)) {
            holder.img
                    .setImageBitmap(UrlandIW.getInstance().getBitmap(item.image));
        } else {
            holder.img.setImageBitmap(null);
        }

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button button = (Button) v;
                ViewHolder holder = (ViewHolder) button.getTag();
                // getItem(holder.position) is resolved at click time, using the position stored at
                // the row's latest bind.
                context.use(getItem(holder.position));
            }
        });

        return row;
    }
}
