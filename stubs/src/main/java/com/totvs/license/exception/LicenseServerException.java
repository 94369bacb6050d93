/* Stand-in for the licence server client (a licence service that can't be had here): it always refuses. */
package com.totvs.license.exception;

public class LicenseServerException extends Exception {
    private static final long serialVersionUID = 1L;

    public LicenseServerException(String message) {
        super(message);
    }
}
