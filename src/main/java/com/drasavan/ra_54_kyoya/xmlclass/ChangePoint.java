/*
 * Wraps one changepoint element that holds a single point value as text; CouponChanges collects
 * these into a list.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * クーポン交換部分class
 */
@Root(name = "changepoint", strict = false)
public class ChangePoint implements Serializable {

    @Element(name = "point", required = false)
    private String point;
    public String getPoint() {
        return point;
    }

    /** コンストラクタ */
    public ChangePoint() {
    }
}
