package com.selvanix.core.parser;

import com.google.gson.JsonElement;

public interface ResponseParser<T> {

	T parse(JsonElement json);
}
