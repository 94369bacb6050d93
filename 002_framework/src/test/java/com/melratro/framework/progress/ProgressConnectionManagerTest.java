/*
 * Tests the ProgressConnectionManager singleton against a running AppServer. It covers stateless
 * connections opened per use and shut on free, failure when no agents are free, refused logins,
 * and the state-reset pool. That pool lends idle connections by company, retires them after a
 * request count and validates them. The @After hook puts back stateless mode and a request limit
 * of -1, because the singleton keeps its settings between tests.
 */
package com.melratro.framework.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melratro.ems.progress.Emsflex;
import com.melratro.framework.dcl.exception.MelratroRuntimeException;
import com.melratro.framework.progress.connection.ProgressConnection;
import com.progress.open4gl.dynamicapi.Session;
import com.progress.open4gl.dynamicapi.SessionPool;
import com.progress.open4gl.javaproxy.Connection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ProgressConnectionManagerTest {

    private final ProgressConnectionManager manager = ProgressConnectionManager.getInstance();

    @After
    public void stateless() {
        manager.setAppServerMode(ProgressConnectionManager.PROGRESS_SERVER_MODE_STATELESS);
        manager.setAppServerNumberReqs(-1);
    }

    @Test
    public void statelessConnectionIsOpenedAuthenticatedAndShutOnFree() throws Exception {
        ProgressConnection connection = manager.getConnection();
        manager.getAuthentication(connection);
        // Authentication stores the company that login returns on the connection; the test server
        // is expected to answer 10.
        assertEquals("10", ((Emsflex) connection).getLastCompanyId());
        manager.freeConnection(connection);
        // In stateless mode, freeing a connection shuts its session rather than pooling it.
        assertFalse(connection.getImpl().getSession().isConnected());
    }

    @Test
    public void statelessConnectionFailsAfterThreeTriesWithoutAgents() throws Exception {
        List<Session> busy = new ArrayList<>();
        try {
            // Opens sessions until the server refuses one, so that no agent is left for the
            // manager.
            while (true) {
                busy.add(new Session(new Connection("AppServer://localhost:5162/emsflex", "", "", "")));
            }
        } catch (Exception noAgents) {
            try {
                manager.getConnection();
                fail();
            } catch (MelratroRuntimeException e) {
                Throwable cause = e;
                // Walks the cause chain to the wrapper whose message mentions the agents; that
                // wrapper's cause must be the pool's no-available-sessions error.
                while (!cause.getMessage().contains("session (Agentes)")) {
                    cause = cause.getCause();
                }
                assertTrue(cause.getCause() instanceof SessionPool.NoAvailableSessionsException);
            }
        } finally {
            // Shuts the hoarded sessions so that later tests get their agents back.
            busy.forEach(Session::shutdown);
        }
    }

    @Test
    public void wrongPasswordIsRefusedAndInvalidatesTheConnection() throws Exception {
        ProgressConnection connection = manager.getActualConnection();
        try {
            // A bad password surfaces as MelratroRuntimeException whose cause message names the
            // user.
            manager.getConnection("super", "bad", 1L, false);
            fail();
        } catch (MelratroRuntimeException e) {
            assertTrue(e.getCause().getMessage().contains("Usuario:super"));
        }
        // The connection taken before the failed login is invalidated explicitly, which shuts its
        // session.
        manager.invalidateConnection(connection);
        assertFalse(connection.getImpl().getSession().isConnected());
    }

    @Test
    public void stateResetPoolBorrowsByCompanyRetiresByRequestsAndValidates() throws Exception {
        manager.setAppServerMode(ProgressConnectionManager.PROGRESS_SERVER_MODE_STATERESET);
        Emsflex a = (Emsflex) manager.getConnection();
        Emsflex b = (Emsflex) manager.getConnection();
        Emsflex c = (Emsflex) manager.getConnection();
        a.setCompanyId("A");
        b.setCompanyId("B");
        c.setCompanyId("C");
        manager.freeConnection(a);
        manager.freeConnection(b);
        manager.freeConnection(c);
        assertEquals(3, manager.getCurrentIdleConnections());
        // Asking for company C returns the idle connection tagged C, not just any idle one.
        assertSame(c, manager.getConnection("C"));
        manager.freeConnection(c);

        // With a limit of one request, two borrow-and-free rounds over three connections count two
        // uses on each. The next borrow then retires an old connection, shutting its session, and
        // hands out a new one.
        manager.setAppServerNumberReqs(1);
        for (int round = 0; round < 2; round++) {
            List<ProgressConnection> all = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                all.add(manager.getConnection());
            }
            all.forEach(manager::freeConnection);
        }
        assertEquals(2, a.getReqsCount().get());
        ProgressConnection renewed = manager.getConnection();
        assertFalse(Arrays.asList(a, b, c).contains(renewed));
        assertFalse(a.getImpl().getSession().isConnected());
        manager.setAppServerNumberReqs(-1);
        manager.freeConnection(renewed);

        // A connection whose session was shut outside the manager is still accepted back on free
        // but fails validation, and so does null.
        ProgressConnection stale = manager.getConnection();
        stale.getImpl().getSession().shutdown();
        manager.freeConnection(stale);
        assertFalse(manager.validateConnection(stale));
        assertFalse(manager.validateConnection(null));
        ProgressConnection fresh = manager.getConnection();
        assertTrue(manager.validateConnection(fresh));
        manager.invalidateConnection(fresh);
        assertFalse(fresh.getImpl().getSession().isConnected());

        // Passing null to getAuthentication returns without throwing. Every borrowed connection
        // has by now been freed or invalidated, so none is active.
        manager.getAuthentication(null);
        assertEquals(0, manager.getCurrentActiveConnections());
    }
}
