/*
 * Binds the new_coupons element, grouping three optional nested elements, coupon_changes,
 * coupon_members and coupon_list, each parsed into its own class by the Simple XML framework. An
 * absent child leaves its field null, unknown children are ignored, and the getters and setters
 * pass the nested objects through unchanged.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "new_coupons" , strict = false)
public class NewCoupons implements Serializable{

    @Element(name = "coupon_changes" , required = false)
    private CouponChanges coupon_changes;

    @Element(name = "coupon_members" , required = false)
    private CouponMembers coupon_members;

    @Element(name = "coupon_list" , required = false)
    private CouponList coupon_list;

    public CouponChanges getCoupon_changes() {
        return coupon_changes;
    }

    public void setCoupon_changes(CouponChanges coupon_changes) {
        this.coupon_changes = coupon_changes;
    }

    public CouponMembers getCoupon_members() {
        return coupon_members;
    }

    public void setCoupon_members(CouponMembers coupon_members) {
        this.coupon_members = coupon_members;
    }

    public CouponList getCoupon_list() {
        return coupon_list;
    }

    public void setCoupon_list(CouponList coupon_list) {
        this.coupon_list = coupon_list;
    }
}
