/*
 * Registers a String adapter on a GsonBuilder, so every String a Gson built from it reads or
 * writes passes through here.
 */
package com.torbero.sdk.internal.utils;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A string sent as the text "null" is read as null, and an empty string is left out when written,
 * so that both count as a missing value.
 */
public final class GsonNullString {
    private GsonNullString() {
    }

    public static void registerGsonNullStringTypeAdapters(final GsonBuilder gsonBuilder) {
        gsonBuilder.registerTypeAdapter(String.class, new TypeAdapter<String>() {
            @Override
            public void write(JsonWriter out, String value) throws IOException {
                // Null and empty both write JSON null; whether the member is then left out depends
                // on the writer's serializeNulls setting.
                if (value == null || value.isEmpty()) {
                    out.nullValue();
                } else {
                    out.value(value);
                }
            }

            @Override
            public String read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                // A JSON true or false becomes the text "true" or "false" instead of failing a
                // String field.
                if (in.peek() == JsonToken.BOOLEAN) {
                    return Boolean.toString(in.nextBoolean());
                }
                String value = in.nextString();
                // Only the exact, lower-case text "null" maps to null; a number arrives through
                // nextString as its text, e.g. 12.5 as "12.5".
                return value.equals("null") ? null : value;
            }
        });
    }
}
