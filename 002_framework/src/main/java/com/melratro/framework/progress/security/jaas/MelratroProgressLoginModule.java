/*
 * Authenticates a JAAS login by checking the user name and password against a Progress database
 * connection. initialize keeps the subject and callback handler. login gathers the credentials,
 * reads an optional instance suffix from the name and opens a connection through the shared
 * ProgressConnectionManager as the credential check. It then releases that connection and records
 * the identity in a caller group. commit puts the resulting principals into the subject, and
 * logout or abort takes them out and clears the fields.
 */
package com.melratro.framework.progress.security.jaas;

import com.melratro.framework.dcl.security.jaas.MelratroGroup;
import com.melratro.framework.dcl.security.jaas.MelratroPrincipal;
import com.melratro.framework.progress.ProgressConnectionManager;
import com.melratro.framework.progress.connection.ProgressConnection;

import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.log4j.Logger;

public class MelratroProgressLoginModule implements LoginModule {

    private static final transient Logger log = Logger.getLogger(MelratroProgressLoginModule.class);

    // Common
    protected Subject subject;
    protected CallbackHandler callbackHandler;

    /* Principals */
    protected Principal identity;

    /* Credentials */
    protected MelratroGroup roles;

    /**
     * A group named "CallerPrincipal" that login creates when it is null and to which it adds the
     * authenticated identity as a member.
     */
    protected MelratroGroup callerPrincipal;

    protected int dtsuid;

    @Override
    public boolean abort() throws LoginException {
        // Reuses logout, so a failed overall login removes this module's principals and resets its
        // fields just as an explicit logout does.
        return logout();
    }

    @Override
    public boolean commit() throws LoginException {
        // Each principal is added only when non-null; if adding throws, the error is logged and
        // commit still reports success.
        try {
            if (identity != null) {
                this.subject.getPrincipals().add(this.identity);
            }

            if (roles != null) {
                this.subject.getPrincipals().add(roles);
            }

            if (callerPrincipal != null) {
                this.subject.getPrincipals().add(callerPrincipal);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return true;
        }

        return true;
    }

    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {
        this.subject = subject;
        this.callbackHandler = callbackHandler;
    }

    @Override
    public boolean login() throws LoginException {
        final String NAME_LABEL = "Usuario: ";
        final String PASSWD_LABEL = "Senha: ";
        Callback[] callbacks = new Callback[3];
        callbacks[0] = new NameCallback(NAME_LABEL);
        callbacks[1] = new PasswordCallback(PASSWD_LABEL, false); // Get password

        try {
            ProgressConnection connection;
            log.info(this.callbackHandler.getClass().getName());

            try {
                // Request the values to use for the callbacks
                this.callbackHandler.handle(callbacks);
            } catch (Exception e) {
            }

            // Existing objects are reused, so only logout, which nulls them, makes the next login
            // build a fresh identity and group.
            if (identity == null) {
                this.identity = new MelratroPrincipal();
            }

            if (callerPrincipal == null) {
                this.callerPrincipal = new MelratroGroup("CallerPrincipal");
            }

            // The casts depend on the array order set above; a name the handler never filled in
            // comes back null and is rejected just below.
            String username = ((NameCallback) callbacks[0]).getName();
            char[] passwd = ((PasswordCallback) callbacks[1]).getPassword();

            // Trimming means a name of only spaces is rejected too.
            if (username == null || username.trim().length() == 0) {
                throw new LoginException("Usuario inv\ufffdlido.");
            }

            // A "-<n>" suffix on the user name selects the instance
            int pos = username.lastIndexOf('-');
            // The last dash splits the name, so "a-b-3" gives user "a-b" and instance 3. A
            // non-numeric suffix, as in "joao-x", keeps the whole name; it and no dash at all give
            // instance 0.
            if (pos != -1) {
                String instancia = username.substring(pos + 1);

                try {
                    ((MelratroPrincipal) this.identity).setInstance(new Long(instancia));
                    username = username.substring(0, pos);
                } catch (java.lang.NumberFormatException e) {
                    ((MelratroPrincipal) this.identity).setInstance(0L);
                }
            } else {
                ((MelratroPrincipal) this.identity).setInstance(0L);
            }

            ProgressConnectionManager connectionManager = ProgressConnectionManager.getInstance();
            // Opening the connection is the password check itself; the manager receives the user
            // name without its suffix, the password as a String and the instance parsed above.
            connection = connectionManager.getConnection(username, String.valueOf(passwd), ((MelratroPrincipal) this.identity).getInstance(), false);
            if (connection == null) {
                throw new LoginException("Autentica\ufffd\ufffdo inv\ufffdlida");
            }

            ((MelratroPrincipal) this.identity).setName(username);
            // The connection only proves the credentials, so it goes back to the manager at once.
            connectionManager.freeConnection(connection);

        } catch (Exception e) {
            // Any failure, including the LoginExceptions thrown above, is logged and rethrown as a
            // new LoginException that keeps only the message.
            log.error(e.getMessage(), e);
            throw new LoginException(e.getMessage());
        }

        // This runs only after the try succeeds, so a failed attempt never adds the identity to
        // the caller group.
        this.callerPrincipal.addMember(this.identity);
        return true;
    }

    @Override
    public boolean logout() throws LoginException {
        // Only this module's principals leave the subject; ones other modules added stay.
        subject.getPrincipals().removeIf(p -> p == identity || p == roles || p == callerPrincipal);
        identity = null;
        roles = null;
        callerPrincipal = null;
        return true;
    }

}
