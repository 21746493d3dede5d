/*
 * Holds one items XML element as a flat set of optional fields that the Simple XML framework fills
 * by reflection while reading a document. Each field is matched to a child element by the name in
 * its annotation. Scalar values stay as raw strings, repeated children are gathered into inline
 * lists, and single nested elements become objects of other mapping classes such as MapDetail or
 * TopList. When an element is absent, the eleven fields initialised to "#ffffff" keep that value
 * and every other field stays null. The getters and setters read and write the fields directly,
 * with no validation, copying or parsing, so callers share the same list and object references the
 * instance holds.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict=false makes the reader skip child elements and attributes that have no matching field, so
 * extra data in the response does not make parsing fail. The framework creates the object through
 * the implicit no-argument constructor, so adding a constructor with parameters would need a
 * no-argument one kept beside it. Because the class is Serializable, Java serialization of an
 * instance also walks its lists and nested objects, so Youtube, Sections and the other element
 * types must be serializable too, or writing fails with NotSerializableException.
 */
@Root(name="items",strict=false)
public class Items implements Serializable{
	/**
	 * With inline=true the youtube entries sit as repeated children directly inside items, with no
	 * wrapping list element. If none are present the field is left null, not an empty list, so
	 * callers must check for null before iterating.
	 */
	@ElementList(inline=true,name="youtube",required=false)
	private List<Youtube> youtube;
	
	/**
	 * required=false, used on this and every later element, lets the element be missing without a
	 * parse exception. A missing element leaves the field at its initial value, which is null for
	 * every field that has no initializer.
	 */
	@Element(name="external_system",required=false)
	private String external_system;
	
	@Element(name="img_url",required=false)
	private String img_url;
	
	@Element(name="detail",required=false)
	private String detail;
	
	@Element(name="issue_date",required=false)
	private String issue_date;
	
	@Element(name="tel",required=false)
	private String tel;
	
	@Element(name="mail",required=false)
	private String mail;
	
	@Element(name="check_msg",required=false)
	private String check_msg;

	/**
	 * Inline like youtube: section entries appear directly under items, and the field stays null
	 * when there are none.
	 */
	@ElementList(inline=true,name="sections",required=false)
	private List<Sections> sections;

	@Element(name="cd",required=false)
	private String cd;

	/**
	 * The update date is kept as unparsed text, so any date format is for the caller to interpret.
	 */
	@Element(name="upd_date",required=false)
	private String upd_date;

	@Element(name="name",required=false)
	private String name;

	@Element(name="type",required=false)
	private String type;
	
	@Element(name="img_top_url",required=false)
	private String img_top_url;

	@Element(name="menu_type",required=false)
	private String menu_type;
	
	@Element(name="item_icon_url",required=false)
	private String item_icon_url;
	
	/**
	 * Unlike most fields, this and the next ten color strings start as "#ffffff". When the element
	 * is absent, the framework leaves the initializer value in place, so getTitle_bg_color()
	 * returns "#ffffff" instead of null. When the element is present, its text replaces the
	 * default without any format check.
	 */
	@Element(name="title_bg_color",required=false)
	private String title_bg_color="#ffffff";
	
	@Element(name="title_color",required=false)
	private String title_color="#ffffff";
	
	@Element(name="bg_color",required=false)
	private String bg_color="#ffffff";
	
	@Element(name="color",required=false)
	private String color="#ffffff";
	
	@Element(name="section_bg_color",required=false)
	private String section_bg_color="#ffffff";
	
	@Element(name="section_color",required=false)
	private String section_color="#ffffff";
	
	@Element(name="item_bg_color",required=false)
	private String item_bg_color="#ffffff";
	
	@Element(name="item_color",required=false)
	private String item_color="#ffffff";
	
	@Element(name="item_icon_color",required=false)
	private String item_icon_color="#ffffff";
	
	@Element(name="item_icon_bg_color",required=false)
	private String item_icon_bg_color="#ffffff";
	
	@Element(name="item_icon_border_color",required=false)
	private String item_icon_border_color="#ffffff";
	
	@Element(name="list_type",required=false)
	private String list_type;
	
	@Element(name="web_url",required=false)
	private String web_url;

	/**
	 * The id type and the use_* values that follow are stored as raw text, so callers compare them
	 * as strings; none is converted to a boolean or number here.
	 */
	@Element(name="id_type",required=false)
	private String id_type;
	
	@Element(name="use_nickname",required=false)
	private String use_nickname;
	
	@Element(name="use_birthday",required=false)
	private String use_birthday;
	
	@Element(name="use_gender",required=false)
	private String use_gender;
	
	@Element(name="use_address",required=false)
	private String use_address;
	
	@Element(name="use_tel",required=false)
	private String use_tel;
	
	@Element(name="use_introduction",required=false)
	private String use_introduction;
	
	/**
	 * Point amounts are text; callers that add them must parse them first, and a missing element
	 * reaches them as null.
	 */
	@Element(name="introducer_point",required=false)
	private String introducer_point;
	
	@Element(name="guest_point",required=false)
	private String guest_point;
	
	@Element(name="unlock_segment",required=false)
	private String unlock_segment;
	
	
	/**
	 * coupons and galleries are inline lists with the same rule as youtube: repeated children
	 * directly under items, or a null field when none appear.
	 */
	@ElementList(inline=true,name="coupons",required=false)
	private List<Coupons> coupons;
	
	@ElementList(inline=true,name="galleries",required=false)
	private List<Galleries> galleries;
	
	/**
	 * Both ends of the event and exchange periods are separate strings. Nothing here checks that a
	 * from value precedes its to value, or that both are present.
	 */
	@Element(name="event_date_from",required=false)
	private String event_date_from;
	
	@Element(name="event_date_to",required=false)
	private String event_date_to;
	
	@Element(name="exchange_date_from",required=false)
	private String exchange_date_from;
	
	@Element(name="exchange_date_to",required=false)
	private String exchange_date_to;
	
	@Element(name="point",required=false)
	private String point;
	
	@Element(name="stamp_img_url",required=false)
	private String stamp_img_url;


	/**
	 * Coordinates are kept as strings. A caller turning "35.0" into a number with
	 * Double.parseDouble gets NumberFormatException on non-numeric text and NullPointerException
	 * when the element was missing.
	 */
	@Element(name="latitude",required=false)
	private String latitude;
	
	@Element(name="longitude",required=false)
	private String longitude;
	
	@Element(name="display_txt",required=false)
	private String display_txt;
	
	@Element(name="manager_id",required=false)
	private String manager_id;
	
	@Element(name="is_use",required=false)
	private String is_use;
	
	@Element(name="android_url",required=false)
	private String android_url;
	
	@Element(name="iphone_url",required=false)
	private String iphone_url;	
	
	@Element(name="subject",required=false)
	private String subject;	
	
	@Element(name="message",required=false)
	private String message;	
	
	@Element(name="event_title",required=false)
	private String event_title;	
	
	@Element(name="place",required=false)
	private String place;	
	
	@Element(name="pdf_url",required=false)
	private String pdf_url;	
	
	@Element(name="privacy_title",required=false)
	private String privacy_title;	
	
	@Element(name="privacy_detail",required=false)
	private String privacy_detail;	

	/**
	 * This and the following single nested elements are parsed into their own mapping classes.
	 * Each stays null when its element is absent, so every access through them needs a null check.
	 */
	@Element(name="coupon_changes",required=false)
	private CouponChanges coupon_changes;
	
	@Element(name="new_coupons",required=false)
	private NewCoupons new_coupons;
	
	/**
	 * map_detail uses MapDetail's own fields and defaults. That class also appears nested inside
	 * MapSubs.
	 */
	@Element(name="map_detail",required=false)
	private MapDetail map_detail;
	
	@Element(name="item_map_sub",required=false)
	private ItemMapSubs item_map_sub;
	
	@Element(name="parse_segments",required=false)
	private ParseSegments parse_segments;
	
	@Element(name="item_detail_sub",required=false)
	private ItemDetailSub item_detail_sub;
	
	/**
	 * The three sns_send values are reached through getSendSNS, getSendSNS_LINE and
	 * getSendSNS_Facebook and their matching setters, not through accessors named after the
	 * fields.
	 */
	@Element(name="sns_send",required=false)
	private String sns_send;
	
	@Element(name="sns_send_line",required=false)
	private String sns_send_line;
	
	@Element(name="sns_send_facebook",required=false)
	private String sns_send_facebook;
	
	@Element(name="change_second",required=false)
	private String change_second;	
	
	@Element(name="top_index",required=false)
	private String top_index;	
	
	@Element(name="top_list",required=false)
	private TopList top_list;	
	
	@Element(name="detail_rich",required=false)
	private String detail_rich;
	
	/**
	 * strong_color has no "#ffffff" initializer, unlike the colors above, so it reads as null when
	 * its element is missing.
	 */
	@Element(name="strong_color",required=false)
	private String strong_color;

	@Element(name="shop_no",required=false)
	private String shop_no;
	
	@Element(name="shop_name",required=false)
	private String shop_name;
	
	@Element(name="contents_type",required=false)
	private String contents_type;

	@Element(name="event_no",required=false)
	private String event_no;
	
	@Element(name="event_name",required=false)
	private String event_name;
	
	@Element(name="event_detail",required=false)
	private String event_detail;
	
	@Element(name="event_img_url",required=false)
	private String event_img_url;
	
	@Element(name="event_from",required=false)
	private String event_from;
	
	@Element(name="event_to",required=false)
	private String event_to;
	
	@Element(name="coupon_validity",required=false)
	private String coupon_validity;
	
	@Element(name="coupon_list",required=false)
	private CouponList coupon_list;

	/**
	 * Each *_required value is kept as text beside its matching use_* value. The two are
	 * independent fields and are not checked against each other here.
	 */
	@Element(name="nickname_required",required=false)
	private String nickname_required;
	
	@Element(name="birthday_required",required=false)
	private String birthday_required;
	
	@Element(name="gender_required",required=false)
	private String gender_required;
	
	@Element(name="use_zipcode",required=false)
	private String use_zipcode;
	
	@Element(name="zipcode_required",required=false)
	private String zipcode_required;
	
	@Element(name="address_required",required=false)
	private String address_required;
	
	@Element(name="address_type",required=false)
	private String address_type;
	
	@Element(name="tel_required",required=false)
	private String tel_required;
	
	
	/**
	 * Returns the stored list itself, not a copy, so changes made through the returned list alter
	 * this item. It returns null when no section element was read and setSections was never
	 * called.
	 */
	public List<Sections> getSections() {
		return sections;
	}




	public String getUpd_date() {
		return upd_date;
	}




	public String getCd() {
		return cd;
	}




	public String getName() {
		return name;
	}




	public String getType() {
		return type;
	}




	public String getImg_top_url() {
		return img_top_url;
	}




	public String getMenu_type() {
		return menu_type;
	}




	public String getItem_icon_url() {
		return item_icon_url;
	}




	/**
	 * Returns "#ffffff" when the XML had no title_bg_color and the setter was never called, but
	 * returns null if setTitle_bg_color(null) was called. The same holds for the other getters of
	 * initialised color fields.
	 */
	public String getTitle_bg_color() {
		return title_bg_color;
	}




	public String getTitle_color() {
		return title_color;
	}




	public String getBg_color() {
		return bg_color;
	}




	public String getColor() {
		return color;
	}




	public String getSection_bg_color() {
		return section_bg_color;
	}




	public String getSection_color() {
		return section_color;
	}




	public String getItem_bg_color() {
		return item_bg_color;
	}




	public String getItem_color() {
		return item_color;
	}




	public String getItem_icon_color() {
		return item_icon_color;
	}




	public String getItem_icon_bg_color() {
		return item_icon_bg_color;
	}




	public String getItem_icon_border_color() {
		return item_icon_border_color;
	}




	public String getList_type() {
		return list_type;
	}
	
	public String getWeb_url(){
		return web_url;
	}

	public String getExternal_system() {
		return external_system;
	}




	public String getImg_url() {
		return img_url;
	}




	public String getDetail() {
		return detail;
	}




	public String getIssue_date() {
		return issue_date;
	}




	public String getTel() {
		return tel;
	}




	public String getMail() {
		return mail;
	}




	public String getCheck_msg() {
		return check_msg;
	}
	
	

	/**
	 * Same sharing rule as getSections: the live list or null.
	 */
	public List<Galleries> getGalleries() {
		return galleries;
	}




	/**
	 * Same sharing rule as getSections: the live list or null.
	 */
	public List<Coupons> getCoupons() {
		return coupons;
	}
	
	public String getStamp_img_url() {
		return stamp_img_url;
	}


	public String getPoint() {
		return point;
	}




	public String getEvent_date_from() {
		return event_date_from;
	}




	public String getEvent_date_to() {
		return event_date_to;
	}




	public String getExchange_date_from() {
		return exchange_date_from;
	}




	public String getExchange_date_to() {
		return exchange_date_to;
	}


	public String getId_type() {
		return id_type;
	}




	public String getUse_nickname() {
		return use_nickname;
	}




	public String getUse_birthday() {
		return use_birthday;
	}




	public String getUse_gender() {
		return use_gender;
	}




	/**
	 * Raw coordinate text, unparsed and possibly null.
	 */
	public String getLatitude() {
		return latitude;
	}




	public String getLongitude() {
		return longitude;
	}




	public String getDisplay_txt() {
		return display_txt;
	}
	
	
	public String getManager_id() {
		return manager_id;
	}




	public String getIs_use() {
		return is_use;
	}




	/**
	 * Live youtube list, null when the XML held no youtube entries.
	 */
	public List<Youtube> getYoutube() {
		return youtube;
	}
	
	
	
	public String getAndroid_url() {
		return android_url;
	}




	public String getIphone_url() {
		return iphone_url;
	}




	public String getSubject() {
		return subject;
	}




	public String getMessage() {
		return message;
	}

	
	
	public String getEvent_title() {
		return event_title;
	}




	public String getPlace() {
		return place;
	}




	public String getPdf_url() {
		return pdf_url;
	}




	public String getPrivacy_title() {
		return privacy_title;
	}




	public String getPrivacy_detail() {
		return privacy_detail;
	}




	public String getUse_address() {
		return use_address;
	}




	public String getUse_tel() {
		return use_tel;
	}




	/**
	 * Returns the nested object by reference; it is null when no coupon_changes element was read.
	 */
	public CouponChanges getCoupon_changes() {
		return coupon_changes;
	}



	public NewCoupons getNew_coupons() {
		return new_coupons;
	}




	public MapDetail getMap_detail() {
		return map_detail;
	}




	public ItemMapSubs getItem_map_sub() {
		return item_map_sub;
	}



	public ParseSegments getParse_segments() {
		return parse_segments;
	}



	public ItemDetailSub getItem_detail_sub() {
		return item_detail_sub;
	}




	/**
	 * Reads the sns_send field.
	 */
	public String getSendSNS(){
		return sns_send;
	}
	
	public String getSendSNS_LINE(){
		return sns_send_line;
	}
	
	public String getSendSNS_Facebook(){
		return sns_send_facebook;
	}
	
	public String getChange_second() {
		return change_second;
	}
	
	public String getTop_index() {
		return top_index;
	}




	public TopList getTop_list() {
		return top_list;
	}


	
	public String getDetail_rich() {
		return detail_rich;
	}




	public String getStrong_color() {
		return strong_color;
	}




	public String getShop_no() {
		return shop_no;
	}




	public String getShop_name() {
		return shop_name;
	}




	public String getContents_type() {
		return contents_type;
	}




	public String getEvent_no() {
		return event_no;
	}




	public String getEvent_name() {
		return event_name;
	}




	public String getEvent_detail() {
		return event_detail;
	}




	/**
	 * Reads event_img_url. The matching setter is setEvent_img_url, so the two accessor names
	 * differ.
	 */
	public String getEvent_image_url() {
		return event_img_url;
	}




	public String getEvent_from() {
		return event_from;
	}




	public String getEvent_to() {
		return event_to;
	}







	public String getCoupon_validity() {
		return coupon_validity;
	}




	public CouponList getCoupon_list() {
		return coupon_list;
	}




	public String getUse_introduction() {
		return use_introduction;
	}




	public String getIntroducer_point() {
		return introducer_point;
	}




	public String getGuest_point() {
		return guest_point;
	}




	public String getUnlock_segment() {
		return unlock_segment;
	}




	public String getNickname_required() {
		return nickname_required;
	}




	public String getBirthday_required() {
		return birthday_required;
	}




	public String getGender_required() {
		return gender_required;
	}




	public String getUse_zipcode() {
		return use_zipcode;
	}




	public String getZipcode_required() {
		return zipcode_required;
	}




	public String getAddress_required() {
		return address_required;
	}




	public String getAddress_type() {
		return address_type;
	}




	public String getTel_required() {
		return tel_required;
	}




	/**
	 * Stores the given list reference as is. Later changes the caller makes to that list show up
	 * in getSections, and null is accepted.
	 */
	public void setSections(List<Sections> sections) {
		this.sections = sections;
	}




	public void setUpd_date(String upd_date) {
		this.upd_date = upd_date;
	}



	

	public void setCd(String cd) {
		this.cd = cd;
	}



	

	public void setName(String name) {
		this.name = name;
	}




	public void setType(String type) {
		this.type = type;
	}




	public void setImg_top_url(String img_top_url) {
		this.img_top_url = img_top_url;
	}




	public void setMenu_type(String menu_type) {
		this.menu_type = menu_type;
	}




	public void setItem_icon_url(String item_icon_url) {
		this.item_icon_url = item_icon_url;
	}




	/**
	 * Accepts any value, including null or a non-color string, and overrides the "#ffffff" default
	 * without checking it.
	 */
	public void setTitle_bg_color(String title_bg_color) {
		this.title_bg_color = title_bg_color;
	}




	public void setTitle_color(String title_color) {
		this.title_color = title_color;
	}




	public void setBg_color(String bg_color) {
		this.bg_color = bg_color;
	}




	public void setColor(String color) {
		this.color = color;
	}




	public void setSection_bg_color(String section_bg_color) {
		this.section_bg_color = section_bg_color;
	}




	public void setSection_color(String section_color) {
		this.section_color = section_color;
	}




	public void setItem_bg_color(String item_bg_color) {
		this.item_bg_color = item_bg_color;
	}




	public void setItem_color(String item_color) {
		this.item_color = item_color;
	}




	public void setItem_icon_color(String item_icon_color) {
		this.item_icon_color = item_icon_color;
	}




	public void setItem_icon_bg_color(String item_icon_bg_color) {
		this.item_icon_bg_color = item_icon_bg_color;
	}




	public void setItem_icon_border_color(String item_icon_border_color) {
		this.item_icon_border_color = item_icon_border_color;
	}




	public void setList_type(String list_type) {
		this.list_type = list_type;
	}




	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}




	public void setExternal_system(String external_system) {
		this.external_system = external_system;
	}




	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}




	public void setDetail(String detail) {
		this.detail = detail;
	}




	public void setIssue_date(String issue_date) {
		this.issue_date = issue_date;
	}




	public void setTel(String tel) {
		this.tel = tel;
	}




	public void setMail(String mail) {
		this.mail = mail;
	}


	public void setSubject(String subject) {
		this.subject = subject;
	}




	public void setMessage(String message) {
		this.message = message;
	}




	public void setCheck_msg(String check_msg) {
		this.check_msg = check_msg;
	}




	/**
	 * Keeps the caller's list reference; no copy is made and null is accepted.
	 */
	public void setGalleries(List<Galleries> galleries) {
		this.galleries = galleries;
	}




	/**
	 * Keeps the caller's list reference; no copy is made and null is accepted.
	 */
	public void setCoupons(List<Coupons> coupons) {
		this.coupons = coupons;
	}


	public void setStamp_img_url(String stamp_img_url) {
		this.stamp_img_url = stamp_img_url;
	}




	public void setPoint(String point) {
		this.point = point;
	}




	public void setEvent_date_from(String event_date_from) {
		this.event_date_from = event_date_from;
	}




	public void setEvent_date_to(String event_date_to) {
		this.event_date_to = event_date_to;
	}




	public void setExchange_date_from(String exchange_date_from) {
		this.exchange_date_from = exchange_date_from;
	}




	public void setExchange_date_to(String exchange_date_to) {
		this.exchange_date_to = exchange_date_to;
	}




	public void setId_type(String id_type) {
		this.id_type = id_type;
	}




	public void setUse_nickname(String use_nickname) {
		this.use_nickname = use_nickname;
	}




	public void setUse_birthday(String use_birthday) {
		this.use_birthday = use_birthday;
	}




	public void setUse_gender(String use_gender) {
		this.use_gender = use_gender;
	}




	public void setPrivacy_title(String privacy_title) {
		this.privacy_title = privacy_title;
	}




	public void setPrivacy_detail(String privacy_detail) {
		this.privacy_detail = privacy_detail;
	}




	public void setUse_address(String use_address) {
		this.use_address = use_address;
	}




	public void setUse_tel(String use_tel) {
		this.use_tel = use_tel;
	}




	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}




	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}




	public void setDisplay_txt(String display_txt) {
		this.display_txt = display_txt;
	}




	public void setManager_id(String manager_id) {
		this.manager_id = manager_id;
	}




	public void setIs_use(String is_use) {
		this.is_use = is_use;
	}




	/**
	 * Keeps the caller's list reference; no copy is made and null is accepted.
	 */
	public void setYoutube(List<Youtube> youtube) {
		this.youtube = youtube;
	}




	public void setAndroid_url(String android_url) {
		this.android_url = android_url;
	}




	public void setIphone_url(String iphone_url) {
		this.iphone_url = iphone_url;
	}




	public void setEvent_title(String event_title) {
		this.event_title = event_title;
	}




	public void setPlace(String place) {
		this.place = place;
	}




	public void setPdf_url(String pdf_url) {
		this.pdf_url = pdf_url;
	}




	/**
	 * Stores the nested object by reference, so later changes to it are seen through
	 * getCoupon_changes.
	 */
	public void setCoupon_changes(CouponChanges coupon_changes) {
		this.coupon_changes = coupon_changes;
	}




	public void setNew_coupons(NewCoupons new_coupons) {
		this.new_coupons = new_coupons;
	}




	public void setMap_detail(MapDetail map_detail) {
		this.map_detail = map_detail;
	}




	public void setItem_map_sub(ItemMapSubs item_map_sub) {
		this.item_map_sub = item_map_sub;
	}




	public void setParse_segments(ParseSegments parse_segments) {
		this.parse_segments = parse_segments;
	}




	public void setItem_detail_sub(ItemDetailSub item_detail_sub) {
		this.item_detail_sub = item_detail_sub;
	}




	/**
	 * Writes the sns_send field read by getSendSNS.
	 */
	public void setSendSNS(String sns_send) {
		this.sns_send = sns_send;
	}




	/**
	 * Its parameter is named sns_send, but it writes sns_send_line, the field read by
	 * getSendSNS_LINE.
	 */
	public void setSendSNS_LINE(String sns_send) {
		this.sns_send_line = sns_send;
	}




	/**
	 * Its parameter is named sns_send, but it writes sns_send_facebook, the field read by
	 * getSendSNS_Facebook.
	 */
	public void setSendSNS_Facebook(String sns_send) {
		this.sns_send_facebook = sns_send;
	}




	public void setChange_second(String change_second) {
		this.change_second = change_second;
	}




	public void setTop_index(String top_index) {
		this.top_index = top_index;
	}




	public void setTop_list(TopList top_list) {
		this.top_list = top_list;
	}




	public void setDetail_rich(String detail_rich) {
		this.detail_rich = detail_rich;
	}




	public void setStrong_color(String strong_color) {
		this.strong_color = strong_color;
	}




	public void setShop_no(String shop_no) {
		this.shop_no = shop_no;
	}




	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}




	public void setContents_type(String contents_type) {
		this.contents_type = contents_type;
	}




	public void setEvent_no(String event_no) {
		this.event_no = event_no;
	}




	public void setEvent_name(String event_name) {
		this.event_name = event_name;
	}




	public void setEvent_detail(String event_detail) {
		this.event_detail = event_detail;
	}




	/**
	 * Pairs with getEvent_image_url, which returns the value stored here.
	 */
	public void setEvent_img_url(String event_img_url) {
		this.event_img_url = event_img_url;
	}




	public void setEvent_from(String event_from) {
		this.event_from = event_from;
	}




	public void setEvent_to(String event_to) {
		this.event_to = event_to;
	}




	public void setCoupon_validity(String coupon_validity) {
		this.coupon_validity = coupon_validity;
	}




	public void setCoupon_list(CouponList coupon_list) {
		this.coupon_list = coupon_list;
	}




	public void setUse_introduction(String use_introduction) {
		this.use_introduction = use_introduction;
	}




	public void setIntroducer_point(String introducer_point) {
		this.introducer_point = introducer_point;
	}




	public void setGuest_point(String guest_point) {
		this.guest_point = guest_point;
	}




	public void setUnlock_segment(String unlock_segment) {
		this.unlock_segment = unlock_segment;
	}




	public void setNickname_required(String nickname_required) {
		this.nickname_required = nickname_required;
	}




	public void setBirthday_required(String birthday_required) {
		this.birthday_required = birthday_required;
	}




	public void setGender_required(String gender_required) {
		this.gender_required = gender_required;
	}




	public void setUse_zipcode(String use_zipcode) {
		this.use_zipcode = use_zipcode;
	}




	public void setZipcode_required(String zipcode_required) {
		this.zipcode_required = zipcode_required;
	}




	public void setAddress_required(String address_required) {
		this.address_required = address_required;
	}




	public void setAddress_type(String address_type) {
		this.address_type = address_type;
	}




	/**
	 * Like every setter in this class, it only assigns the value, with no check of its text.
	 */
	public void setTel_required(String tel_required) {
		this.tel_required = tel_required;
	}
	
	
}
