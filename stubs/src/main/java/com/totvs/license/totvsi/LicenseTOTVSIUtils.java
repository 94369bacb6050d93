/* Stand-in for the licence server client (a licence service that can't be had here): it always refuses. */
package com.totvs.license.totvsi;

import com.totvs.license.exception.LicenseServerException;

public class LicenseTOTVSIUtils {

    /** No licence is ever lent: always null. */
    public static LicenseTOTVSIPoolObj borrowObjectTOTVSI(String birt, String routine, String app, String sessionId,
            String companyId, String user, String clientIp) {
        return null;
    }

    public static void returnObject(String birt, LicenseTOTVSIPoolObj licence) {
    }

    /** The number of licences the server grants; there is no server, so it always fails. */
    public static int getLicenseCount() throws LicenseServerException {
        throw new LicenseServerException("No licence server: no licences granted");
    }
}
