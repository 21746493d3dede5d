/*
 * Holds the member_introduction element of an XML reply, bound by the Simple XML framework: each
 * private field is filled from the child element named in its annotation, and the getters and
 * setters read and write those fields directly. Because strict is false, child elements with no
 * matching field are skipped instead of failing the parse. Every field is optional, so any element
 * absent from the XML leaves its field null. All values, including the two point fields and the
 * use flag, stay as raw text that callers must parse or compare themselves, and the class is
 * Serializable so a parsed instance can be passed on as a whole.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "member_introduction", strict = false)
public class MemberIntroduction implements Serializable {
    @Element(name = "cd", required = false)
    private String cd;
    @Element(name = "title_bg_color", required = false)
    private String title_bg_color;
    @Element(name = "title_color", required = false)
    private String title_color;
    @Element(name = "use_introduction", required = false)
    private String use_introduction;
    /**
     * Kept as a String, so arithmetic needs an explicit parse; a missing element gives null here
     * rather than zero, and the parse must handle that.
     */
    @Element(name = "introducer_point", required = false)
    private String introducer_point;
    @Element(name = "guest_point", required = false)
    private String guest_point;
    @Element(name = "introduction_title", required = false)
    private String introduction_title;
    @Element(name = "introduction_detail", required = false)
    private String introduction_detail;

    public String getCd() {
        return cd;
    }

    public String getTitle_bg_color() {
        return title_bg_color;
    }

    public String getTitle_color() {
        return title_color;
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

    public String getIntroduction_title() {
        return introduction_title;
    }

    public String getIntroduction_detail() {
        return introduction_detail;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public void setTitle_bg_color(String title_bg_color) {
        this.title_bg_color = title_bg_color;
    }

    public void setTitle_color(String title_color) {
        this.title_color = title_color;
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

    public void setIntroduction_title(String introduction_title) {
        this.introduction_title = introduction_title;
    }

    public void setIntroduction_detail(String introduction_detail) {
        this.introduction_detail = introduction_detail;
    }
}
