/* Stand-in for the Progress Open Client class of this name (not served by any registry): own code, only the members this project calls. */
package com.progress.open4gl;

public class RunTimeProperties {
    private static volatile boolean waitIfBusy;

    public static void setWaitIfBusy() {
        waitIfBusy = true;
    }

    public static boolean isWaitIfBusy() {
        return waitIfBusy;
    }
}
