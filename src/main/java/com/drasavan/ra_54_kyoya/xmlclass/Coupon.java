/*
 * Maps one coupon element into seven string fields with no parsing or validation, and a missing
 * element leaves its field null. CouponList gathers these objects and looks them up by coupon_cd.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 保有クーポン情報
 */
@Root(name = "coupon", strict = false)
public class Coupon implements Serializable {

    // 更新日時
    @Element(name = "upd_date", required = false)
    private String upd_date;
    public String getUpd_date() {
        return upd_date;
    }

    // クーポン保有コード
    @Element(name = "possession_cd", required = false)
    private String possession_cd;
    /**
     * possession_cd and coupon_cd come from separate elements, and CouponList's lookup matches on
     * coupon_cd only.
     */
    public String getPossession_cd() {
        return possession_cd;
    }

    // クーポンコード
    @Element(name = "coupon_cd", required = false)
    private String coupon_cd;
    public String getCoupon_cd() {
        return coupon_cd;
    }

    // タイトル
    @Element(name = "title", required = false)
    private String title;
    public String getTitle() {
        return title;
    }

    // 内容
    @Element(name = "detail", required = false)
    private String detail;
    public String getDetail() {
        return detail;
    }

    // クーポン画像 URL
    @Element(name = "img_url", required = false)
    private String img_url;
    public String getImg_url() {
        return img_url;
    }

    // 利用可否
    @Element(name = "is_use", required = false)
    private String is_use;
    /**
     * Returned as the raw text from the XML, so callers compare strings, not booleans.
     */
    public String getIs_use() {
        return is_use;
    }

    /** コンストラクタ */
    public Coupon() {
    }
}
