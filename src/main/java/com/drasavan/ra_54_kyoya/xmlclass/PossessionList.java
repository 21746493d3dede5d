/*
 * Holds the possession_list coupons as an inline list of Coupon entries and offers lookup by
 * coupon code plus a count. Both helpers skip null entries and entries whose coupon code is null.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "possession_list",strict = false)
public class PossessionList implements Serializable {

	@ElementList(inline = true, name = "coupon", required = false)
	private List<Coupon> coupon;

	public List<Coupon> getCoupon() {
		return coupon;
	}

	/**
	 * Returns the first coupon whose code equals the given one; a null argument never matches,
	 * since equals on a non-null code with null is false.
	 */
	public Coupon getCouponByCode(String code) {

		if(coupon == null) return null;	// an empty possession_list
		for(int i=0;i<coupon.size();i++) {
			if(coupon.get(i) != null && coupon.get(i).getCoupon_cd() != null) {
				if(coupon.get(i).getCoupon_cd().equals(code)){
					return coupon.get(i);
				}
			}
		}
		return null;
	}

	// Counts the coupons that have a coupon code
	public Integer getCouponSize() {
		// Entries lacking a code are not counted, so the result can be smaller than
		// getCoupon().size(); for example, three entries with one null code give 2.
		int count = 0;
		if(coupon == null) return 0;	// an empty possession_list
		for(int i=0;i<coupon.size();i++) {
			if(coupon.get(i) != null && coupon.get(i).getCoupon_cd() != null) {
				count = count + 1;
			}
		}
		return count;
	}

}
