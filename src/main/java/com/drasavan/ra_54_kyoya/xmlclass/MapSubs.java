/*
 * Maps one map_list element: two codes, latitude and longitude text, display_txt and an optional
 * nested MapDetail, all filled by Simple XML reflection and read only through getters.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="map_list",strict=false)
public class MapSubs implements Serializable {
	@Element(name="cd",required=false)
	private String cd;
	
	public String getCd() {
		return cd;
	}
	
	@Element(name="sub_cd",required=false)
	private String sub_cd;
	
	public String getSub_cd() {
		return sub_cd;
	}
	
	@Element(name="latitude",required=false)
	private String latitude;
	
	public String getLatitude() {
		return latitude;
	}
	
	@Element(name="longitude",required=false)
	private String longitude;
	
	public String getLongitude() {
		return longitude;
	}
	
	@Element(name="display_txt",required=false)
	private String display_txt;
	
	public String getDisplay_txt() {
		return display_txt;
	}
	

	/**
	 * Null when the map_list element has no map_detail child.
	 */
	@Element(name="map_detail",required=false)
	private MapDetail map_detail;
	
	public MapDetail getMap_detail() {
		return map_detail;
	}
}
