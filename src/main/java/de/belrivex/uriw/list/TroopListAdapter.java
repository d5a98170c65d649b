/*
 * Shows UnitCounter entries as list rows with the unit name, image and owned amount, using the
 * usual ListView holder pattern. The constructor that takes a selection map switches to the
 * troop-select layout and enables editing. Each row then gets a seek bar and a text field, and
 * changing either writes the count into the shared map under the unit type and runs the onChange
 * callback. The caller owns the map and reads the chosen counts from it. A positive maxTroops caps
 * how many of one type can be picked.
 */
package de.belrivex.uriw.list;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.belrivex.uriw.AndroidLauncher;
import de.belrivex.uriw.R;
import de.belrivex.uriw.UrlandIW;
import de.belrivex.uriw.pojo.UnitCounter;

import java.util.List;
import java.util.Map;

public class TroopListAdapter extends ArrayAdapter<UnitCounter> {
    List<UnitCounter> data = null;
    Context context;
    int layoutResourceId = R.layout.trooplist_row;
    /**
     * Maps unit type to chosen count; when null, rows are display-only and no seek bar or input is
     * looked up.
     */
    protected Map<Integer, Integer> selectedTroops;
    /**
     * Upper limit for the slider; 0 or less means the owned amount is the only limit.
     */
    public int maxTroops = 0;
    private Runnable onChange;

    public List<UnitCounter> getData() {
        return data;
    }

    public TroopListAdapter(Context context, List<UnitCounter> data) {
        super(context, R.layout.trooplist_row, data);
        this.context = context;
        this.data = data;
    }

    /**
     * The given layout has to provide the same br_ view ids that getView looks up.
     */
    public TroopListAdapter(Context context, List<UnitCounter> data, int layoutResid) {
        super(context, layoutResid, data);
        this.layoutResourceId = layoutResid;
        this.context = context;
        this.data = data;
    }

    public TroopListAdapter(Context context, List<UnitCounter> data, Map<Integer, Integer> selectedTroops, Runnable onChange) {
        super(context, R.layout.troopselect_row, data);
        this.layoutResourceId = R.layout.troopselect_row;
        this.context = context;
        this.data = data;
        this.selectedTroops = selectedTroops;
        this.onChange = onChange;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        // Child views are inflated and cached only for a new row; a recycled row brings its holder
        // in the view tag.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();

            holder.text = (TextView) row.findViewById(R.id.br_txtHeader);
            holder.desc = (TextView) row.findViewById(R.id.br_description);
            holder.img = (ImageView) row.findViewById(R.id.br_img);
            holder.amount = (TextView) row.findViewById(R.id.br_amount);

            if (selectedTroops != null) {
                holder.seekbar = (SeekBar) row.findViewById(R.id.seekent);
                // The seek bar carries its holder so its listener can reach the row's unit type
                // and text field.
                holder.seekbar.setTag(holder);

                holder.amountInput = (EditText) row.findViewById(R.id.amountInput);
            }

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final UnitCounter ui = data.get(position);
        // Any exception during binding, such as a non-numeric text, is logged and the row is
        // returned partly filled.
        try {
            holder.id = ui.unit.getType();

            // The name comes from the game message table under "unit" plus the type, so type 3
            // looks up "unit3".
            holder.text.setText(AndroidLauncher.getInstance().getGame().getMsg().get("unit" + holder.id));
            holder.amount.setText(Integer.toString(ui.amount));
            holder.img.setImageBitmap(UrlandIW.getInstance().getTroopImage(holder.id));

            if (selectedTroops != null) {
                // Restores the count chosen earlier for this type, or 0, so recycled rows show the
                // right value. Once the watcher is attached, setting this text also fires it,
                // which stores the same value back and runs onChange.
                if (selectedTroops.containsKey(new Integer((int) holder.id))) {
                    holder.amountInput.setText(Integer.toString(selectedTroops.get(new Integer((int) holder.id))));
                } else {
                    holder.amountInput.setText("0");
                }

                final ViewHolder finalHolder = holder;

                // The watcher is attached only once per holder, because a recycled EditText would
                // otherwise gain one listener per bind. It reads id and text from the holder when
                // it fires, so it follows whichever unit the row currently shows.
                if (holder.watcher == null) holder.amountInput.addTextChangedListener(holder.watcher = new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Text that does not parse as an int, such as an empty field, is stored as
                        // 0 and still triggers onChange.
                        try {
                            selectedTroops.put(new Integer((int) finalHolder.id), Integer.parseInt(finalHolder.amountInput.getText().toString()));

                            if (TroopListAdapter.this.onChange != null) TroopListAdapter.this.onChange.run();
                        } catch (Exception e) {
                            selectedTroops.put(new Integer((int) finalHolder.id), 0);

                            if (TroopListAdapter.this.onChange != null) TroopListAdapter.this.onChange.run();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }
                });

                // The maximum is the owned amount, read back from the text set above and capped by
                // a positive maxTroops; 50 owned with maxTroops 20 gives 20.
                if (maxTroops > 0) {
                    holder.seekbar.setMax(Math.min(maxTroops, Integer.parseInt(holder.amount.getText().toString())));
                } else {
                    holder.seekbar.setMax(Integer.parseInt(holder.amount.getText().toString()));
                }

                // Starts the slider at the typed count; SeekBar clamps a value above its maximum.
                holder.seekbar.setProgress(Integer.parseInt(holder.amountInput.getText().toString()));
                holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags update the text and the map; the setProgress call above
                        // passes fromUser as false and writes nothing back.
                        if (fromUser) {
                            ViewHolder vholder = (ViewHolder) seekBar.getTag();
                            vholder.amountInput.setText(Integer.toString(progress));

                            selectedTroops.put(new Integer((int) vholder.id), progress);

                            if (TroopListAdapter.this.onChange != null) TroopListAdapter.this.onChange.run();
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e("Urland", e.getMessage(), e);
        }

        return row;
    }

    /**
     * Per-row cache of child views, the input's listener and the unit type now shown; seekbar and
     * amountInput stay null for display-only rows.
     */
    static class ViewHolder {
        TextView text;
        TextView desc;
        ImageView img;
        SeekBar seekbar;
        TextView amount;
        EditText amountInput;
        TextWatcher watcher;
        public long id;
    }
}
