/*
 * Holds a <coupon_list>'s coupons and coupon children in two separate inline lists. Helpers look
 * up a coupon by its code and count the entries that carry their identifying code.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * クーポンクラス(ベース)
 */
@Root(name = "coupon_list", strict = false)
public class CouponList implements Serializable {

    // coupons
    @ElementList(inline = true, name = "coupons", required = false)
    private List<Coupons> coupons;
    public List<Coupons> getCoupons() {
        return coupons;
    }

    // coupon
    @ElementList(inline = true, name = "coupon", required = false)
    private List<Coupon> coupon;
    public List<Coupon> getCoupon() {
        return coupon;
    }

    /**
     * Linear scan that returns the first Coupon whose coupon_cd equals the argument, or null when
     * none match. Null entries and entries without a code are skipped.
     */
    public Coupon getCouponByCode(String coupon_cd){
        for(int i = 0; i < coupon.size(); i++) {
            if ((coupon.get(i) != null) && (coupon.get(i).getCoupon_cd() != null) && (coupon.get(i).getCoupon_cd().equals(coupon_cd))) {
                return coupon.get(i);
            }
        }
        return null;

    }


    /**
     * Counts coupons entries that have a non-null coupon_no: three entries where one lacks
     * coupon_no give 2.
     */
    public Integer getCouponsSize(){
        int k = 0;
        for(int i = 0; i < coupons.size(); i++) {
            if ((coupons.get(i) != null) && (coupons.get(i).getCoupon_no() != null)) {
                k++;
            }
        }
        return k;
    }


    /**
     * Applies the same counting rule as getCouponsSize, but over coupon entries and coupon_cd; the
     * list's own size can be larger than the result.
     */
    public Integer getCouponSize(){
        int k = 0;
        if (coupon == null) return 0;   // an empty coupon_list
        for(int i = 0; i < coupon.size(); i++) {
            if ((coupon.get(i) != null) && (coupon.get(i).getCoupon_cd() != null)) {
                k++;
            }
        }
        return k;
    }



}
