/*
 * Converts Dates to and from JSON as UTC text in one fixed pattern for Gson, and separately
 * formats a millisecond count as a remaining-time label. Both JSON directions share the formats
 * array and lock each formatter while using it.
 */
package com.sh.collection.busline.utils;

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
     * Parsing tries each pattern in order, while serializing always uses the first; only one
     * pattern is registered here.
     */
    private final DateFormat[] formats = new DateFormat[1];

    public DateFormatter() {
        formats[0] = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

        // The quoted 'Z' in the pattern is literal text, not a zone field, so UTC must be set on
        // each formatter explicitly.
        final TimeZone utc = TimeZone.getTimeZone("Zulu");
        for (DateFormat format : formats) {
            format.setTimeZone(utc);
        }
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final String string = json.getAsString();
        JsonParseException exception = null;
        for (DateFormat format : formats) {
            try {
                // DateFormat is not thread-safe
                synchronized (format) {
                    return format.parse(string);
                }
            } catch (ParseException ex) {
                exception = new JsonParseException(ex);
            }
        }
        // Reached only when every pattern fails; the last ParseException is rethrown wrapped in a
        // JsonParseException.
        throw exception;
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        final DateFormat format = formats[0];
        synchronized (format) {
            return new JsonPrimitive(format.format(src));
        }
    }
    /**
	 * 毫秒转换时间
	 * 
	 * @param date
	 * @return
	 */
	public static String getLeftTime(long date){
		// Zero or negative input yields an empty string rather than a zero time.
		if (date<=0) {
			return "";
		}
		// Hours are not capped at 24; e.g. 3,725,000 ms gives hour 1, leaves 125,000 ms for minute
		// 2, then 5,000 ms for second 5, printed as 剩余 1:02:05.
		int hour = (int) (date / (1000 * 60 * 60));
		date -= (hour * 1000L * 60 * 60);
		int minute = (int) (date / (1000 * 60));
		date -= (minute * 1000*60);
		int second = (int) (date / (1000));
		
		// The four branches only zero-pad minute and second below 10; the hour is never padded.
		if(minute < 10 && second < 10 ){
			return "剩余 "+hour+":"+"0"+minute+":"+"0"+second;
		}else if(minute < 10 && second > 9 ){
			return "剩余 "+hour+":"+"0"+minute+":"+second;
		}else if(minute > 9 && second < 10 ){
			return "剩余 "+hour+":"+minute+":"+"0"+second;
		}else {
			return "剩余 "+hour+":"+minute+":"+second;
		}
	}

}
