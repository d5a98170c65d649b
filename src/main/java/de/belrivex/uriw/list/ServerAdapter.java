/*
 * Lists game servers by name and gives the row whose id matches the current server id in the
 * UrlandIW singleton the pressed background; every other row gets the plain list shape. Rows are
 * inflated from the given layout once and reused through a ViewHolder tag. updateItems refreshes
 * the rows after the server list changes.
 */
package de.belrivex.uriw.list;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.belrivex.uriw.R;
import de.belrivex.uriw.UrImpWar;
import de.belrivex.uriw.UrlandIW;
import de.belrivex.uriw.pojo.UrlandServer;

import java.util.List;

public class ServerAdapter extends ArrayAdapter<UrlandServer> {
	Context context;
	int layoutResourceId;
	List<UrlandServer> data = null;

	public ServerAdapter(Context context, int layoutResourceId,
			List<UrlandServer> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		// With debugging on, logs the list and, when it is non-null, its size.
		if (UrImpWar.doDebug) Log.i("Urland", "ServerAdapter started with data="+data+(data!=null?"="+data.size():""));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.linearLayout = (LinearLayout) row
					.findViewById(R.id.linearLayout);
			holder.text = (TextView) row.findViewById(R.id.sl_txtHeader);
			holder.langView = (TextView) row.findViewById(R.id.sl_langView);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		UrlandServer server = data.get(position);
		holder.text.setText(server.name);
		// The background is set in both branches because a recycled row may still carry the
		// highlight of the server it showed before.
		if (UrlandIW.getInstance().getServerId() == server.id)
			holder.linearLayout
					.setBackgroundResource(R.drawable.list_selector_pressed);
		else
			holder.linearLayout.setBackgroundResource(R.drawable.listviewshape);

		return row;
	}

	public void updateItems(final List<UrlandServer> list) {
		// The copy is skipped when the caller passes the adapter's own list, since clearing it
		// first would also empty the source; either way the rows are redrawn.
		if (data != list) {
			data.clear();
			data.addAll(list);
		}
		this.notifyDataSetChanged();
	}

	static class ViewHolder {
		LinearLayout linearLayout;
		TextView text;
		TextView langView;
		TextView timestamp;
		int position;
	}
}
