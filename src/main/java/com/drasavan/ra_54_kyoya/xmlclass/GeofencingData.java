/*
 * Holds one geofence read from a geofencing_data element: a key, latitude, longitude and radius,
 * all kept as strings. Unlike the other mapped classes here, it also has setters, so
 * GeofencingList can be filled in code as well as by Simple XML. It has no explicit constructor
 * and uses the implicit no-argument one.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "geofencing_data", strict = false)
public class GeofencingData implements Serializable {
	
	// 登録キー
	@Element(name = "geo_key", required = false)
	private String geo_key;
	public String getGeo_key(){
		return geo_key;
	}
	
	// 緯度
	@Element(name = "geo_latitude", required = false)
	private String geo_latitude;
	public String getGeo_latitude(){
		return geo_latitude;
	}
	
	// 経度
	@Element(name = "geo_longitude", required = false)
	private String geo_longitude;
	public String getGeo_longitude(){
		return geo_longitude;
	}
	
	// 有効半径(m)
	@Element(name = "geo_radius", required = false)
	private String geo_radius;
	public String getGeo_radius(){
		return geo_radius;
	}

    public void setGeo_key(String geo_key){ this.geo_key = geo_key; }

    public void setGeo_latitude(String geo_latitude){ this.geo_latitude = geo_latitude; }

    public void setGeo_longitude(String geo_longitude){ this.geo_longitude = geo_longitude; }

    public void setGeo_radius(String geo_radius){ this.geo_radius = geo_radius; }
}
