/*
 * Lists missions with the questview_row layout, reusing rows through a ViewHolder kept in each
 * row's tag. Only missions of kind DESTROYCRYSTALS are filled in, with a fixed header string and
 * the sword.png bitmap from the UrlandIW singleton. getView looks up the description view but
 * never writes to it.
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
import de.belrivex.uriw.pojo.Mission;

import java.util.List;

public class MissionListAdapter extends ArrayAdapter<Mission> {
	private final Context context;
	private final List<Mission> data;

	public MissionListAdapter(final Context context, final List<Mission> data) {
		super(context, R.layout.questview_row, data);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;

		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.questview_row, parent, false);

			holder = new ViewHolder();
			holder.name = (TextView) row.findViewById(R.id.br_txtHeader);
			holder.description = (TextView) row
					.findViewById(R.id.br_description);
			holder.img = (ImageView) row.findViewById(R.id.br_img);
			row.setTag(holder);
		} else
			holder = (ViewHolder) row.getTag();

		final Mission mission = data.get(position);
		holder.position = position;
		// Other kinds pass through unchanged, so the row keeps whatever its inflated or recycled
		// views already show.
		if (mission.kind == Mission.DESTROYCRYSTALS) {
			holder.name.setText(R.string.destroyCrystalHead);
			holder.img.setImageBitmap(UrlandIW.getInstance().getBitmap(
					"sword.png"));
		}
		return row;
	}

	static class ViewHolder {
		TextView description;
		ImageView img;
		TextView name;
		int position;
	}
}
