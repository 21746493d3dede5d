/*
 * Maps a map_detail XML element onto optional string fields that Simple XML writes by reflection.
 * The class has only getters, so its values come solely from parsing or from Java deserialization.
 * It is used both directly inside Items and nested inside MapSubs.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict=false ignores extra children. Because every field is optional, an empty map_detail
 * element gives an object whose getters all return null.
 */
@Root(name="map_detail",strict=false)
public class MapDetail implements Serializable {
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
	
	/**
	 * The colors here have no "#ffffff" default, unlike those in Items, so each reads as null when
	 * its element is missing.
	 */
	@Element(name="title_bg_color",required=false)
	private String title_bg_color;
	
	public String getTitle_bg_color() {
		return title_bg_color;
	}
	
	@Element(name="title_color",required=false)
	private String title_color;

	public String getTitle_color() {
		return title_color;
	}
	
	@Element(name="bg_color",required=false)
	private String bg_color;

	public String getBg_color() {
		return bg_color;
	}
	
	@Element(name="color",required=false)
	private String color;

	public String getColor() {
		return color;
	}
	

	@Element(name="img_url",required=false)
	private String img_url;

	public String getImg_url() {
		return img_url;
	}
	
	@Element(name="name",required=false)
	private String name;

	public String getName() {
		return name;
	}
	
	@Element(name="detail",required=false)
	private String detail;

	public String getDetail() {
		return detail;
	}
	
	@Element(name="tel",required=false)
	private String tel;

	public String getTel() {
		return tel;
	}
	
	@Element(name="mail",required=false)
	private String mail;

	public String getMail() {
		return mail;
	}
	
	@Element(name="issue_date",required=false)
	private String issue_date;

	public String getIssue_date() {
		return issue_date;
	}
	

	/**
	 * Both detail and detail_rich are kept, each independently null when its element is absent.
	 */
	@Element(name="detail_rich",required=false)
	private String detail_rich;

	public String getDetail_rich() {
		return detail_rich;
	}
	
	@Element(name="strong_color",required=false)
	private String strong_color;

	public String getStrong_color() {
		return strong_color;
	}
	
	
	@Element(name="shop_no",required=false)
	private String shop_no;

	public String getShop_no() {
		return shop_no;
	}
	
	@Element(name="shop_name",required=false)
	private String shop_name;

	public String getShop_name() {
		return shop_name;
	}
	
	
			
}
