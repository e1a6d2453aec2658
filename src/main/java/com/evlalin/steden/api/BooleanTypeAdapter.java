/*
 * Gson adapter that reads a Boolean from JSON booleans, nulls, numbers or strings, and writes it
 * as 1 or 0, so it reads back what it writes.
 */
package com.evlalin.steden.api;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {
    @Override
    public Boolean read(JsonReader reader) throws IOException {

        Boolean result;
        JsonToken fieldValue = reader.peek();
        switch(fieldValue) {
            case BOOLEAN:
                result = reader.nextBoolean();
                break;
            case NULL:
                // The null token must be consumed so the reader moves on to the next value.
                reader.nextNull();
                result = null;
                break;
            case NUMBER:
                // Any nonzero integer is true, e.g. 2 gives true; nextInt throws on a fraction
                // such as 1.5.
                result = (reader.nextInt() != 0);
                break;
            case STRING:
                // Only the text 1 is true, so "true" and "0" both give false.
                result = reader.nextString().equalsIgnoreCase("1");
                break;
            default:
                throw new IllegalStateException("Expected BOOLEAN or NUMBER but was "+fieldValue);
        }
        return result;
    }

    @Override
    public void write(JsonWriter writer, Boolean value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        // Writes a number rather than a JSON boolean.
        writer.value(value.booleanValue()? 1: 0);
    }
}
