/* Stand-in for the Progress Open Client class of this name (not served by any registry): own code, only the members this project calls. */
package com.progress.open4gl;

public class Open4GLException extends Exception {
    private static final long serialVersionUID = 1L;

    public Open4GLException(String message) {
        super(message);
    }
}
