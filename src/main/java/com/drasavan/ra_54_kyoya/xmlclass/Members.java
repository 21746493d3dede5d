/*
 * Binds the members element of an XML reply with the Simple XML framework. Every field is
 * optional, so an element missing from the XML leaves its field null, and elements with no
 * matching field are ignored because strict is false. Scalar values such as point, birthday and
 * the is_temp and is_admin flags stay as raw text for callers to interpret. Coupons arrive as
 * repeated use_coupon elements collected into a list of UseCoupon objects. The getters and setters
 * only read and write the fields, and the object is Serializable so it can be carried between
 * components.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "members", strict = false)
public class Members implements Serializable {
    @Element(name = "cd", required = false)
    private String cd;
    @Element(name = "id", required = false)
    private String id;
    @Element(name = "name", required = false)
    private String name;
    @Element(name = "birthday", required = false)
    private String birthday;
    @Element(name = "gender", required = false)
    private String gender;
    /**
     * Text, not a number; a missing element yields null, so parse only after a null check.
     */
    @Element(name = "point", required = false)
    private String point;
    /**
     * inline=true: use_coupon elements repeat directly inside members without a wrapping element;
     * with none present the list is left null rather than empty, so check it before iterating.
     */
    @ElementList(inline = true, name = "use_coupon", required = false)
    private List<UseCoupon> use_coupon;
    @Element(name = "introduction_cd", required = false)
    private String introduction_cd;
    @Element(name = "address", required = false)
    private String address;
    @Element(name = "tel", required = false)
    private String tel;
    @Element(name = "zipcode", required = false)
    private String zipcode;
    @Element(name = "address_sub", required = false)
    private String address_sub;
    @Element(name = "card_number", required = false)
    private String card_number;
    /**
     * Both flags are held as text, so any test on them is a string comparison, and either may be
     * null when its element is absent.
     */
    @Element(name = "is_temp", required = false)
    private String is_temp;
    @Element(name = "is_admin", required = false)
    private String is_admin;

    public String getCd() {
        return cd;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getPoint() {
        return point;
    }

    /**
     * Returns the stored list reference itself, so adding or removing entries through it changes
     * this object.
     */
    public List<UseCoupon> getUse_coupon() {
        return use_coupon;
    }

    public String getIntroduction_cd() {
        return introduction_cd;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getAddress_sub() {
        return address_sub;
    }

    public String getCard_number() {
        return card_number;
    }

    public String getIs_temp() {
        return is_temp;
    }

    public String getIs_admin() {
        return is_admin;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    /**
     * Replaces the whole list reference; the previous list is not merged in.
     */
    public void setUse_coupon(List<UseCoupon> use_coupon) {
        this.use_coupon = use_coupon;
    }

    public void setIntroduction_cd(String introduction_cd) {
        this.introduction_cd = introduction_cd;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setAddress_sub(String address_sub) {
        this.address_sub = address_sub;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public void setIs_temp(String is_temp) {
        this.is_temp = is_temp;
    }


    public void setIs_admin(String is_admin) {
        this.is_admin = is_admin;
    }
}
