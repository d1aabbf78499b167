/*
 * Stand-in for the SmartFoxServer 2X client API (com.smartfoxserver.v2.entities.data.SFSObject),
 * which no registry serves. A key/value object sent in requests and received in events; here it
 * travels as a JSON object (see sfs2x.client.SmartFox for the wire format). It carries whatever
 * the JSON holds (strings, numbers, booleans, arrays as lists, nested objects as SFSObjects);
 * only the accessors the code calls are public.
 */
package com.smartfoxserver.v2.entities.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SFSObject {

	private final Map<String, Object> data = new LinkedHashMap<>();

	public void putUtfString(String key, String value) {
		data.put(key, value);
	}

	/** Returns null when the key is missing or does not hold a string. */
	public String getUtfString(String key) {
		Object value = data.get(key);
		return value instanceof String ? (String) value : null;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}

	/** The JSON form of this object, as it goes on the wire. */
	public JsonObject toJson() {
		JsonObject json = new JsonObject();
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			json.add(entry.getKey(), toJsonElement(entry.getValue()));
		}
		return json;
	}

	/** Builds an object from its wire form: numbers stay as they were written (int, long or double). */
	public static SFSObject fromJson(JsonObject json) {
		SFSObject object = new SFSObject();
		for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
			object.data.put(entry.getKey(), fromJsonElement(entry.getValue()));
		}
		return object;
	}

	private static JsonElement toJsonElement(Object value) {
		if (value == null) {
			return JsonNull.INSTANCE;
		} else if (value instanceof SFSObject) {
			return ((SFSObject) value).toJson();
		} else if (value instanceof List) {
			JsonArray array = new JsonArray();
			for (Object item : (List<?>) value) {
				array.add(toJsonElement(item));
			}
			return array;
		} else if (value instanceof Number) {
			return new JsonPrimitive((Number) value);
		} else if (value instanceof Boolean) {
			return new JsonPrimitive((Boolean) value);
		}
		return new JsonPrimitive(value.toString());
	}

	private static Object fromJsonElement(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return null;
		} else if (element.isJsonObject()) {
			return fromJson(element.getAsJsonObject());
		} else if (element.isJsonArray()) {
			List<Object> list = new ArrayList<>();
			for (JsonElement item : element.getAsJsonArray()) {
				list.add(fromJsonElement(item));
			}
			return list;
		}
		JsonPrimitive primitive = element.getAsJsonPrimitive();
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		} else if (primitive.isNumber()) {
			// Types are read back from the JSON text: 7 gives an Integer, 5000000000 a Long, 1.5 a
			// Double; the real SFSObject keeps the type each value was put with.
			String text = primitive.getAsString();
			if (text.contains(".") || text.contains("e") || text.contains("E")) {
				return primitive.getAsDouble();
			}
			long value = primitive.getAsLong();
			return (value == (int) value) ? (Object) (int) value : (Object) value;
		}
		return primitive.getAsString();
	}
}
