/*
 * Lets the player pick a campaign mission and start it on three pages of a pager with paging
 * disabled: the mission list, the chosen mission's details with costs and reward, and troop
 * selection. Tapping a mission fills the detail page and moves to page 1. Ok moves to page 2, and
 * yes sends the mission and the chosen troops to the server. On an OK status the game starts the
 * mission and the dialog closes. The back and no buttons step back one page, and the dialog closes
 * only from page 0. selectedTroops is handed to the troop adapter, and finish reads the counts
 * from it.
 */
package de.belrivex.uriw.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.belrivex.uriw.AndroidLauncher;
import de.belrivex.uriw.R;
import de.belrivex.uriw.UrImpWar;
import de.belrivex.uriw.UrlandIW;
import de.belrivex.uriw.list.CostAdapter;
import de.belrivex.uriw.list.CostHolder;
import de.belrivex.uriw.list.MissionListAdapter;
import de.belrivex.uriw.list.ScreenSlidePagerAdapter;
import de.belrivex.uriw.list.TroopListAdapter;
import de.belrivex.uriw.network.CustomJsonRequest;
import de.belrivex.uriw.network.NetworkResponse;
import de.belrivex.uriw.pojo.Item;
import de.belrivex.uriw.pojo.Mission;
import de.belrivex.uriw.pojo.MissionEnvironment;
import de.belrivex.uriw.pojo.UnitCounter;
import de.belrivex.uriw.util.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Missionen (Kampagne) wählen
 *
 */
public class MissionsDialog extends CustomDialog {

	private final List<Mission> missions;

	public MissionsDialog(Context context, List<Mission> missions) {
		super(context, R.layout.viewpagerdialog);
		fullScreen=true;
		this.missions=missions;
	}
	
	private Mission selectedMission;

	private MissionListAdapter missionAdapter;
	private ListView missionList;

	/**
	 * The same map object is passed to TroopListAdapter in onCreate, so it has to stay this
	 * instance; finish sums its positive values.
	 */
	protected HashMap<Integer, Integer> selectedTroops = new HashMap<Integer,Integer>();
	private TroopListAdapter troopAdapter;
	private ListView troopList;
	
	private TextView missionHeader;
	private TextView missionBody;
	private View mAScene;
	private View mBScene;
	private View mCScene;

	/**
	 * Moves from the detail page to the troop page, index 2 in the pager's view order.
	 */
	private void accept() {
		mPager.setCurrentItem(2);
	}

	/**
	 * Dialog instanzieren, anzeigen
	 */
	public static void create(AndroidLauncher activity, List<Mission> missions) {
		try {
			MissionsDialog dlg=new MissionsDialog(activity, missions);
			dlg.show();
		}
		catch (Exception e) {
			Log.w("UrlandIW", e.getMessage(), e);
		}
	}

	/**
	 * Mission wählen und abschicken (an Server, um Mission Environment zu erzeugen)
	 */
	private void finish() {
		// Only positive counts are summed, so a map that is empty or holds only zeros shows the
		// troops-required toast and never contacts the server. For example, {3=5, 7=0} sums to 5
		// and starts the mission.
		boolean found=selectedTroops.isEmpty()==false;
		long sumTroops=0;
		if (found) {
			for (Map.Entry<Integer, Integer> e: selectedTroops.entrySet()) {
				if (e.getValue()>0) sumTroops+=e.getValue();
			}
		}
		if (sumTroops>0) {
			UrlandIW.getInstance().startMission(selectedMission, selectedTroops, new NetworkResponse() {
				@Override
				public void onResponse(CustomJsonRequest response) {
					if (UrImpWar.doDebug) Log.i("UrlandIW", response.response.toString());
					// optString defaults to an empty string, so a missing status is treated like
					// any non-OK answer: an error dialog appears and this dialog stays open.
					if (response.response.optString("status","").equals("OK")) {
						MissionEnvironment env = UrlandIW.getInstance().parseMissionEnvironment(response.response);
						// The parsed environment gets the selected mission attached before the
						// game receives it.
						env.setMission(selectedMission);
						AndroidLauncher.getInstance().getGame().startMission(env);
						MissionsDialog.this.dismiss(); // Dialog löschen
					} else {
						InfoDialog.create((AndroidLauncher) MissionsDialog.this.c, MissionsDialog.this.c.getString(R.string.error), MissionsDialog.this.c.getString(R.string.missionStartError));
					}
				}
			});
		} else {
			Toast.makeText(c, c.getString(R.string.troopsRequired), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Truppenliste holen
	 */
	private List<UnitCounter> getTroopList() {
		return UrlandIW.getInstance().getTroopList();
	}

	/**
	 * Mission als ausgewählt anzeigen (ein paar InfoDetails wie Kosten und Resultat anzeigen)
	 */
	private void selectMission(Mission mission) {
		selectedMission = mission;
		String lang = c.getString(R.string.lang);

		// Only DESTROYCRYSTALS missions fill the detail page. For any other kind, the header, body
		// and lists keep what an earlier selection set, yet the pager still moves to the details.
		if (mission.kind == Mission.DESTROYCRYSTALS) {
			missionHeader.setText(R.string.destroyCrystalHead);
			missionBody.setText(R.string.destroyCrystalBody);
		
			ListView listView=(ListView) mBScene.findViewById(R.id.sd_listView);
			CostAdapter aa=new CostAdapter(getContext(), R.layout.costitem, new ArrayList<CostHolder>());
			
			ArrayList<CostHolder> list=new ArrayList<CostHolder>();
			// A CostHolder takes an icon id (0 for none), a label, the required amount and the
			// available amount. The timer row passes the timer for both amounts.
			if (selectedMission.timer>0) list.add(new CostHolder(0,c.getString(R.string.time), selectedMission.timer, selectedMission.timer));
			
			// A required item is listed only when both its id and amount are positive and the
			// world can load it; the player's inventory count of that item is the available
			// amount.
			if (selectedMission.requiredAmount>0&&selectedMission.requiredItem>0) {
				Item rs=UrlandIW.getInstance().getWorld().loadItem(selectedMission.requiredItem);
				if (rs!=null) list.add(new CostHolder(0,rs.getName(lang), selectedMission.requiredAmount, UrlandIW.getInstance().getInventoryAmount(selectedMission.requiredItem)));
			}
			
			// Each resource row appears only for a cost above zero and is paired with the player's
			// current stock of that resource.
			if (selectedMission.cost.getStone()>0)
				list.add(new CostHolder(R.drawable.res_stone, c.getString(R.string.stone), selectedMission.cost.getStone(), UrlandIW.getInstance().getResource().getStone()));
			if (selectedMission.cost.getWood()>0)
				list.add(new CostHolder(R.drawable.res_wood, c.getString(R.string.wood), selectedMission.cost.getWood(), UrlandIW.getInstance().getResource().getWood()));
			if (selectedMission.cost.getOre()>0)
				list.add(new CostHolder(R.drawable.res_ore, c.getString(R.string.ore), selectedMission.cost.getOre(), UrlandIW.getInstance().getResource().getOre()));
			if (selectedMission.cost.getGold()>0)
				list.add(new CostHolder(R.drawable.res_gold, c.getString(R.string.gold), selectedMission.cost.getGold(), UrlandIW.getInstance().getResource().getGold()));
			if (selectedMission.cost.getEnergy()>0)
				list.add(new CostHolder(0, c.getString(R.string.energy), selectedMission.cost.getEnergy(), UrlandIW.getInstance().getResource().getEnergy()));
			
			listView.setAdapter(aa);
			aa.setData(list);

			boolean ok=true;
			for (CostHolder ch : list) {
				if (!ch.isFulfilled()) ok=false;
			}
			
			// Sizing runs after setData, so the height matches the new rows.
			setListViewHeightBasedOnItems(listView);
			
			ListView rl=(ListView)mBScene.findViewById(R.id.reward_listView);
			CostAdapter raa=new CostAdapter(getContext(), R.layout.report_resources, new ArrayList<CostHolder>());
			ArrayList<CostHolder> rlist=new ArrayList<CostHolder>();
			// The reward list holds at most one row, the reward item with amount 1. It stays empty
			// when rewardItem is 0 or the item cannot be loaded.
			if (selectedMission.rewardItem>0) { // Belohnungsitem
				Item rs=UrlandIW.getInstance().getWorld().loadItem(selectedMission.rewardItem);
				if (rs!=null) rlist.add(new CostHolder(0,rs.getName(lang), 1,1));
			}
			rl.setAdapter(raa);
			raa.setData(rlist);
			setListViewHeightBasedOnItems(rl);
		}
		
		mPager.setCurrentItem(1); // Missionsdetails anzeigen
	}

	@Override
	public void onBackPressed() {
		if (mPager.getCurrentItem()>0) {
			mPager.setCurrentItem(mPager.getCurrentItem()-1);
		} else {
			super.onBackPressed();
		}
	}
	
	private CustomViewPager mPager;
	private ScreenSlidePagerAdapter mPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The three pages are inflated here and given to ScreenSlidePagerAdapter in list, details,
		// troops order. That order fixes the indices 0, 1 and 2 used by accept, selectMission and
		// onBackPressed.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAScene = inflater.inflate(R.layout.fragment_missionlist, mPager);
        mBScene = inflater.inflate(R.layout.fragment_missiondetail, mPager);
        mCScene = inflater.inflate(R.layout.fragment_missionaccept, mPager);
		
		missionList = (ListView)mAScene.findViewById(R.id.list);
		missionHeader=(TextView) mBScene.findViewById(R.id.detailName);
		missionBody=(TextView) mBScene.findViewById(R.id.detailShort);
		mBScene.findViewById(R.id.no_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mBScene.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accept();
			}
		});
		mCScene.findViewById(R.id.no_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mCScene.findViewById(R.id.yes_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		missionAdapter = new MissionListAdapter(this.getContext(), missions);
		missionList.setAdapter(missionAdapter);
		missionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Mission item = missionAdapter.getItem(position);
				selectMission(item);
			}
		});

		troopList = (ListView) mCScene.findViewById(R.id.trooplist);
		// The troop list is read once, when the dialog is created, and the adapter gets an empty
		// Runnable as its callback.
		troopAdapter = new TroopListAdapter(this.getContext(), getTroopList(), selectedTroops, new Runnable() {
			@Override
			public void run() {
			}
		});
		troopList.setAdapter(troopAdapter);
		
		mPager=(CustomViewPager) findViewById(R.id.pager);
		
		// With paging disabled here, the page changes come from the setCurrentItem calls in this
		// class.
		mPager.setPagingEnabled(false);
		mPagerAdapter = new ScreenSlidePagerAdapter();
		mPagerAdapter.setViews(new View[]{mAScene,mBScene,mCScene});
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(0);
	}
}
