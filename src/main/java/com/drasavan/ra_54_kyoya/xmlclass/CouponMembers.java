/*
 * Gathers the coupon_member elements directly under <coupon_members> into a CouponMember list. The
 * list stays null when the XML contains none, because no empty list is created.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * クーポン対象部分class
 */
@Root(name = "coupon_members", strict = false)
public class CouponMembers implements Serializable {

    // クーポン詳細情報
    @ElementList(inline = true, name = "coupon_member", required = false)
    private List<CouponMember> coupon_member;
    public List<CouponMember> getCoupon_member() {
        return coupon_member;
    }

    /** コンストラクタ */
    public CouponMembers() {
    }
}
