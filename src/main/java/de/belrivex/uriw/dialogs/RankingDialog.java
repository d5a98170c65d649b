/*
 * Shows two ranking lists, "pve" and "pvp", and each is backed by its own RankingAdapter that
 * starts empty. onCreate builds both lists first and then asks the launcher for both rankings,
 * passing this dialog as the RankingResult callback. received routes each answer to the adapter
 * that matches its type string. The constructor casts the context, so it must be an
 * AndroidLauncher.
 */
package de.belrivex.uriw.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.belrivex.uriw.AndroidLauncher;
import de.belrivex.uriw.R;
import de.belrivex.uriw.list.RankingAdapter;
import de.belrivex.uriw.listeners.RankingResult;
import de.belrivex.uriw.pojo.RankingEntry;

import java.util.ArrayList;
import java.util.LinkedList;

public class RankingDialog extends CustomDialog implements RankingResult {

	private final AndroidLauncher androidLauncher;
	private RankingAdapter pveAdapter;
	private RankingAdapter pvpAdapter;

	public RankingDialog(Context context) {
		super(context, R.layout.dialog_ranking);
		this.androidLauncher = (AndroidLauncher) context;
	}

	/**
	 * Returns null instead of throwing when building or showing the dialog fails, and logs the
	 * exception as a warning.
	 */
	public static RankingDialog create(final AndroidLauncher launcher) {
		RankingDialog rd = null;
		try {
			rd = new RankingDialog(launcher);
			rd.show();
		} catch (Exception ex) {
			Log.w("UrlandIW", ex.getMessage(), ex);
			rd = null;
		}
		return rd;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTabs();
		ListView toppvelist = (ListView) findViewById(R.id.toppvelist);
		pveAdapter = new RankingAdapter(getContext(), R.layout.ranking_row,
				new LinkedList<RankingEntry>());
		toppvelist.setAdapter(pveAdapter);
		toppvelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				RankingEntry re = pveAdapter.getItem(position);
			}
		});

		ListView toppvplist = (ListView) findViewById(R.id.toppvplist);
		pvpAdapter = new RankingAdapter(getContext(), R.layout.ranking_row,
				new LinkedList<RankingEntry>());
		toppvplist.setAdapter(pvpAdapter);
		toppvplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				RankingEntry re = pvpAdapter.getItem(position);
			}
		});

		// The requests come after both adapters exist, because received writes into them.
		androidLauncher.requestRanking("pve", this);
		androidLauncher.requestRanking("pvp", this);
	}

	@Override
	public void received(String type, ArrayList<RankingEntry> result) {
		// Any type other than "pve", including null, fills the pvp list.
		if ("pve".equals(type)) {
			this.pveAdapter.setData(result);
		} else {
			this.pvpAdapter.setData(result);
		}
	}

}
