/*
 * Deserializes JSON elements into a Class or a generic Type using one static Gson shared by every
 * instance. It locks on that Gson, so parses through this class run one at a time.
 */
package com.selvanix.music.api.parser;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.selvanix.core.parser.ResponseParser;
import com.selvanix.core.util.GsonFactory;

import java.lang.reflect.Type;

public class GsonParser<T> implements ResponseParser<T> {

	Class<T> valueClass;
	Type valueType;

	public GsonParser(Class<T> clazz) {
		valueClass = clazz;
	}

	public GsonParser(Type type) {
		valueType = type;
	}

	@Override
	public T parse(JsonElement json) {
		try {
			synchronized (gson) {
				// The class wins when it is set. With neither set, or on a parse error (which is
				// printed), the result is null.
				if (valueClass != null) {
					return gson.fromJson(json, valueClass);
				} else if (valueType != null) {
					return gson.fromJson(json, valueType);
				}
				return null;
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	static Gson gson = GsonFactory.createGson();
}
