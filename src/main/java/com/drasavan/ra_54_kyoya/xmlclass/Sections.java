package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A <sections> block: its name and the items under it, inline.
 */
@Root(name="sections",strict=false)
public class Sections implements Serializable{

	/**
	 * strict=false lets unknown child elements through without failing the parse.
	 */
	@Element(name="name",required=false)
	private String name;

	/**
	 * Inline list; it stays null when no items elements are present.
	 */
	@ElementList(inline=true,name="items",required=false)
	private List<Items> items;

	public String getName() {
		return name;
	}

	public List<Items> getItems() {
		return items;
	}

	/**
	 * Returns the first item whose cd equals the argument, or null.
	 */
	public Items getItemsByCode(String code) {
		if (items == null) return null;
		for (Items item : items) {
			// Null items and items with a null cd are skipped, so a null code never matches.
			if (item != null && item.getCd() != null && item.getCd().equals(code)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Returns the first item whose type equals the argument, or null.
	 */
	public Items getItemsByType(String type) {
		if (items == null) return null;
		for (Items item : items) {
			// Null items and items with a null type are skipped, so a null argument never matches.
			if (item != null && item.getType() != null && item.getType().equals(type)) {
				return item;
			}
		}
		return null;
	}
}
