/*
 * Parses a JSON array and flattens each of its objects into a String[] whose slots follow the
 * order of keys.
 */
package com.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns a JSON array of objects into rows of strings.
 */
public class JSON {

	/**
	 * One String[] per object of the array, holding the values of keys in that order; a key the
	 * object lacks gives "".
	 */
	public static ArrayList<String[]> convertJSONArraytoArrayList(String json, String[] keys) throws Exception {
		JSONArray array = new JSONArray(json);
		ArrayList<String[]> rows = new ArrayList<String[]>();
		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws for an element that is not an object, so a single such element
			// makes the whole call throw.
			JSONObject object = array.getJSONObject(i);
			String[] row = new String[keys.length];
			for (int k = 0; k < keys.length; k++)
				row[k] = object.optString(keys[k]);
			rows.add(row);
		}
		return rows;
	}
}
