/* Stand-in for the licence server client's emergency file check (a licence service that can't be had here): it
 * always refuses the file, so there is no generation date and no expiration. */
package com.totvs.license.util;

import java.util.Date;

public class EmergencyFileValid {

    public EmergencyFileValid(boolean verbose) {
    }

    public String validEmergencyFile(String file, String federalId) {
        return "Emergency file refused: no licence server";
    }

    public Date getDate() {
        return null;
    }

    public int getExpiration() {
        return 0;
    }
}
