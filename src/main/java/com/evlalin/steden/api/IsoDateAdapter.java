/*
 * Converts java.util.Date to and from ISO-8601 JSON strings for Gson, using Joda-Time to format
 * and parse. The raw serialize and deserialize overrides only cast and forward to serializeDate
 * and deserializeDate, so the adapter expects a Date on write and yields a Date or null on read.
 */
package com.evlalin.steden.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class IsoDateAdapter  implements JsonDeserializer, JsonSerializer {

    /**
     * Writes whole seconds with a zone offset (pattern yyyy-MM-dd'T'HH:mm:ssZZ), so milliseconds
     * are dropped on output.
     */
    private DateTimeFormatter formatter = ISODateTimeFormat.dateTimeNoMillis();

    public synchronized JsonElement serializeDate(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
        // The DateTime is built in the JVM default zone, which decides the offset that gets
        // written.
        final DateTime dateTime = new DateTime(date);
        return new JsonPrimitive(formatter.print(dateTime));
    }

    public synchronized Date deserializeDate(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        String json = jsonElement.getAsJsonPrimitive().getAsString();

        // Removes every space, so a value with a space before its offset still parses.
        json = json.replace(" ", "");

        try {
            // The lenient ISO parser accepts values with or without time, fraction or offset; a
            // failure is printed and null is returned.
            return org.joda.time.format.ISODateTimeFormat.dateTimeParser().parseDateTime(json).toDate();
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }


    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return deserializeDate(json, type, context);
    }

    @Override
    public JsonElement serialize(Object date, Type type, JsonSerializationContext context) {
        return serializeDate((Date)date, type, context);
    }

}
