/* Stand-in for the Progress Open Client class of this name (not served by any registry): own code, only the members this project calls. */
package com.progress.open4gl.dynamicapi;

import com.progress.open4gl.Open4GLException;

public class SessionPool {

    public static class NoAvailableSessionsException extends Open4GLException {
        private static final long serialVersionUID = 1L;

        public NoAvailableSessionsException(String message) {
            super(message);
        }
    }
}
