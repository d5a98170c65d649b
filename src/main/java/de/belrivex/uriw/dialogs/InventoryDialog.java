/*
 * Shows a full-screen dialog with two filtered lists: the player's inventory and a shop. Each list
 * has a row of toggle buttons that pick one category (tb1, tb3 and tb4 for the inventory; stb1,
 * stb2 and stb3 for the shop), and each toggle call rebuilds the matching list from UrlandIW's
 * current data. onCreate must run first, because it binds the views and adapters that toggle,
 * stoggle and both update methods use. It opens on boxes and resources, then asks the server for
 * shop data and refreshes the shop list when the response arrives. The adapters get this dialog as
 * their InventoryUser, and buyItem and performUse hand the action to AndroidLauncher or UrlandIW
 * and close the dialog.
 */
package de.belrivex.uriw.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ToggleButton;

import de.belrivex.uriw.AndroidLauncher;
import de.belrivex.uriw.R;
import de.belrivex.uriw.UrlandIW;
import de.belrivex.uriw.list.InventoryAdapter;
import de.belrivex.uriw.list.InventoryUser;
import de.belrivex.uriw.list.ShopAdapter;
import de.belrivex.uriw.network.CustomJsonRequest;
import de.belrivex.uriw.network.NetworkResponse;
import de.belrivex.uriw.pojo.InventoryItem;
import de.belrivex.uriw.pojo.ShopItem;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class InventoryDialog extends CustomDialog implements InventoryUser {

	public InventoryDialog(Context context) {
		super(context, R.layout.inventorydialog);
		fullScreen = true;
	}
	
	/**
	 * Returns null when constructing or showing throws; the exception is only logged, so callers
	 * have to check the result.
	 */
	public static InventoryDialog create(AndroidLauncher activity) {
		InventoryDialog dlg=null;
		try {
			dlg=new InventoryDialog(activity);
			dlg.show();
		}
		catch (Exception e) {
			Log.w("UrlandIW", e.getMessage(), e);
		}
		return dlg;
	}
	
	private ToggleButton tb1;
	private ToggleButton tb3;
	private ToggleButton tb4;
	private InventoryAdapter inventoryAdapter;
	protected RecyclerView itemList;
	
	private ShopAdapter shopAdapter;
	private RecyclerView shopList;
	private ToggleButton stb1;
	private ToggleButton stb2;
	private ToggleButton stb3;
	
	/**
	 * Adds a store entry only when AndroidLauncher reports a price for the sku, so unpriced skus
	 * are skipped silently. The entry is always placed in the resource group with a fixed image,
	 * and its non-null priceString is what buyItem uses to route it to the store purchase.
	 */
	public void addSku(String sku) {
		if (AndroidLauncher.getInstance().getPrice(sku)!=null) {
			ShopItem si=new ShopItem();
			si.name=AndroidLauncher.getInstance().skuNames.get(sku);
			si.desc="";
			si.priceString=AndroidLauncher.getInstance().getPrice(sku);
			si.group="resource";
			si.image="plomb.png";
			si.sku=sku;
			shopAdapter.getItems().add(si);
		}
	}

	/**
	 * Items with a priceString come from addSku and are bought through AndroidLauncher by sku. All
	 * other items are bought through UrlandIW with the numeric user id. user must parse as an
	 * integer, or parseInt throws. An id of zero or below buys nothing and leaves the dialog open.
	 */
	@Override
	public void buyItem(String user, ShopItem item) {
		if (item.priceString!=null) {
			AndroidLauncher.getInstance().buyItem(item.sku);
			this.dismiss();
		} else {
			Integer i=Integer.parseInt(user);
			if (i>0) {
				UrlandIW.getInstance().buyItem(i, item);
				this.dismiss();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTabs();
		itemList=(RecyclerView) findViewById(R.id.itemlist);
		LinearLayoutManager llm=new LinearLayoutManager(getContext());
		llm.setAutoMeasureEnabled(false);
		inventoryAdapter=new InventoryAdapter(this, R.layout.itemview_row, new LinkedList<InventoryItem>());
		itemList.setAdapter(inventoryAdapter);
		itemList.setLayoutManager(llm);
		
		shopList=(RecyclerView)findViewById(R.id.shoplist);
		shopAdapter=new ShopAdapter(this, R.layout.shopitem_row,new LinkedList<ShopItem>());
		shopList.setAdapter(shopAdapter);
		LinearLayoutManager llm2=new LinearLayoutManager(getContext());
		llm2.setAutoMeasureEnabled(false);
		shopList.setLayoutManager(llm2);
		
		tb1 = (ToggleButton)findViewById(R.id.toggle1);
		tb1.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        toggle(1);
		    }
		});
		tb3 = (ToggleButton)findViewById(R.id.toggle3);
		tb3.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        toggle(3);
		    }
		});
		tb4 = (ToggleButton)findViewById(R.id.toggle4);
		tb4.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        toggle(4);
		    }
		});
		// Runs only after all three inventory buttons are bound, since toggle touches each of
		// them; it opens the inventory on the boxes tab.
		toggle(4);
		
		stb1 = (ToggleButton)findViewById(R.id.stoggle1);
		stb1.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        stoggle(1);
		    }
		});
		stb2 = (ToggleButton)findViewById(R.id.stoggle2);
		stb2.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        stoggle(2);
		    }
		});
		stb3 = (ToggleButton)findViewById(R.id.stoggle3);
		stb3.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        stoggle(3);
		    }
		});
		// Opens the shop on the resource tab from the data already held; the fetchShop callback
		// below rebuilds the list again once the server answers.
		stoggle(1);
		
		UrlandIW.getInstance().fetchShop(new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest response) {
				updateShopList();
			}
		});
	}
	
	@Override
	public void performUse(String user, InventoryItem item) {
		Integer i=Integer.parseInt(user);
		if (i>0) {
			UrlandIW.getInstance().useItem(i, item);
			dismiss();
		}
	}

	/**
	 * Leaves exactly one shop tab checked and pressed. An id outside 1 to 3 unchecks all three,
	 * and the rebuilt list is then empty.
	 */
	public void stoggle(int id) {
		stb1.setChecked(id==1);
		stb1.setPressed(id==1);
		stb2.setChecked(id==2);
		stb2.setPressed(id==2);
		stb3.setChecked(id==3);
		stb3.setPressed(id==3);
		updateShopList();
	}
	
	public void toggle(int id) {
		tb1.setChecked(id==1);
		tb1.setPressed(id==1);
		tb3.setChecked(id==3);
		tb3.setPressed(id==3);
		tb4.setChecked(id==4);
		tb4.setPressed(id==4);
		updateList();
	}
	
	/**
	 * Merges UrlandIW's inventory into the adapter's list in place. set starts as a copy of all
	 * shown items. A shown item whose id matches an inventory item gets its amount updated and, if
	 * its tab is checked, is struck from set. Whatever stays in set is removed at the end. For
	 * example, with tb1 checked, a shown box with id 5 and inventory amount 3 gets amount 3, stays
	 * in set and is removed.
	 */
	public void updateList() {
		Set<InventoryItem> set=new HashSet<InventoryItem>();
		set.addAll(inventoryAdapter.getItems());
		if (UrlandIW.getInstance().getInventory()!=null) {
			for (InventoryItem item : UrlandIW.getInstance().getInventory()) {
				boolean found=false;
				boolean toAdd=true;
				for (InventoryItem doItem : inventoryAdapter.getItems()) {
					if (doItem.id==item.id) {
						doItem.amount=item.amount;
						found=true;
						// resource and speed belong to tb1, boxes to tb4, and everything else to
						// tb3; updateShopList uses the same grouping with stb1, stb3 and stb2.
						if ("resource".equals(item.group)||"speed".equals(item.group)) {
							toAdd=tb1.isChecked();
						} else if ("boxes".equals(item.group)) {
							toAdd=tb4.isChecked();
						} else {
							toAdd=tb3.isChecked();
						}
						if (toAdd) set.remove(doItem);
					}
				}
				// For an item not yet shown, toAdd is still true here, so only the tab check below
				// decides whether the item is appended.
				if (!found&&toAdd) {
					if ("resource".equals(item.group)||"speed".equals(item.group)) {
						if (tb1.isChecked()) inventoryAdapter.getItems().add(item);
					} else if ("boxes".equals(item.group)) {
						if (tb4.isChecked()) inventoryAdapter.getItems().add(item);
					} else {
						if (tb3.isChecked()) inventoryAdapter.getItems().add(item);
					}
				}
			}
		}
		// Removing after the loops avoids changing the adapter's list while the inner loop
		// iterates over it.
		for (InventoryItem item : set) {
			inventoryAdapter.getItems().remove(item);
		}
		inventoryAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds the shop list from scratch on each call. Server items are filtered by the checked
	 * tab, and on the resource tab the four priced skus are appended after them. An exception
	 * while filling is logged, and the adapter is still notified, so the items added before the
	 * failure are shown.
	 */
	public void updateShopList() {
		Log.i("Urland","Updating shop list");
		shopAdapter.getItems().clear();
		try {
		if (UrlandIW.getInstance().getShopItems()!=null) {
			for (ShopItem item : UrlandIW.getInstance().getShopItems()) {
				if ("resource".equals(item.group)||"speed".equals(item.group)) {
					if (stb1.isChecked()) shopAdapter.getItems().add(item);
				} else if ("boxes".equals(item.group)) {
					if (stb3.isChecked()) shopAdapter.getItems().add(item);
				} else {
					if (stb2.isChecked()) shopAdapter.getItems().add(item);
				}
			}
		}
		if (stb1.isChecked()) {
			addSku("plomb50");
			addSku("plomb110");
			addSku("plomb300");
			addSku("plomb650");
		}
		} catch (Exception e) {
			Log.w("Urland", e.getMessage(), e);
		}
		shopAdapter.notifyDataSetChanged();
	}

}
