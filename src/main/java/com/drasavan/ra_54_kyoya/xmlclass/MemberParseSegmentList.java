/*
 * One segment_list entry under member_parse_segment, carrying only its segment_key text; the key
 * stays null when the element is absent, and any other child elements are ignored.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "segment_list", strict = false)
public class MemberParseSegmentList implements Serializable {

    @Element(name = "segment_key", required = false)
    private String segment_key;

    public String getSegment_key() {
        return segment_key;
    }

    public void setSegment_key(String segment_key) {
        this.segment_key = segment_key;
    }

}
