/*
 * Binds a sub_details element with the Simple XML framework, keeping its code, detail text, image
 * URL, update date and rich detail as optional strings. Only getters exist, so the fields are set
 * by parsing alone, and any missing element leaves its field null.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "sub_details", strict = false)
public class SubDetails implements Serializable {
	@Element(name = "sub_cd", required = false)
	private String sub_cd;
	@Element(name = "detail", required = false)
	private String detail;
	@Element(name = "img_url", required = false)
	private String img_url;
	@Element(name = "upd_date", required = false)
	private String upd_date;
	@Element(name = "detail_rich", required = false)
	private String detail_rich;


	public String getSub_cd() {
		return sub_cd;
	}

	public String getDetail() {
		return detail;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getUpd_date() {
		return upd_date;
	}

	public String getDetail_rich() {
		return detail_rich;
	}

}
