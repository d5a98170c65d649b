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
	private RankingAdapter topcAdapter;
	private RankingAdapter topbAdapter;

	public RankingDialog(Context context) {
		super(context, R.layout.dialog_ranking);
		this.androidLauncher = (AndroidLauncher) context;
	}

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
		topcAdapter = new RankingAdapter(getContext(), R.layout.ranking_row,
				new LinkedList<RankingEntry>());
		toppvelist.setAdapter(topcAdapter);
		toppvelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				RankingEntry re = topcAdapter.getItem(arg2);
			}
		});

		ListView toppvplist = (ListView) findViewById(R.id.toppvplist);
		topbAdapter = new RankingAdapter(getContext(), R.layout.ranking_row,
				new LinkedList<RankingEntry>());
		toppvplist.setAdapter(topbAdapter);
		toppvplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				RankingEntry re = topbAdapter.getItem(arg2);
			}
		});

		androidLauncher.requestRanking("pve", this);
		androidLauncher.requestRanking("pvp", this);
	}

	@Override
	public void received(String type, ArrayList<RankingEntry> result) {
		if ("pve".equals(type)) {
			this.topcAdapter.setData(result);
		} else {
			this.topbAdapter.setData(result);
		}
	}

}
