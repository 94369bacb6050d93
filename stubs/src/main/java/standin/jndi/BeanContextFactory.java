/* Stand-in for the framework's EJB server naming service (an application server, a host that can't be had here): a
 * JNDI context whose lookup answers the session bean stand-in bound to the name in the bindings file named by the
 * setting jndi.bindings.file (lines jndiName=className). One instance per name serves the whole process. */
package standin.jndi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import standin.Settings;

public class BeanContextFactory implements InitialContextFactory {
    private static final Map<String, Object> BEANS = new ConcurrentHashMap<>();

    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) {
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "lookup":
                        return lookup(String.valueOf(args[0]));
                    case "close":
                        return null;
                    default:
                        throw new OperationNotSupportedException(method.getName());
                    }
                });
    }

    private static Object lookup(String name) throws NamingException {
        Object bean = BEANS.get(name);
        if (bean != null) {
            return bean;
        }
        Properties bindings = new Properties();
        try (InputStream in = new FileInputStream(Settings.file("jndi.bindings.file"))) {
            bindings.load(in);
        } catch (IOException e) {
            throw (NamingException) new NamingException("Bindings can't be read").initCause(e);
        }
        String type = bindings.getProperty(name);
        if (type == null) {
            throw new NameNotFoundException(name);
        }
        try {
            bean = Class.forName(type, true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw (NamingException) new NamingException("Bean " + type + " can't be created").initCause(e);
        }
        Object existing = BEANS.putIfAbsent(name, bean);
        return existing == null ? bean : existing;
    }
}
