/*
 * Maps a <bluetus> XML element, read with Simple XML, into a serializable holder. Repeated
 * bluetus_list children become BluetusValues entries, and four single child elements are kept as
 * raw strings. Unknown elements are skipped because strict is false, and any absent element leaves
 * its field null.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Bluetus（直下）
 */
@Root(name = "bluetus", strict = false)
public class BluetusParams implements Serializable {
	
	// Bluetus（通常）
	@ElementList(inline = true, name = "bluetus_list", required = false)
	private List<BluetusValues> bluetus_values;
	
	/**
	 * Returns null rather than an empty list when no bluetus_list element exists. The list is
	 * inline, so its entries sit directly under <bluetus> with no wrapper element.
	 */
	public List<BluetusValues> getBluetus_values(){
		return bluetus_values;
	}
	
	@Element(name = "device_id", required = false)
	private String device_id;
	public String getBluetus_device_id(){
		return device_id;
	}
	
	@Element(name = "strength", required = false)
	private String strength;
	public String getBluetus_strength(){
		return strength;
	}
	
	@Element(name = "check_count", required = false)
	private String check_count;
	public String getBluetus_check_count(){
		return check_count;
	}
	
	@Element(name = "timeout", required = false)
	private String timeout;
	public String getBluetus_timeout(){
		return timeout;
	}
	
	/** コンストラクタ */
    public BluetusParams(){
    }
}
