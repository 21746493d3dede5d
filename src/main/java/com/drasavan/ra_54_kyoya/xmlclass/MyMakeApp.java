/*
 * Serves as the root binding for the mymakeapp XML document, one class that spans many unrelated
 * settings and results: maintenance status, location, member data, coupon and location-device
 * settings, wait status, member introduction and coupon possession. The Simple XML framework fills
 * each field from the child element named in its annotation; every element is optional and unknown
 * ones are skipped, so a given reply fills only some fields and leaves the rest null. Nested
 * elements map to their own binding classes such as Members, MemberOption, MemberIntroduction and
 * PossessionList. Apart from plain getters and two setters, getSpecifiedItems walks the parsed
 * items tree to find an Items node by code.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "mymakeapp",strict = false)
public class MyMakeApp implements Serializable {
	
	/**
	 * Raw text; deciding whether maintenance is on means comparing this string, and null means the
	 * reply had no maintenance element.
	 */
	@Element(name = "maintenance", required = false)
	private String maintenance;
	
	@Element(name = "maintenance_msg" , required = false)
	private String maintenance_msg;
	
	/**
	 * Coordinates arrive as text and must be parsed before use; absence of either element leaves
	 * its field null.
	 */
	@Element(name = "latitude" , required = false)
	private String latitude;
	
	@Element(name = "longitude" , required = false)
	private String longitude;
	
	@Element(name = "region", required = false)
	private String region;
	
	/**
	 * Root of the tree that getSpecifiedItems searches; when this element is missing that method
	 * returns null.
	 */
	@Element(name= "items" , required = false)
	private Items items;
	
	@Element(name = "member" , required = false)
	private Members member;
	
	@Element(name = "member_option" , required = false)
	private MemberOption member_option;
	
	@Element(name = "member_type" , required = false)
	private MemberType member_type;
	
	@Element(name = "member_parse_segment" , required = false)
	private MemberParseSegment member_parse_segment;
	
	@Element(name = "coupon_change_type" , required = false)
	private String coupon_change_type;
	
	@Element(name = "coupon_used_type" , required = false)
	private String coupon_used_type;
	
	@Element(name = "location_device_type" , required = false)
	private String location_device_type;
	
	@Element(name = "page_index" , required = false)
	private String page_index;
	
	@Element(name = "android_url" , required = false)
	private String android_url;
	
	@Element(name = "iphone_url" , required = false)
	private String iphone_url;
	
	@Element(name = "geofencing_list" , required = false)
	private GeofencingList geofencing_list;
	
	/**
	 * The Java field name differs from the XML element name; the parser matches on the annotation
	 * name bluetus only.
	 */
	@Element(name = "bluetus" , required = false)
	private BluetusParams bluetus_params;
	  
	//response
	@Element(name = "url" , required = false)
	private String url;
	
	@Element(name = "result" , required = false)
	private String result;
	
	@Element(name = "shop_no", required = false)
	private String shop_no;
	
	@Element(name = "shop_name", required = false)
	private String shop_name;
	
	@Element(name = "is_bluetus" , required = false)
	private String is_bluetus;
	
	@Element(name = "no_reception_bluetus_msg" , required = false)
	private String no_reception_bluetus_msg;
	
	//waittime
	@Element(name = "wait_status" , required = false)
	private String wait_status;
	
	@Element(name = "msg_wait" , required = false)
	private String msg_wait;
	
	@Element(name = "msg_none" , required = false)
	private String msg_none;
	
	@Element(name = "msg_guide" , required = false)
	private String msg_guide;
	
	@Element(name = "msg_after" , required = false)
	private String msg_after;
	
	@Element(name = "msg_notice" , required = false)
	private String msg_notice;
	
	/**
	 * This flag, the opening and closing values and the counts and times below are all text;
	 * convert them before any arithmetic or comparison.
	 */
	@Element(name = "is_24" , required = false)
	private String is_24;
	
	@Element(name = "opening" , required = false)
	private String opening;
	
	@Element(name = "closing" , required = false)
	private String closing;
	
	@Element(name = "possible_count" , required = false)
	private String possible_count;
	
	@Element(name = "wait_group_count" , required = false)
	private String wait_group_count;
	
	@Element(name = "wait_time" , required = false)
	private String wait_time;
	
	@Element(name = "my_turn" , required = false)
	private String my_turn;
	
	@Element(name = "my_wait_time" , required = false)
	private String my_wait_time;

	/**
	 * Nested binding; null unless the reply contains a member_introduction element.
	 */
	@Element(name = "member_introduction" , required = false)
	private MemberIntroduction member_introduction;

	@Element(name = "use_flg" , required = false)
	private String use_flg;

	@Element(name = "lot_possible" , required = false)
	private String lot_possible;

	/**
	 * Coupons held, with lookup by code and counting available through PossessionList's helpers.
	 */
	@Element(name = "possession_list" , required = false)
	private PossessionList possession_list;

	@Element(name = "coupon_cd" , required = false)
	private String coupon_cd;

	@Element(name = "possession_cd" , required = false)
	private String possession_cd;

	@Element(name = "introduction_cd" , required = false)
	private String introduction_cd;

	@Element(name = "nouse_member_mail" , required = false)
	private String nouse_member_mail;

	@Element(name = "acquire_multiple_points_for_bluetooth" , required = false)
	private String acquire_multiple_points_for_bluetooth;

	@Element(name = "map_navi" , required = false)
	private String map_navi;

	@Element(name = "googlemap_api_key" , required = false)
	private String googlemap_api_key;

	@Element(name = "use_csdelight" , required = false)
	private String use_csdelight;

	@Element(name = "use_lot_point" , required = false)
	private String use_lot_point;

	@Element(name = "use_member_auth" , required = false)
	private String use_member_auth;

	public String getMaintenance() {
		return maintenance;
	}

	public String getMaintenance_msg() {
		return maintenance_msg;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getRegion() {
		return region;
	}

	public Items getItems() {
		return items;
	}

	public Members getMember() {
		return member;
	}

	public MemberOption getMember_option() {
		return member_option;
	}

	public MemberType getMember_type() {
		return member_type;
	}

	public String getCoupon_change_type() {
		return coupon_change_type;
	}

	public String getCoupon_used_type() {
		return coupon_used_type;
	}

	public String getLocation_device_type() {
		return location_device_type;
	}

	public BluetusParams getBluetus_params() {
		return bluetus_params;
	}

	public MemberParseSegment getMember_parse_segment() {
		return member_parse_segment;
	}

	public String getPage_index() {
		return page_index;
	}

	public String getAndroid_url() {
		return android_url;
	}

	public String getIphone_url() {
		return iphone_url;
	}

	public GeofencingList getGeofencing_list() {
		return geofencing_list;
	}

	public String getUrl() {
		return url;
	}

	public String getResult() {
		return result;
	}

	public String getShop_no() {
		return shop_no;
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getIs_bluetus() {
		return is_bluetus;
	}

	public String getNo_reception_bluetus_msg() {
		return no_reception_bluetus_msg;
	}

	public String getWait_status() {
		return wait_status;
	}

	public String getMsg_wait() {
		return msg_wait;
	}

	public String getMsg_none() {
		return msg_none;
	}

	public String getMsg_guide() {
		return msg_guide;
	}

	public String getMsg_after() {
		return msg_after;
	}

	public String getMsg_notice() {
		return msg_notice;
	}

	public String getIs_24() {
		return is_24;
	}

	public String getOpening() {
		return opening;
	}

	public String getClosing() {
		return closing;
	}

	public String getPossible_count() {
		return possible_count;
	}

	public String getWait_group_count() {
		return wait_group_count;
	}

	public String getWait_time() {
		return wait_time;
	}

	public String getMy_turn() {
		return my_turn;
	}

	public String getMy_wait_time() {
		return my_wait_time;
	}

	public MemberIntroduction getMember_introduction() {
		return member_introduction;
	}

	public String getUse_flg() {
		return use_flg;
	}

	public String getLot_possible() {
		return lot_possible;
	}

	public PossessionList getPossession_list() {
		return possession_list;
	}

	public String getCoupon_cd() { return coupon_cd;}

	public String getPossession_cd() { return possession_cd;	}

	public String getIntroduction_cd() {	return introduction_cd;	}

	public String getNouse_member_mail() { return nouse_member_mail; }

	public String getAcquire_multiple_points_for_bluetooth() { return acquire_multiple_points_for_bluetooth; }

	public String getMap_navi() {
		return map_navi;
	}

	public String getGooglemap_api_key() {
		return googlemap_api_key;
	}

	public String getUse_csdelight() {
		return use_csdelight;
	}

	public String getUse_lot_point() {
		return use_lot_point;
	}

	public String getUse_member_auth() {
		return use_member_auth;
	}

	/**
	 * Named setMembers rather than setMember; it swaps the nested member object, for instance to
	 * replace the parsed one.
	 */
	public void setMembers(Members member) {
		this.member = member;
	}

	/**
	 * Named setMemberOption rather than after the field; it replaces the nested option object.
	 */
	public void setMemberOption(MemberOption member_option) {
		this.member_option = member_option;
	}

	// Looks up the items with the given code in the top-level sections, then one level deeper
	public Items getSpecifiedItems(String code) {
		// Without items or its sections list there is nothing to search, so null is returned, the
		// same value as when no match is found.
		if (getItems() == null || getItems().getSections() == null) {
			return null;
		}

		// Search order is per top-level section: each section is checked directly, then its child
		// items' sections, before the loop moves on, so a nested match in an earlier section wins
		// over a direct match in a later one. Example: with sections A and B, where A has no
		// direct match but one of its children matches and B matches directly, the child match
		// under A is returned.
		for(Sections sections:getItems().getSections()){
			// Null entries in the parsed list are skipped rather than dereferenced.
			if(sections == null) continue;

			// Matching itself is decided by getItemsByCode; any non-null result is returned at
			// once.
			Items items = sections.getItemsByCode(code);
			if(items != null){
				return items;
			} else {
				// Descends only when this section has child items; a null or empty list moves
				// straight to the next top-level section.
				if(sections.getItems() != null && sections.getItems().size()>0){
					for(Items items2:sections.getItems()){
						// Child items without sections cannot hold a match at the next level, so
						// they are skipped.
						if(items2 == null || items2.getSections()==null) continue;

						for(Sections sections2:items2.getSections()){
							if(sections2 == null) continue;

							// This is the deepest level examined; a match further down the tree is
							// never found.
							Items items3 = sections2.getItemsByCode(code);
							if(items3 != null){
								return items3;
							}
						}
					}
				}
			}
		}
		// Reached when no section at either level matched.
		return null;
	}

}
