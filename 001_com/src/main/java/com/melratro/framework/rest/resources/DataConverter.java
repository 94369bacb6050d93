/*
 * Converts single values between the Java forms used by the REST layer and the forms used in
 * open4gl calls, choosing the conversion by an integer data type code, and names those codes.
 * convertFromProgress and convertToProgress roughly invert each other for most codes; for example,
 * a rowid goes out as a hex string and comes back as bytes. Any code a method does not handle
 * yields null, undefined or anyType.
 */
package com.melratro.framework.rest.resources;

import com.progress.open4gl.Memptr;
import com.progress.open4gl.Rowid;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.bind.DatatypeConverter;

public class DataConverter {

    /**
     * Null input gives null whatever the code. Codes 1 and 39 become strings, 4, 3, 5 and 41 pass
     * through unchanged, 19 is converted with toString, and any code not listed returns null.
     */
    public static Object convertFromProgress(Object paramvalue, int datatype) {

        if (paramvalue == null)
            return null;

        if (datatype == 1)
            return paramvalue.toString();

        if (datatype == 39)
            return paramvalue.toString();

        if (datatype == 4)
            return paramvalue;

        if (datatype == 3) {
            return paramvalue;
        }

        if (datatype == 11) {
            Memptr mp = (Memptr) paramvalue;
            return mp.getBytes();
        }

        if (datatype == 2) {
            // dateAdjust changes a GregorianCalendar in place, so the caller's own calendar gains
            // the hour too; a java.sql.Date comes back as adjusted epoch milliseconds, and any
            // other value is returned as given.
            GregorianCalendar gc = DataConverter.dateAdjust(paramvalue); // GregorianCalendar

            if (paramvalue instanceof java.sql.Date)
                paramvalue = gc.getTimeInMillis();

            if (paramvalue instanceof GregorianCalendar)
                paramvalue = gc;

            return paramvalue;
        }

        if (datatype == 5)
            return paramvalue;

        if (datatype == 8) {

            byte[] ba = (byte[]) paramvalue;

            // Decodes with the platform default charset, so the text depends on the JVM's default
            // encoding.
            return new String(ba);

        }

        if ((datatype == 34) || (datatype == 40)) {

            // Timestamps become epoch milliseconds, the same value as ts.getTime(); any other
            // value for these two codes is returned unchanged.
            if (paramvalue instanceof Timestamp) {

                Timestamp ts = (Timestamp) paramvalue;

                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime(new java.util.Date(ts.getTime()));

                paramvalue = gc.getTimeInMillis();

            }

            return paramvalue;

        }

        if (datatype == 41)
            return paramvalue;

        // Rowid
        if (datatype == 13) {
            // printHexBinary gives upper-case hex, e.g. bytes 0x0A and 0xFF become 0AFF, which
            // convertToProgress parses back into bytes.
            if (paramvalue instanceof byte[])
                return DatatypeConverter.printHexBinary((byte[]) paramvalue);
            else
                return DatatypeConverter.printHexBinary(((Rowid) paramvalue).getBytes());
        }

        // A value that is not a byte[] fails the cast with ClassCastException, which is printed
        // and turned into null.
        try {

            if (datatype == 18)
                return (byte[]) paramvalue;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (datatype == 19)
            return paramvalue.toString();

        return null;

    }

    /**
     * Malformed text for codes 4, 5, 41, 34, 40 and 13 makes the parser throw, and that exception
     * reaches the caller.
     */
    public static Object convertToProgress(Object paramvalue, int datatype) {

        if (paramvalue == null)
            return null;

        if (datatype == 1)
            return EncodeHelper.windows1252ToISO8859(paramvalue.toString());

        if (datatype == 39)
            return EncodeHelper.windows1252ToISO8859(paramvalue.toString());

        // Blank values of the other data types are sent as null
        if (paramvalue.toString().trim().length() == 0)
            return null;

        if (datatype == 4)
            return Integer.parseInt(paramvalue.toString());

        // parseBoolean yields true only for the text true in any letter case; anything else, such
        // as yes or 1, becomes false.
        if (datatype == 3)
            return Boolean.parseBoolean(paramvalue.toString());

        if (datatype == 2) {

            try {

                // Text of digits is read as epoch milliseconds and adjusted by dateAdjust;
                // anything Long.parseLong rejects falls back to xsd:date parsing, whose result
                // skips that adjustment.
                return DataConverter.dateAdjust(new java.util.Date(Long.parseLong(paramvalue.toString())));

            } catch (Exception e) {
                return DatatypeConverter.parseDate(paramvalue.toString());
            }

        }

        if (datatype == 5)
            return new BigDecimal(paramvalue.toString());

        if (datatype == 8)
            return paramvalue.toString().getBytes();

        if (datatype == 34)
            return DatatypeConverter.parseDateTime(paramvalue.toString());

        if (datatype == 40)
            return DatatypeConverter.parseDateTime(paramvalue.toString());

        if (datatype == 41)
            return new Long(paramvalue.toString());

        // Rowid
        if (datatype == 13)
            return DatatypeConverter.parseHexBinary(paramvalue.toString());

        if (datatype == 11)
            return new Memptr((byte[]) paramvalue);

        // Codes 18, 19 and any unknown code return null in this direction.
        return null;

    }

    /**
     * Each code matches at most one branch, so the order of the checks does not matter; unknown
     * codes, including 11, 18 and 19, stay undefined.
     */
    public static String getParameterDataTypeName(int datatype) {

        String xmltype = "undefined";

        if (datatype == 1)
            xmltype = "String";

        if (datatype == 39)
            xmltype = "String";

        if (datatype == 2)
            xmltype = "Date";

        if (datatype == 5)
            xmltype = "Decimal";

        if (datatype == 4)
            xmltype = "Int";

        if (datatype == 3)
            xmltype = "Boolean";

        if (datatype == 8)
            xmltype = "Raw";

        if (datatype == 34)
            xmltype = "Datetime";

        if (datatype == 40)
            xmltype = "Datetimetz";

        if (datatype == 41)
            xmltype = "Long";

        // Rowid
        if (datatype == 13)
            xmltype = "Rowid";

        return xmltype;

    }

    /**
     * Returns the XML Schema type name for a code: code 8 maps to base64Binary, both date-time
     * codes map to dateTime, and code 13 maps to anyType like any unknown code.
     */
    public static String getXMLType(int datatype) {

        String xmltype = "anyType";

        if (datatype == 1)
            xmltype = "string";

        if (datatype == 39)
            xmltype = "string";

        if (datatype == 2)
            xmltype = "date";

        if (datatype == 5)
            xmltype = "decimal";

        if (datatype == 4)
            xmltype = "int";

        if (datatype == 3)
            xmltype = "boolean";

        if (datatype == 8)
            xmltype = "base64Binary";

        if (datatype == 34)
            xmltype = "dateTime";

        if (datatype == 40)
            xmltype = "dateTime";

        if (datatype == 41)
            xmltype = "long";

        // Rowid
        if (datatype == 13)
            xmltype = "anyType";

        return xmltype;

    }

    /**
     * A GregorianCalendar argument is used and changed itself, a Date is copied into a new
     * calendar in the default zone, and any other value leaves the calendar at the current time.
     * Example: a value at 10:00 while DST_OFFSET is 3600000 comes back at 11:00.
     */
    private static GregorianCalendar dateAdjust(Object paramvalue) {

        GregorianCalendar gc = new GregorianCalendar();

        if (paramvalue instanceof GregorianCalendar) {
            gc = (GregorianCalendar) paramvalue;
        } else {
            if (paramvalue instanceof java.util.Date) {
                gc.setTime((java.util.Date) paramvalue);
            } else {
                if (paramvalue instanceof java.sql.Date) {
                    java.sql.Date dt = (java.sql.Date) paramvalue;
                    gc.setTime(new java.util.Date(dt.getTime()));
                }
            }
        }

        // Adds an hour while daylight saving time is in effect
        if (gc.get(Calendar.DST_OFFSET) > 0)
            gc.add(Calendar.HOUR, 1);

        return gc;

    }
}
