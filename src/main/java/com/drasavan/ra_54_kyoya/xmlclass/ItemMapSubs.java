/*
 * Collects the map_list elements under <item_map_sub> into a MapSubs list. The getter is named
 * getMapSubs, and it returns null when no entries exist.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 地図情報composite
 */
@Root(name = "item_map_sub", strict = false)
public class ItemMapSubs implements Serializable {
	
	// 地図情報
	@ElementList(inline = true, name = "map_list", required = false)
	private List<MapSubs> map_list;
	public List<MapSubs> getMapSubs(){
		return map_list;
	}
	
	/** コンストラクタ */
    public ItemMapSubs(){
    }
}
