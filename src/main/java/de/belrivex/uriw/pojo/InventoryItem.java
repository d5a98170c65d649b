/*
 * Builds an item stack for one language: it copies the Item's fields, narrows the long amount to
 * int, and resolves name and description, falling back to English.
 */
package de.belrivex.uriw.pojo;

public class InventoryItem {

	public String	desc;
	public long		id;
	public int		amount;
	public String	name;
	public String	image;
	public String	group;
	public String	openAction;
	public long		openAmount;

	public InventoryItem(long aAmount, Item aItem, String aLang) {
		amount = (int) aAmount;
		id = aItem.id;
		group = aItem.group;
		image = aItem.image;
		openAction = aItem.openAction;
		openAmount = aItem.openAmount;
		name = aItem.getName(aLang);
		desc = aItem.getDesc(aLang);
	}

}
