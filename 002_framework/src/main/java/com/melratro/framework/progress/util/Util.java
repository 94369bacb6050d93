package com.melratro.framework.progress.util;

import com.melratro.framework.model.RowId;

import java.math.BigInteger;
import java.util.Arrays;

public class Util {

    /**
     * Width per thread. It starts at 16, and every stringHexToBigInteger call resets it for the
     * later bigIntegerToRowId calls of the same thread.
     */
    private static final ThreadLocal<Integer> hexLength = ThreadLocal.withInitial(() -> 16);

    public static String bytesToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            buf.append(byteToHex(data[i]));
        }

        return (buf.toString());
    }

    public static String byteToHex(byte data) {
        StringBuffer buf = new StringBuffer();
        // The byte is sign-extended to int, and the mask keeps only the high nibble, so 0xAB gives
        // "ab".
        buf.append(toHexChar((data >>> 4) & 0x0F));
        buf.append(toHexChar(data & 0x0F));
        return buf.toString();
    }

    public static char toHexChar(int data) {
        if ((data >= 0) && (data <= 9)) {
            return (char) ('0' + data);
        } else {
            return (char) ('a' + (data - 10));
        }
    }

    /**
     * @param hex
     * @return retorna o valor decimal da string hexa
     * @deprecated
     */
    @Deprecated
    public static Long stringHexToLong(String hex) {
        if (hex.indexOf("0x") > -1) {
            hex = hex.replace("0x", "");
        }
        long intValue = Long.parseLong(hex, 16);
        return new Long(intValue);
    }

    /**
     * @param uid
     * @return retorna o valor da rowid referente ao numero recebido
     * @deprecated
     */
    @Deprecated
    public static RowId longToRowId(Long uid) {

        // All 64 bits give up to 16 hex digits, so 255 becomes "0x00000000000000ff".
        String strUid = Long.toHexString(uid);

        strUid = new StringBuilder("0000000000000000").replace(16 - strUid.length(), 16, strUid).toString(); // 16 é o tamanho da String

        return new RowId("0x" + strUid);

    }

    /**
     * @param number
     * @return retorna string hexa do valor decimal recebido
     * @deprecated
     */
    @Deprecated
    public static String longToStringHex(Long number) {
        return Long.toHexString(number);
    }

    /**
     * @deprecated
     * @param number
     * @return retorna bytes da string hexa referente ao numero(decimal) fornecido como argumento
     */
    @Deprecated
    public static byte[] hexToByte(Long number) {
        String hex = longToStringHex(number);
        // toByteArray adds a leading zero byte when the top bit is set, so "ff" gives {0, -1}.
        byte[] bts = new BigInteger(hex, 16).toByteArray();
        return bts;
    }

    public static BigInteger stringHexToBigInteger(String hex) {
        // replace removes every "0x", not just a leading prefix.
        if (hex.indexOf("0x") > -1) {
            hex = hex.replace("0x", "");
        }

        // Remember the width so bigIntegerToRowId can pad back to it
        hexLength.set(hex.length());
        return new BigInteger(hex, 16);
    }

    public static RowId bigIntegerToRowId(BigInteger uid) {

        String strUid = uid.toString(16);
        int hexLength = Util.hexLength.get();

        char[] fill = new char[hexLength];
        Arrays.fill(fill, '0');
        String zeroes = new String(fill);

        // With width 6, 0x1a becomes "0x00001a". A value with more digits than the width makes the
        // start negative and throws.
        strUid = new StringBuilder(zeroes).replace(hexLength - strUid.length(), hexLength, strUid).toString();

        return new RowId("0x" + strUid);

    }

    public static String bigIntegerToStringHex(BigInteger number) {
        return number.toString(16);
    }

    public static byte[] hexToByte(BigInteger number) {
        String hex = bigIntegerToStringHex(number);
        byte[] bts = new BigInteger(hex, 16).toByteArray();

        return bts;
    }

}
