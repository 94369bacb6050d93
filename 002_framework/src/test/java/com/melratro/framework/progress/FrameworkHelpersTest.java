/*
 * Tests framework helpers around the ERP: building a BusinessException from a RowErrors
 * temp-table, the JAAS login module's login, commit and logout, and the hex and rowid conversions
 * in Util. The RowErrors result sets are built in memory and wrapped in a holder made by a managed
 * connection.
 */
package com.melratro.framework.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melratro.framework.dcl.exception.BusinessException;
import com.melratro.framework.dcl.security.jaas.MelratroGroup;
import com.melratro.framework.dcl.security.jaas.MelratroPrincipal;
import com.melratro.framework.progress.exception.ProgressBusinessExceptionBuilder;
import com.melratro.framework.progress.security.jaas.MelratroProgressLoginModule;
import com.melratro.framework.progress.util.Util;
import com.progress.open4gl.ProResultSet;
import com.progress.open4gl.ResultSetHolder;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;

import org.junit.Test;

public class FrameworkHelpersTest {

    /**
     * Builds a two-column RowErrors table with one row per array, description before help, and
     * wraps it in a holder from a manager connection. With no arrays, the table has no rows.
     */
    private static ResultSetHolder rowErrors(Object[]... rows) throws Exception {
        ProResultSet resultSet = new ProResultSet(Arrays.asList("ErrorDescription", "ErrorHelp"));
        for (Object[] row : rows) {
            resultSet.addRow(row);
        }
        ResultSetHolder holder = ProgressConnectionManager.getInstance().getConnection().createResultSetHolder();
        holder.setResultSetValue(resultSet);
        return holder;
    }

    @Test
    public void throwsOnErrorOnlyWhenRowErrorsHasRows() throws Exception {
        // An empty table must return normally. With rows, the message is kept and one reason is
        // added per row, in row order.
        ProgressBusinessExceptionBuilder.throwsOnError("none", rowErrors());
        try {
            ProgressBusinessExceptionBuilder.throwsOnError("failed", rowErrors(new Object[] {"no key", "give one"},
                    new Object[] {"bad", "help"}));
            fail();
        } catch (BusinessException e) {
            assertEquals("failed", e.getMessage());
            assertEquals(2, e.getReasons().size());
            assertEquals("give one", e.getReasons().get(0).getHelp());
            // The top stack frame is expected to be this test class, not the builder that created
            // the exception.
            assertEquals(FrameworkHelpersTest.class.getName(), e.getStackTrace()[0].getClassName());
        }
    }

    /**
     * Initializes a module on a fresh Subject whose handler fills callbacks by position, name
     * first and password second, and then runs login.
     */
    private static MelratroProgressLoginModule login(String user, String password) throws LoginException {
        MelratroProgressLoginModule module = new MelratroProgressLoginModule();
        module.initialize(new Subject(), callbacks -> {
            ((NameCallback) callbacks[0]).setName(user);
            ((PasswordCallback) callbacks[1]).setPassword(password.toCharArray());
        }, new HashMap<>(), new HashMap<>());
        module.login();
        return module;
    }

    @Test
    public void loginModuleLogsInWithInstanceSuffixCommitsAndLogsOut() throws Exception {
        Subject subject = new Subject();
        MelratroProgressLoginModule module = new MelratroProgressLoginModule();
        // A trailing -2 on the user name is split off: the principal's name drops the suffix and
        // its instance becomes 2.
        module.initialize(subject, callbacks -> {
            ((NameCallback) callbacks[0]).setName("joao-2");
            ((PasswordCallback) callbacks[1]).setPassword("secret".toCharArray());
        }, new HashMap<>(), new HashMap<>());
        module.login();
        module.commit();
        MelratroPrincipal principal = subject.getPrincipals(MelratroPrincipal.class).iterator().next();
        assertEquals("joao", principal.getName());
        assertEquals(Long.valueOf(2), principal.getInstance());
        assertTrue(subject.getPrincipals(MelratroGroup.class).iterator().next().isMember(principal));
        module.logout();
        // Logout removes every principal that commit added, leaving the subject empty.
        assertTrue(subject.getPrincipals().isEmpty());
        try {
            login("joao", "wrong");
            fail();
        } catch (LoginException expected) {
        }
        try {
            // A blank user name is refused with LoginException as well.
            login(" ", "x");
            fail();
        } catch (LoginException expected) {
        }
    }

    @Test
    public void hexAndRowidHelpers() throws Exception {
        // Each byte becomes two lowercase hex digits, leading zero included.
        assertEquals("00ab7f", Util.bytesToHex(new byte[] {0, (byte) 0xAB, 0x7F}));
        BigInteger value = Util.stringHexToBigInteger("0x00001a");
        // A second thread parses at the same time; the first result, checked after join, must be
        // unaffected.
        Thread other = new Thread(() -> Util.stringHexToBigInteger("0x1a"));
        other.start();
        other.join();
        assertEquals(26, value.intValue());
        // 0x00001a is 26; adding 1 gives 27, expected as six hex digits, 0x00001b. longToRowId
        // pads 255 to sixteen digits.
        assertEquals("0x00001b", Util.bigIntegerToRowId(value.add(BigInteger.ONE)).toString());
        assertEquals("0x00000000000000ff", Util.longToRowId(255L).toString());
        assertEquals(Long.valueOf(255), Util.stringHexToLong("0xff"));
        // For 255, the first byte returned is expected to be 0.
        assertEquals(0, Util.hexToByte(BigInteger.valueOf(255))[0]);
    }
}
