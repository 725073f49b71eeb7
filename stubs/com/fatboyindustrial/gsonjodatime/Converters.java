package com.fatboyindustrial.gsonjodatime;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Stand-in for the gson-jodatime library, which no registry here serves: only the member the app
 * calls. A DateTime is written as an ISO 8601 string and read back in the default time zone, so a
 * value written from the default zone reads back equal.
 */
public class Converters {

    public static GsonBuilder registerDateTime(GsonBuilder builder) {
        return builder.registerTypeAdapter(DateTime.class, new DateTimeConverter());
    }

    private static class DateTimeConverter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {
        @Override
        public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(ISODateTimeFormat.dateTime().print(src));
        }

        @Override
        public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            String text = json.getAsString();
            // An empty string stands for no date.
            if (text.isEmpty()) {
                return null;
            }
            return ISODateTimeFormat.dateTimeParser().parseDateTime(text);
        }
    }
}
