/*
 * Holds one bluetus_list entry, the item type of BluetusParams' inline list. Its child element
 * names carry a bluetus_ prefix, unlike the single values directly under <bluetus>, so the two
 * classes cannot share field mappings. Every value stays a string and is null when its element is
 * absent.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Bluetus（数列）
 */
@Root(name = "bluetus_list", strict = false)
public class BluetusValues implements Serializable {
	
	@Element(name = "bluetus_device_id", required = false)
	private String bluetus_device_id;
	public String getBluetus_device_id(){
		return bluetus_device_id;
	}
	
	@Element(name = "bluetus_strength", required = false)
	private String bluetus_strength;
	public String getBluetus_strength(){
		return bluetus_strength;
	}
	
	@Element(name = "bluetus_check_count", required = false)
	private String bluetus_check_count;
	public String getBluetus_check_count(){
		return bluetus_check_count;
	}
	
	@Element(name = "bluetus_timeout", required = false)
	private String bluetus_timeout;
	public String getBluetus_timeout(){
		return bluetus_timeout;
	}
	
	/** コンストラクタ */
    public BluetusValues(){
    }
}
