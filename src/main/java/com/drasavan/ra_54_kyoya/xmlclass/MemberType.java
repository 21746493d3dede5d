/*
 * Binds the member_type element with the Simple XML framework, keeping sub_cd, type_name,
 * threshold, the image URL and the update date as optional text fields with plain getters and
 * setters. Unrecognised children are skipped because strict is false, and any absent element
 * leaves its field null.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "member_type", strict = false)
public class MemberType implements Serializable {
    @Element(name = "sub_cd", required = false)
    private String sub_cd;
    @Element(name = "type_name", required = false)
    private String type_name;
    /**
     * Stored as text; a caller needing a number must parse it and also handle null when the
     * element is missing.
     */
    @Element(name = "threshold", required = false)
    private String threshold;
    @Element(name = "member_img_url", required = false)
    private String member_img_url;
    @Element(name = "upd_date", required = false)
        private String upd_date;

    public String getUpd_date() {
        return upd_date;
    }

    public void setUpd_date(String upd_date) {
        this.upd_date = upd_date;
    }

    public String getSub_cd() {
        return sub_cd;
    }

    public void setSub_cd(String sub_cd) {
        this.sub_cd = sub_cd;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getThreshold() {
        return threshold;
    }

    public void setThreshold(String threshold) {
        this.threshold = threshold;
    }

    public String getMember_img_url() {
        return member_img_url;
    }

    public void setMember_img_url(String member_img_url) {
        this.member_img_url = member_img_url;
    }
}
