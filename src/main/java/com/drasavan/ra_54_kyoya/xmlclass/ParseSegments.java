/*
 * Top of the parse_segments tree: collects every segment_section element found directly under it
 * into a list of ParseSection, which stays null when there are none.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "parse_segments", strict = false)
public class ParseSegments implements Serializable {
	@ElementList(inline = true, name = "segment_section", required = false)
	private List<ParseSection> segment_section ;
	
	public List<ParseSection> getSegment_section() {
		return segment_section;
	}
}
