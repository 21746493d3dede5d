/*
 * Binds one top_data entry: an image URL, an index and an update date, all kept as optional text
 * with plain getters and setters. Elements missing from the XML leave their fields null, and
 * strict=false lets unrelated elements pass without error.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "top_data", strict = false)
public class TopData implements Serializable {
    @Element(name = "img_top_url", required = false)
    private String img_top_url;
    /**
     * Text rather than a number; sorting it as a string puts "10" before "2", so parse it first
     * when order matters.
     */
    @Element(name = "top_index", required = false)
    private String top_index;
    @Element(name = "upd_date", required = false)
    private String upd_date;

    public String getImg_top_url() {
        return img_top_url;
    }

    public String getTop_index() {
        return top_index;
    }

    public String getUpd_date() {
        return upd_date;
    }



    public void setImg_top_url(String img_top_url) {
        this.img_top_url = img_top_url;
    }

    public void setTop_index(String top_index) {
        this.top_index = top_index;
    }

    public void setUpd_date(String upd_date) {
        this.upd_date = upd_date;
    }

}
