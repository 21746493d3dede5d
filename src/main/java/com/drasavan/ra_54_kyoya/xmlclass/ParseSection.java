/*
 * Binds one segment_section element: its code, name, required and is_once_seg values as text, plus
 * its segment_list entries collected inline into ParseSegmentList objects. Only getters exist, so
 * the fields are filled by the Simple XML parser alone; absent elements leave them null and extra
 * elements are ignored.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "segment_section" , strict = false)
public class ParseSection implements Serializable{

    @Element(name="cd" , required = false)
    private String cd;

    @Element(name="section_name" , required = false)
    private String section_name;

    /**
     * Null, not empty, when the section has no segment_list children.
     */
    @ElementList(inline = true, name = "segment_list" , required = false)
    private List<ParseSegmentList> segment_list;

    @Element(name="required" , required = false)
    private String required;

    @Element(name="is_once_seg" , required = false)
    private String is_once_seg;

    public String getCd() {
        return cd;
    }

    public String getSection_name() {
        return section_name;
    }

    public List<ParseSegmentList> getSegment_list() {
        return segment_list;
    }

    public String getRequired() {
        return required;
    }

    public String getIs_once_seg() {
        return is_once_seg;
    }
}
