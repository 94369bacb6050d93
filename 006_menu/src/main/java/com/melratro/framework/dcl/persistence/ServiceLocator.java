/*
 * Resolves JNDI names to objects through one shared instance. Each lookup builds a fresh
 * environment from PropertyUtil's initial-context properties and overlays any caller properties.
 * It then opens an InitialContext, casts the found object to the requested type and closes the
 * context, so no context is kept between calls. The local and remote methods take the same path.
 */
package com.melratro.framework.dcl.persistence;

import com.melratro.framework.dcl.util.PropertyUtil;

import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Localiza os session beans do framework pelo nome JNDI. O contexto inicial usa as propriedades
 * "job." do arquivo de propriedades, sobrepostas pelas informadas na chamada.
 */
public class ServiceLocator {

	/**
	 * Created eagerly; the class has no fields, so one instance can serve every caller.
	 */
	private static final ServiceLocator INSTANCE = new ServiceLocator();

	public static ServiceLocator getJavaInstance() {
		return INSTANCE;
	}

	public Object getLocalSession(Class<?> type, String jndiName) throws NamingException {
		return getLocalSession(type, null, jndiName);
	}

	public Object getLocalSession(Class<?> type, Properties properties, String jndiName) throws NamingException {
		return lookup(type, properties, jndiName);
	}

	public Object getRemoteSession(Class<?> type, String jndiName) throws NamingException {
		return getRemoteSession(type, null, jndiName);
	}

	public Object getRemoteSession(Class<?> type, Properties properties, String jndiName) throws NamingException {
		return lookup(type, properties, jndiName);
	}

	private Object lookup(Class<?> type, Properties properties, String jndiName) throws NamingException {
		// A new map per call keeps caller entries out of the configured set. With null properties
		// only the configured entries apply, and a caller key replaces the configured key of the
		// same name.
		Properties environment = new Properties();
		environment.putAll(PropertyUtil.getInstance().getInitialContextProperties());
		if (properties != null) {
			environment.putAll(properties);
		}
		InitialContext context = new InitialContext(environment);
		try {
			// Class.cast throws ClassCastException when the bound object is not of the requested
			// type; closing in finally releases the context in that case and when the lookup
			// throws.
			return type.cast(context.lookup(jndiName));
		} finally {
			context.close();
		}
	}
}
