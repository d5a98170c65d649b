/*
 * Lists the contents of a box, one row per item with name, amount and image, always built from the
 * boxcontent_item layout. getView inflates a row only when no recycled view is offered, stores a
 * ViewHolder in the row's tag, and then fills the cached views from the item at that position.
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
import de.belrivex.uriw.UrlandIW;
import de.belrivex.uriw.pojo.InventoryItem;

import java.util.List;

public class BoxContentAdapter extends ArrayAdapter<InventoryItem> {
    Context context;
    int layoutResourceId = R.layout.boxcontent_item;
    List<InventoryItem> data = null;

    public BoxContentAdapter(Context context, List<InventoryItem> data) {
        super(context, R.layout.boxcontent_item, data);
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.boxcontent_item, parent, false);

            holder = new ViewHolder();
            holder.text = row.findViewById(R.id.br_txtHeader);
            holder.desc = row.findViewById(R.id.br_description);
            holder.img = row.findViewById(R.id.br_img);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        InventoryItem item = data.get(position);
        holder.text.setText(item.name);
        // The second text line shows the item's amount rather than a description, e.g. an amount
        // of 12 becomes "12".
        holder.desc.setText(Long.toString(item.amount));
        // Null or empty image names clear the image so a reused row drops the bitmap of its
        // previous item; any other name is loaded through the UrlandIW singleton.
        if (item.image != null && !"".equals(item.image)) {
            holder.img
                    .setImageBitmap(UrlandIW.getInstance().getBitmap(item.image));
        } else {
            holder.img.setImageBitmap(null);
        }

        return row;
    }

    static class ViewHolder {
        TextView text;
        TextView desc;
        ImageView img;
        int position;
    }
}
