/*
 * Replaces selected characters in text with ASCII punctuation; convertToProgress applies it to its
 * two string codes. The public method first swaps five characters from the U+0080 to U+009F range.
 * It then runs the private StringBuilder pass, which rewrites eleven specific characters above 255
 * in place, and leaves all other characters unchanged.
 */
package com.melratro.framework.rest.resources;

public class EncodeHelper {

    private static void windows1252ToISO8859(StringBuilder sbOriginal) {

        if (sbOriginal == null)
            return;

        int  isb;
        int  origCharAsInt;
        // Each replacement keeps the length, so setCharAt can edit in place while the index moves
        // forward; e.g. a char with code 8220 becomes a double quote, and code 732 becomes ~.
        for (isb = 0; isb < sbOriginal.length(); isb++) {
            origCharAsInt = sbOriginal.charAt(isb);
            switch (origCharAsInt) {
                case 8211:
                    sbOriginal.setCharAt(isb, '-');
                    break;
                case 8212:
                    sbOriginal.setCharAt(isb, '-');
                    break;
                case 8216:
                    sbOriginal.setCharAt(isb, '\'');
                    break;
                case 8217:
                    sbOriginal.setCharAt(isb, '\'');
                    break;
                case 8218:
                    sbOriginal.setCharAt(isb, '\'');
                    break;
                case 8220:
                    sbOriginal.setCharAt(isb, '\"');
                    break;
                case 8221:
                    sbOriginal.setCharAt(isb, '\"');
                    break;
                case 8222:
                    sbOriginal.setCharAt(isb, '\"');
                    break;
                case 8249:
                    sbOriginal.setCharAt(isb, '\'');
                    break;
                case 8250:
                    sbOriginal.setCharAt(isb, '\'');
                    break;
                case 732:
                    sbOriginal.setCharAt(isb, '~');
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * A null input returns null. The replace calls run before the StringBuilder pass, and each
     * returns a new string, so the caller's string is never changed.
     */
    public static String windows1252ToISO8859(String strOriginal) {

        if (strOriginal == null)
            return null;

        // 0x95 = 8226
        // 0x93 = 8220
        // 0x94 = 8221
        // 0x91 = 8216
        // 0x92 = 8217

        strOriginal = strOriginal.replace("\u0095", ".");
        strOriginal = strOriginal.replace("\u0093", "\"");
        strOriginal = strOriginal.replace("\u0094", "\"");
        strOriginal = strOriginal.replace("\u0091", "\'");
        strOriginal = strOriginal.replace("\u0092", "\'");

        StringBuilder sbOrig = new StringBuilder(strOriginal);

        EncodeHelper.windows1252ToISO8859(sbOrig);

        return sbOrig.toString();

    }
}
