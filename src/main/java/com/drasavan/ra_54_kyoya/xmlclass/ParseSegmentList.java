/*
 * Binds one segment_list entry inside a segment_section, holding its code, key and segment name as
 * optional text. No setters exist, so values come only from parsing, and an absent element leaves
 * its field null.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "segment_list" , strict = false)
public class ParseSegmentList implements Serializable{

    @Element(name="cd" , required = false)
    private String cd;

    @Element(name="segment_key" , required = false)
    private String segment_key;

    @Element(name="segment_name" , required = false)
    private String segment_name;

    public String getCd() {
        return cd;
    }

    public String getSegment_key() {
        return segment_key;
    }

    public String getSegment_name() {
        return segment_name;
    }

}
