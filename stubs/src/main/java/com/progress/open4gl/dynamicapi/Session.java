/* Stand-in for the Progress Open Client class of this name (not served by any registry): own code, only the members this project calls. */
package com.progress.open4gl.dynamicapi;

import com.progress.open4gl.Open4GLException;
import com.progress.open4gl.javaproxy.Connection;

import java.util.UUID;

import standin.appserver.AppServer;

/** A session bound to one agent of the AppServer stand-in. */
public class Session {
    private final String connectionId = UUID.randomUUID().toString();
    private final AppServer server;
    private boolean connected;

    public Session(Connection connection) throws Open4GLException {
        this.server = AppServer.connect(connection.getUrl());
        this.connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public AppServer getServer() throws Open4GLException {
        if (!connected) {
            throw new Open4GLException("Session " + connectionId + " is not connected");
        }
        return server;
    }

    public synchronized void shutdown() {
        if (connected) {
            connected = false;
            server.disconnect();
        }
    }
}
