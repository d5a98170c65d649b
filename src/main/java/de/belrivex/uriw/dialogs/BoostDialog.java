/*
 * Shows a house's boost progress and the player's boost items, and lets the player spend one.
 * onCreate starts the list with an empty adapter, requests the inventory through UrlandIW and
 * refills the list when the response arrives. It then starts a one-second loop that refreshes the
 * progress bar and time text until the dialog closes or the house finishes. Using an item calls
 * UrlandIW.boost; its callback lowers the item count, drops the item from the inventory at zero,
 * refreshes the list and passes the boost time to the house.
 */
package de.belrivex.uriw.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.belrivex.uriw.AndroidLauncher;
import de.belrivex.uriw.R;
import de.belrivex.uriw.UrlandIW;
import de.belrivex.uriw.list.BoostAdapter;
import de.belrivex.uriw.network.CustomJsonRequest;
import de.belrivex.uriw.network.NetworkResponse;
import de.belrivex.uriw.pojo.House;
import de.belrivex.uriw.pojo.InventoryItem;

import java.util.LinkedList;
import java.util.List;

public class BoostDialog extends CustomDialog implements BoostDialogInterface {

    protected House house;
    private BoostAdapter adapter;
    private ListView lv;
    
    private Handler mHandler;
    /**
     * Reposts itself every 1000 ms; the isShowing check ends the loop once the dialog is
     * dismissed.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
            	AndroidLauncher.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateProgress();
					}
            	});
            } catch (Exception e) {
            	Log.e("UrlandIW", e.getMessage(), e);
            }
            if (isShowing()) mHandler.postDelayed(mRunnable, 1000);
        }
    };

    private ProgressBar progressbar;
    private TextView remainingTime;
	
    public BoostDialog(Activity activity, int layout, House house) {
        super(activity, layout);
        this.house = house;
        // Set before show so that CustomDialog.onCreate keeps the default window size.
        fullScreen = false;
        setCancelable(true);
    }

	public static void showDialog(Activity c, House house) {
		CustomDialog td = new BoostDialog(c, R.layout.dialog_boost, house);
		td.setCancelable(true);
		td.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		lv  = (ListView) findViewById(R.id.trooplist);
		adapter = new BoostAdapter(this, R.layout.boost_row, new LinkedList<InventoryItem>());
		progressbar  = (ProgressBar) findViewById(R.id.progressbar);
		remainingTime  = (TextView) findViewById(R.id.remainingTime);
		mHandler = new Handler();
		lv.setAdapter(adapter);
		
		UrlandIW.getInstance().fetchInventory(AndroidLauncher.getInstance(), new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest request) {
				updateItems();
			}
		});
		
		lv.setEmptyView(findViewById(R.id.noBoosts));
		updateProgress();
		mHandler.postDelayed(mRunnable, 1000);
	}

	/**
	 * Reads the boost items on the calling thread, which may be a network callback, then swaps
	 * them into the adapter on the UI thread.
	 */
	public void updateItems() {
		final List<InventoryItem> list = UrlandIW.getInstance().findInventoryType("boost");
		AndroidLauncher.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					adapter.changeItems(list);
				} catch (Exception e) {}
			}
		});
	}

	public void updateProgress() {
		try {
			// The fraction from getPercent is scaled for the bar, e.g. 0.375 becomes 37 after the
			// int cast.
			progressbar.setProgress((int)(house.getPercent(AndroidLauncher.getInstance().getGame())*100f));
			remainingTime.setText(getContext().getString(
					R.string.remainingTime, house.getTimeLeft(AndroidLauncher.getInstance().getGame())));
		} catch (Exception e) {}

		// Closes the dialog once the fraction reaches 1 or the remaining-time text is empty, which
		// also stops the refresh loop.
		if (house.getPercent(AndroidLauncher.getInstance().getGame()) >= 1f 
				|| "".equals(house.getTimeLeft(AndroidLauncher.getInstance().getGame()))) {
			this.dismiss();
		}
	}

	@Override
	public void use(InventoryItem item) {
		Log.i("UrlandIW", "Selected Boost "+item.id);
		final InventoryItem fitem = item;
		UrlandIW.getInstance().boost(house, item, new Runnable() {
			@Override
			public void run() {
				fitem.amount--;
				if (fitem.amount < 1) {
					UrlandIW.getInstance().getInventory().remove(fitem);
				}
				updateItems();
				try {
					// openAmount is scaled by 60000 milliseconds, e.g. 5 passes 300000.
					house.boost(fitem.openAmount*60000l);
				} catch (Exception e) {
				}
			}
		});
	}

}
