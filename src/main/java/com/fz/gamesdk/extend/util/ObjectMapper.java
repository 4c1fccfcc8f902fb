/*
 * Converts between flat JSON objects and beans by reflection. bindJson writes each non-null field
 * declared on the bean's own class as a string. bindModel builds an instance with the no-arg
 * constructor and passes every key and its string value to ModelReflector.setProperty.
 * bindModelList applies bindModel to each array element, and all methods log failures and return
 * null.
 */
package com.fz.gamesdk.extend.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON <==> bean
 */
public class ObjectMapper {

	/**
	 * bean --> json
	 */
	public static <T> String bindJson(T t) {

		JSONObject mjson = new JSONObject();

		try {
			Class cs = t.getClass();
			Field[] fields = cs.getDeclaredFields();
			if (fields != null) {
				for (int i = 0; i < fields.length; i++) {
					// Only fields declared directly on the runtime class are read; inherited
					// fields are not included.
					Field f = cs.getDeclaredField(fields[i].getName());
					f.setAccessible(true);
					Object value = f.get(t);
					if (null != value) {
						// Every value is stored as a string, so an int field 5 becomes "5" in the
						// output.
						mjson.put("" + fields[i].getName(),
								"" + value.toString());
					}
				}
			}

			return mjson.toString();
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
		}

		return null;

	}

	/**
	 * json --> bean
	 */
	public static <T> T bindModel(String json, Class<T> cls) {

		try {
			JSONObject mjson = new JSONObject(json);

			try {
				// Needs an accessible no-arg constructor; otherwise the caught exception leads to
				// a null result.
				T t = cls.newInstance();

				Iterator<?> itor = mjson.keys();
				while (itor.hasNext()) {
					String key = itor.next().toString();
					// Nested objects or arrays reach setProperty as their JSON text.
					ModelReflector.setProperty(t, key, mjson.get(key).toString());
				}

				return t;
			} catch (IllegalAccessException e) {
				LogDebugger.exception(e.getMessage());
			} catch (InstantiationException e) {
				LogDebugger.exception(e.getMessage());
			}

		} catch (JSONException e) {
			LogDebugger.exception(e.getMessage());
		}

		return null;
	}

	/**
	 * json list--> bean list
	 */
	public static <T> List<T> bindModelList(String json, Class<T> cls) {

		try {
			JSONArray mjson = new JSONArray(json);
			List<T> mlist = new ArrayList<T>();

			for (int i = 0; i < mjson.length(); i++) {
				T t = bindModel(mjson.get(i).toString(), cls);
				// Elements that fail to bind are dropped, so the list can be shorter than the
				// array.
				if (t != null) {
					mlist.add(t);
				}
			}

			return mlist;
		} catch (JSONException e) {
			LogDebugger.exception(e.getMessage());
		}

		return null;
	}

	/**
	 * json --> map
	 */
	public static Map bindDataToMap(String json) {

		try {
			JSONObject mjson = new JSONObject(json);
			Map<String, String> map = new HashMap<String, String>();
			// getString throws if any of the three keys is missing, and the whole call then
			// returns null.
			map.put("status", mjson.getString("status"));
			map.put("msg", mjson.getString("msg"));
			map.put("data", mjson.getString("data"));
			return map;
		} catch (JSONException e) {
			LogDebugger.exception(e.getMessage());
		}

		return null;
	}

}
