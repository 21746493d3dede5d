/*
 * Turns a Directions reply into lists of points. parse walks each route's legs and steps, hands
 * every step's encoded polyline to decodePoly, and appends the decoded points in order, so all the
 * steps of one route become a single flat path. Each point is carried as a map of two decimal
 * strings, not as numbers.
 */
package com.drasavan.ra_54_kyoya;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a Google Directions API reply into routes, each a list of points with "lat" and "lng".
 */
public class parseJsonpOfDirectionAPI {

	/**
	 * A missing key throws JSONException, which stops the walk and is only printed. Routes
	 * finished before it are still returned, and the route being built when it is thrown is
	 * dropped.
	 */
	public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		try {
			JSONArray jRoutes = jObject.getJSONArray("routes");
			for (int i = 0; i < jRoutes.length(); i++) {
				List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
				JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
				for (int j = 0; j < jLegs.length(); j++) {
					JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
					for (int k = 0; k < jSteps.length(); k++) {
						String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
						for (double[] p : decodePoly(polyline)) {
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("lat", Double.toString(p[0]));
							hm.put("lng", Double.toString(p[1]));
							path.add(hm);
						}
					}
				}
				routes.add(path);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return routes;
	}

	/**
	 * Encoded polyline algorithm: 5-bit chunks offset by 63, zigzag-signed deltas of 1e-5 degrees.
	 */
	private List<double[]> decodePoly(String encoded) {
		List<double[]> poly = new ArrayList<double[]>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				// Each character carries 5 bits after 63 is taken off it, and a chunk of 0x20 or
				// more means more chunks follow. A string that ends in the middle of a value makes
				// charAt throw StringIndexOutOfBoundsException.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// An odd result means a negative delta: result 3 gives ~1 = -2, and result 4 gives 2.
			// The delta is added to the running total, so each point depends on all the points
			// before it.
			lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			// Dividing by 1E5 turns the integer total into degrees, for example 3500370 becomes
			// 35.0037.
			poly.add(new double[] { lat / 1E5, lng / 1E5 });
		}
		return poly;
	}
}
