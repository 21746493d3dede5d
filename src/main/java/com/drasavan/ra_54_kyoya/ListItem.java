/*
 * Holds the values of one list row as plain strings, set one at a time and read back through
 * accessors. Colours, the image location and the release time stay as unparsed text, so any
 * parsing or checking falls to the code that reads them. Nothing here validates a value or
 * replaces a null, and a field that was never set reads back as null.
 */
package com.drasavan.ra_54_kyoya;

/**
 * One row of ListViewActivity's list, as ListViewAdapter draws it.
 */
public class ListItem {
	private String listItemType;
	private String itemCd;
	private String tag;
	private String title;
	private String bgColor;
	private String textColor;
	private String imageUrl;
	private String releasedAt;

	public String getListItemType() {
		return listItemType;
	}

	public void setListItemType(String listItemType) {
		this.listItemType = listItemType;
	}

	public void setItemCd(String itemCd) {
		this.itemCd = itemCd;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getReleasedAt() {
		return releasedAt;
	}

	public void setReleasedAt(String releasedAt) {
		this.releasedAt = releasedAt;
	}
}
