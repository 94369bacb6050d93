/*
 * Tests the interception of @ProgressMethod methods on a ProgressConnectable subclass. Nested
 * calls share the one connection bound by the outermost call, which is freed when that call
 * returns. A failure invalidates the connection instead of returning it to the pool.
 */
package com.melratro.framework.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;

import com.melratro.framework.progress.annotation.ProgressMethod;
import com.melratro.framework.progress.connection.ProgressConnection;

import org.junit.Test;

public class ProgressMethodInterceptorTest extends ProgressConnectable {

    private ProgressConnection seen;

    @ProgressMethod
    public ProgressConnection outer() {
        // inner runs inside outer's call, so it sees the same connection.
        assertSame(getConnection(), inner());
        seen = getConnection();
        return seen;
    }

    @ProgressMethod
    public ProgressConnection inner() {
        return getConnection();
    }

    @ProgressMethod
    public void failing() {
        seen = getConnection();
        throw new IllegalStateException("boom");
    }

    @Test
    public void outermostCallBindsOneConnectionAndFreesIt() {
        ProgressConnection connection = outer();
        assertNotNull(connection);
        // In stateless mode, the freed connection's session is already shut when outer returns.
        assertFalse(connection.getImpl().getSession().isConnected());
        assertEquals("text", getTranslation("text"));
    }

    @Test
    public void failureInvalidatesThePooledConnection() {
        ProgressConnectionManager manager = ProgressConnectionManager.getInstance();
        manager.setAppServerMode(ProgressConnectionManager.PROGRESS_SERVER_MODE_STATERESET);
        try {
            // In state-reset mode, a normal return pools the connection and leaves its session
            // open.
            assertTrue(outer().getImpl().getSession().isConnected());
            try {
                failing();
            } catch (IllegalStateException expected) {
            }
            // seen was set by failing before it threw; the failure must have shut that session.
            assertFalse(seen.getImpl().getSession().isConnected());
        } finally {
            manager.setAppServerMode(ProgressConnectionManager.PROGRESS_SERVER_MODE_STATELESS);
        }
    }
}
