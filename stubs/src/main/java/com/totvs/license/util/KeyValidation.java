/* Stand-in for the licence server client's key validation (a licence service that can't be had here): it always
 * refuses, so no start or emergency key is ever valid. */
package com.totvs.license.util;

public class KeyValidation {

    /** Always false: the emergency password is refused. */
    public static boolean VldEmergencialPsw(String password, String date) {
        return false;
    }

    /** Always 0: the start password is refused. */
    public static long VldStartPsw(String password, String federalId, String date) {
        return 0L;
    }
}
