/*
 * Converts a Date to and from its millisecond time as a decimal string, e.g. 1000 becomes "1000";
 * a non-numeric string throws NumberFormatException.
 */
package app.serialization;

import http.codec.Serializer;

import java.util.Date;

public class DateParser implements Serializer<Date> {
    @Override
    public Date deserialize(String data) {
        return new Date(Long.parseLong(data));
    }

    @Override
    public String serialize(Date toSerialize) {
        return Long.toString(toSerialize.getTime());
    }
}
