/*
 * Maps one coupon_member element into three raw strings, each null when its element is missing,
 * and CouponMembers collects these into a list. threshold is text, so any numeric comparison needs
 * the caller to parse it first.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * クーポン詳細情報
 */
@Root(name = "coupon_member", strict = false)
public class CouponMember implements Serializable {

    // 対象会員
    @Element(name = "use_member", required = false)
    private String use_member;

    public String getUse_member() {
        return use_member;
    }

    // 利用範囲
    @Element(name = "use_range", required = false)
    private String use_range;

    public String getUse_range() {
        return use_range;
    }

    // 未ログイン閾値
    @Element(name = "threshold", required = false)
    private String threshold;

    public String getThreshold() {
        return threshold;
    }

    /** コンストラクタ */
    public CouponMember() {
    }
}
