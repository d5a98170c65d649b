/*
 * Public-field holder for one shop entry: its texts, image, group, price as a number and as a
 * string, SKU and open action.
 */
package de.belrivex.uriw.pojo;

public class ShopItem {

	public int amount;
	public String desc;
	public String group;
	public long id;
	public String image;
	public String name;
	public String openAction;
	public long openAmount;
	public int price;
	public String priceString;
	public String sku;

}
