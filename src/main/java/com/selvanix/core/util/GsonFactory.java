package com.selvanix.core.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.selvanix.core.parser.ResponseParser;

import java.util.ArrayList;
import java.util.List;

public class GsonFactory {

	/**
	 * The models' fields are read from snake_case keys.
	 */
	public static Gson createGson() {
		return new GsonBuilder()
				.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				.create();
	}

	/**
	 * Each element through the parser; null for a missing or JSON-null element.
	 */
	public static <T> List<T> parseList(JsonElement json, ResponseParser<T> parser) {
		if (json == null || json.isJsonNull()) {
			return null;
		}
		List<T> list = new ArrayList<T>();
		for (JsonElement item : json.getAsJsonArray()) {
			list.add(parser.parse(item));
		}
		return list;
	}
}
