/*
 * Wraps the segment_list elements inside member_parse_segment; inline=true means the entries sit
 * directly under this element with no extra wrapper, and the list stays null when none appear.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "member_parse_segment", strict = false)
public class MemberParseSegment implements Serializable {

    @ElementList(inline = true, name = "segment_list", required =  false)
    private List<MemberParseSegmentList> segment_list;

    public List<MemberParseSegmentList> getParse_segment() {
        return segment_list;
    }

    public void setSegment_list(List<MemberParseSegmentList> segment_list) {
        this.segment_list = segment_list;
    }
}
