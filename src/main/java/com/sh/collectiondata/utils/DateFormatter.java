/*
 * A Gson adapter that reads and writes Date values as text in the pattern yyyy-MM-dd'T'HH:mm:ss'Z'
 * in the time zone named Zulu; getLeftTime separately formats a millisecond count as a
 * remaining-time label.
 */
package com.sh.collectiondata.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatter implements JsonDeserializer<Date>, JsonSerializer<Date> {
    
    /**
     * Parsing tries each format in order, so more patterns can be added to this array.
     */
    private final DateFormat[] formats = new DateFormat[1];
    
    public DateFormatter() {
        formats[0] = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        
        TimeZone tz = TimeZone.getTimeZone("Zulu");
        for (DateFormat format : formats) {
            format.setTimeZone(tz);
        }
    }
    
    @Override
    public Date deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) throws JsonParseException {
        String dateAsString = je.getAsString();
        JsonParseException func = null;
        for (DateFormat format : formats) {
            try {
                // SimpleDateFormat is not thread-safe, so each use locks its instance.
                synchronized (format) {
                    return format.parse(dateAsString);
                }
            } catch (ParseException e) {
                func = new JsonParseException(e);
            }
        }
        // When every format rejects the text, only the last parse failure is thrown.
        throw func;
    }
    
    @Override
    public JsonElement serialize(Date t, Type type, JsonSerializationContext jsc) {
        synchronized (formats[0]) {
            return new JsonPrimitive(formats[0].format(t));
        }
    }
    
    /**
     * Returns an empty string for 0 or negative input; 3,725,000 ms gives h=1, rest=125,000, m=2,
     * s=5 and the label 剩余 1:02:05.
     */
    public static String getLeftTime(long millisecond) {
        String time = "";
        if (millisecond > 0) {
            int h = (int) (millisecond / (1000 * 60 * 60));
            // h * 3.6E06 is a double, so the product cannot overflow int for large h.
            double rest = millisecond - h * 3.6E06;
            int m = (int) (rest / (1000 * 60));
            
            int s = (int) ((rest - m * 1000 * 60) / 1000.0);
            // Minutes and seconds are zero-padded to two digits; hours are not padded.
            if (m < 10 && s < 10) {
                time = "剩余 " + h + ":0" + m + ":0" + s;
            } else if (m < 10 && s > 9) {
                time = "剩余 " + h + ":0" + m + ":" + s;
            } else if (m > 9 && s < 10) {
                time = "剩余 " + h + ":" + m + ":0" + s;
            } else {
                time = "剩余 " + h + ":" + m + ":" + s;
            }
            
        }
        return time;
    }
    
}
