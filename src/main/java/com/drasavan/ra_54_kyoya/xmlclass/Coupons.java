/*
 * Maps one coupons element, an entry in CouponList's coupons list, into eight string fields taken
 * straight from the XML. Unlike Coupon, it carries coupon_no instead of coupon_cd, and CouponList
 * counts entries by that coupon_no. Absent elements stay null and unknown ones are ignored.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * クーポン一覧情報
 */
@Root(name = "coupons", strict = false)
public class Coupons implements Serializable {

    // 更新日時
    @Element(name = "upd_date", required = false)
    private String upd_date;

    public String getUpd_date() {
        return upd_date;
    }

    // サブコード
    @Element(name = "sub_cd", required = false)
    private String sub_cd;

    public String getSub_cd() {
        return sub_cd;
    }

    // 画像URL
    @Element(name = "img_url", required = false)
    private String img_url;

    /**
     * img_url and coupon_img_url are read from two distinct elements, and nothing here falls back
     * from one to the other.
     */
    public String getImg_url() {
        return img_url;
    }

    // クーポン画像URL
    @Element(name = "coupon_img_url", required = false)
    private String coupon_img_url;

    public String getCoupon_img_url() {
        return coupon_img_url;
    }

    // クーポンＮＯ
    @Element(name = "coupon_no", required = false)
    private String coupon_no;

    public String getCoupon_no() {
        return coupon_no;
    }

    // タイトル
    @Element(name = "title", required = false)
    private String title;

    public String getTitle() {
        return title;
    }

    // 詳細
    @Element(name = "detail", required = false)
    private String detail;

    public String getDetail() {
        return detail;
    }

    // 利用ポイント
    @Element(name = "change_point", required = false)
    private String change_point;

    /**
     * Kept as text, so using it as a point amount means parsing it, which can fail on empty or
     * non-numeric values.
     */
    public String getChange_point() {
        return change_point;
    }


    /** コンストラクタ */
    public Coupons() {
    }
}
