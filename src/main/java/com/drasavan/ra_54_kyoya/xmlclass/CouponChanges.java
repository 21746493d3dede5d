/*
 * Collects the changepoint elements lying directly under <coupon_changes> into a ChangePoint list.
 * The field has no initializer, so the list is null when none are present.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * クーポン交換部分class
 */
@Root(name = "coupon_changes", strict = false)
public class CouponChanges implements Serializable {

    @ElementList(inline = true, name = "changepoint", required = false)
    private List<ChangePoint> changepoint;
    public List<ChangePoint> getChangepoint() {
        return changepoint;
    }

    /** コンストラクタ */
    public CouponChanges() {
    }
}
