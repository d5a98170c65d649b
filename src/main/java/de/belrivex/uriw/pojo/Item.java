/*
 * Item definition with optional content entries and per-language texts keyed by language code;
 * getName and getDesc look up the requested language and fall back to "en".
 */
package de.belrivex.uriw.pojo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Item {

	private class ItemContent {

		private final int		amount;
		private final boolean	optional;
		private final long		what;

		public ItemContent(long aWhat, int aAmount, boolean aOptional) {
			what = aWhat;
			amount = aAmount;
			optional = aOptional;
		}

	}

	private class ItemText {

		private final String	desc;
		private final String	lang;
		private final String	name;

		public ItemText(String aLang, String aName, String aDesc) {
			lang = aLang;
			name = aName;
			desc = aDesc;
		}

	}

	public String				group;
	public long					id;
	public String				image;
	public String				openAction;
	public long					openAmount;
	public List<ItemContent>	content;
	public Map<String, ItemText>	texts	= new HashMap<String, ItemText>();

	public void addContent(long aWhat, int aAmount, boolean aOptional) {
		// content stays null until the first addContent call, so an item with no content has a
		// null list.
		if (content == null) {
			content = new LinkedList<Item.ItemContent>();
		}
		content.add(new ItemContent(aWhat, aAmount, aOptional));
	}

	public void addText(String aLang, String aName, String aDesc) {
		// A second text for the same language replaces the first.
		texts.put(aLang, new ItemText(aLang, aName, aDesc));
	}

	public String getDesc(String aLang) {
		// Any missing language falls back to "en"; if no "en" text was added either, texts.get
		// returns null and reading desc throws NullPointerException.
		if (!(texts.containsKey(aLang))) {
			aLang = "en";
		}
		return texts.get(aLang).desc;
	}

	public String getName(String aLang) {
		if (!(texts.containsKey(aLang))) {
			aLang = "en";
		}
		return texts.get(aLang).name;
	}

}
