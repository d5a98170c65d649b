/*
 * Callback for item lists: use an item with an amount given as text, or buy a shop item.
 */
package de.belrivex.uriw.list;

import de.belrivex.uriw.pojo.InventoryItem;
import de.belrivex.uriw.pojo.ShopItem;

public interface InventoryUser {
	public void performUse(String amount, InventoryItem item);
	public void buyItem(String buttonTag, ShopItem item);
}
