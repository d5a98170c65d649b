/*
 * Shows a ranking list, each row giving the rank, hero name and value of a RankingEntry. getView
 * inflates the given layout only when no view is recycled, caches the three text views in a
 * ViewHolder tag and writes them from the entry at that position. setData replaces the contents of
 * the shared list in place.
 */
package de.belrivex.uriw.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.belrivex.uriw.R;
import de.belrivex.uriw.pojo.RankingEntry;

import java.util.ArrayList;
import java.util.List;

public class RankingAdapter extends ArrayAdapter<RankingEntry> {
    private final Context context;
    private final int layoutResourceId;
    public final List<RankingEntry> data;

    public RankingAdapter(final Context context, final int layoutResourceId, final List<RankingEntry> rankingEntries) {
        super(context, layoutResourceId, rankingEntries);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = rankingEntries;
    }

    /**
     * Clears and refills the list handed to the superclass, so count and items stay in step, then
     * redraws. The argument must be a different list, since clearing data first would empty it.
     */
    public void setData(ArrayList<RankingEntry> rankingEntries) {
        data.clear();
        data.addAll(rankingEntries);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        ViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.rank = row.findViewById(R.id.rl_rank);
            holder.name = row.findViewById(R.id.rl_txtHeader);
            holder.amount = row.findViewById(R.id.rl_txtBody);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        RankingEntry item = data.get(position);
        holder.position = position;
        holder.name.setText(item.heroName);
        // Value and position are read as int through intValue before being turned into text.
        holder.amount.setText(Long.toString(item.value.intValue()));
        holder.rank.setText(Integer.toString(item.position.intValue()));

        return row;
    }

    static class ViewHolder {
        TextView name;
        TextView amount;
        TextView rank;

        int position;
    }
}
