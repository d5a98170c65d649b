package de.belrivex.uriw.dialogs;

import android.content.Context;

import de.belrivex.uriw.pojo.InventoryItem;

/**
 * Callbacks a boost list uses: spend an item and obtain a Context.
 */
public interface BoostDialogInterface {

	public void use(InventoryItem item);

	public Context getContext();

}
