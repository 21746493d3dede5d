/*
 * Keeps GeofencingData entries, filled either from inline geofencing_data elements or one at a
 * time through setGeofencing_data. It joins them into one comma-separated string of
 * key/latitude/longitude/radius groups.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * ジオフェンス一覧情報
 */
@Root(name = "geofencing_list", strict = false)
public class GeofencingList implements Serializable {

	@ElementList(inline = true, name = "geofencing_data", required = false)
	private List<GeofencingData> geofencing_data = new ArrayList<GeofencingData>();

	public List<GeofencingData> getGeofencing_data() {
        return geofencing_data;
	}

    public int size() {
        return (geofencing_data != null) ? geofencing_data.size() : 0;
    }

    /**
     * Appends one entry rather than replacing the list; the list starts as an empty ArrayList, so
     * this works before any parse.
     */
    public void setGeofencing_data(GeofencingData geoOne) { geofencing_data.add(geoOne); }


    // 「キー/緯度/経度/半径」をカンマ区切りで連結（空項目を含むものは除外）
    public String getGeoListStrings() {
        String res = "";

        StringBuilder sb = new StringBuilder();
        // conjunction is empty for the first kept entry and a comma after it, so the output has no
        // leading or trailing comma, and an empty list gives an empty string.
        String conjunction = "";
        for (GeofencingData item : geofencing_data) {
            // Entries whose latitude, longitude or radius is empty or whitespace-only are dropped.
            // For example, key A at 35.6/139.7/100 plus key B with a blank radius yields
            // "A/35.6/139.7/100".
            if(!item.getGeo_latitude().trim().equals("") && !item.getGeo_longitude().trim().equals("") && !item.getGeo_radius().trim().equals("")) {
                sb.append(conjunction);
                sb.append(item.getGeo_key() + "/" + item.getGeo_latitude() + "/" + item.getGeo_longitude() + "/" + item.getGeo_radius());
                conjunction = ",";
            }
        }
        res = sb.toString();

        return res;
    }
}
