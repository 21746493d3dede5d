/*
 * Reads the same four single child elements of a <bluetus> element as BluetusParams, but not the
 * nested bluetus_list entries, and exposes each one as an untyped string. Elements missing from
 * the XML stay null, and extra elements are skipped because strict is false.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * bluetus _reserve（直下）
 */
@Root(name = "bluetus", strict = false)
public class BluetusReserve implements Serializable {
	
	@Element(name = "device_id", required = false)
	private String device_id;
	public String getdevice_id(){
		return device_id;
	}
	
	@Element(name = "strength", required = false)
	private String strength;
	public String getstrength(){
		return strength;
	}
	
	@Element(name = "check_count", required = false)
	private String check_count;
	public String getcheck_count(){
		return check_count;
	}
	
	@Element(name = "timeout", required = false)
	private String timeout;
	public String gettimeout(){
		return timeout;
	}
	
	/** コンストラクタ */
	public BluetusReserve(){
	}
}
