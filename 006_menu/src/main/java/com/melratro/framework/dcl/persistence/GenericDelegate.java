package com.melratro.framework.dcl.persistence;

import java.io.Serializable;
import java.util.Properties;

/**
 * Base dos delegates que chamam os session beans do framework pelo ServiceLocator.
 */
public abstract class GenericDelegate implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Corta as relacoes nao carregadas dos resultados. */
	protected boolean lazyToNull;

	/** Usa a interface remota do bean em vez da local. */
	protected boolean remote;

	/** Propriedades do contexto JNDI da busca. */
	protected Properties properties;

	public GenericDelegate(boolean lazyToNull) {
		this(lazyToNull, false);
	}

	public GenericDelegate(boolean lazyToNull, boolean remote) {
		this(lazyToNull, remote, null);
	}

	public GenericDelegate(boolean lazyToNull, boolean remote, Properties properties) {
		this.lazyToNull = lazyToNull;
		this.remote = remote;
		this.properties = properties;
	}
}
