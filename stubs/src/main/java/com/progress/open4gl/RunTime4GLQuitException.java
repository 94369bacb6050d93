/* Stand-in for the Progress Open Client class of this name (not served by any registry): own code, only the members this project calls. */
package com.progress.open4gl;

public class RunTime4GLQuitException extends Open4GLException {
    private static final long serialVersionUID = 1L;

    public RunTime4GLQuitException(String message) {
        super(message);
    }
}
