/* Stand-in for the Progress Open Client class of this name (not served by any registry): own code, only the members this project calls. */
package com.progress.open4gl.javaproxy;

import com.progress.open4gl.Open4GLException;

/** Connection parameters to an AppServer; sessions are opened on it by the proxies. */
public class Connection {
    private final String url;

    public Connection(String url, String userId, String password, String info) throws Open4GLException {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
