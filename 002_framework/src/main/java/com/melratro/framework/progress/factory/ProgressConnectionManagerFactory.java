/*
 * Creates, checks and disposes of Progress AppServer connections for an Apache Commons Pool.
 * makeObject opens an Emsflex on a URL built from the server, port and application given to the
 * constructor. In statereset mode, passivateObject and validateObject together retire a connection
 * after a configured number of returns, and destroyObject shuts one down. Every hook except
 * activateObject casts the pooled object to Emsflex, so pooled objects must be Emsflex instances.
 */
package com.melratro.framework.progress.factory;

import com.melratro.ems.progress.Emsflex;
import com.melratro.framework.progress.EmsflexImpl;
import com.melratro.framework.progress.ProgressConnectionManager;
import com.melratro.framework.progress.connection.ProgressConnection;
import com.progress.open4gl.RunTimeProperties;
import com.progress.open4gl.dynamicapi.Session;
import com.progress.open4gl.javaproxy.Connection;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.pool.PoolableObjectFactory;

/**
 * Factory class for organizing Progress connections.
 *
 * @param <T>
 *            {@link ProgressConnection}
 */
public class ProgressConnectionManagerFactory<T extends ProgressConnection> implements PoolableObjectFactory<T> {

	private static transient Logger log = Logger.getLogger(ProgressConnectionManagerFactory.class.getName());

	private String server = null;
	private String port = null;
	private String application = null;

	public ProgressConnectionManagerFactory(final String server, final String port, final String application) {
		log.log(Level.INFO, "Iniciando pool de conex\ufffdes vers\ufffdo 11.5.9");

		// Each setter throws IllegalArgumentException for a null or blank value, so a factory
		// cannot be built with a missing setting.
		setServer(server);
		setPort(port);
		setApplication(application);
	}

	/**
	 * Nothing is prepared when a connection is borrowed.
	 */
	@Override
	public void activateObject(final T object) throws Exception {
	}

	@Override
	public void destroyObject(final T object) throws Exception {
    	// Closing result sets, shutting down the session and releasing run in that order, each in
    	// its own try block, so a failure in one still lets the next run. Only errors outside
    	// those blocks, such as a failed cast to Emsflex, reach the outer catch, which logs and
    	// rethrows them.
    	try {
    		final Emsflex emsflex = (Emsflex) object;
    		try {
		    	emsflex.closeResultSets();
    		} catch (Exception e) {
    			log.log(Level.INFO, "CLose ResultSets: No close results");
    		}
    		try {
    			log.log(Level.INFO, "InvalidateConnection: Closing Session before release");
    			emsflex.getImpl().getSession().shutdown();
    		} catch (Exception e){
    			log.log(Level.INFO, "InvalidateConnection: SessionNotFound");
    		}
    		try {
				emsflex._release();
			} catch (Exception e) {
				log.log(Level.INFO, "InvalidateConnection: Open4GLException", e);
			}
    	} catch (Exception e) {
    		log.log(Level.SEVERE, "Error on invlaidate object connection.", e);
    		throw e;
    	}
    	log.info("Object success invalidated!." );
	}

	@SuppressWarnings("unchecked")
	@Override
	public T makeObject() throws Exception {
		log.log(Level.INFO, "Modificando propriedade para esperar caso o AppServer esteja ocupado.");
		RunTimeProperties.setWaitIfBusy();
		final String url = "AppServer://" + getServer() + ":" + getPort() + "/" + getApplication();
		log.log(Level.INFO, "Contru\ufffdda URL de conex\ufffdo: " + url);
		// The unchecked cast returns an Emsflex whatever T is.
		return (T) new Emsflex(new Connection(url, "", "", ""));
	}

	/**
	 * Only in AppServer statereset mode with a positive request limit: counts each return to the
	 * pool, and validateObject compares this count against the limit.
	 */
	@Override
	public void passivateObject(final T object) throws Exception {
		if(ProgressConnectionManager.PROGRESS_SERVER_MODE_STATERESET == ProgressConnectionManager.getInstance().getAppServerMode()) {
			if (ProgressConnectionManager.getInstance().getAppServerNumberReqs() > 0) {
				final Emsflex emsflex = (Emsflex) object;
				if (emsflex != null)
					emsflex.getReqsCount().incrementAndGet();
			}
		}
	}

	@Override
	public boolean validateObject(final T object) {
		boolean valid = true;
		// Outside statereset mode, every object is reported valid.
		if(ProgressConnectionManager.PROGRESS_SERVER_MODE_STATERESET == ProgressConnectionManager.getInstance().getAppServerMode()) {
			try {
				final Emsflex emsflex = (Emsflex) object;
				boolean isValid = false;
				if(emsflex != null){
					// A limit of zero or less turns the count check off. Otherwise a connection
					// passes while its count is at most the limit: with a limit of 100, a count of
					// 100 passes and 101 fails.
					if((ProgressConnectionManager.getInstance().getAppServerNumberReqs() <= 0) || emsflex.getReqsCount().intValue() <= ProgressConnectionManager.getInstance().getAppServerNumberReqs()) {
						isValid = true;
					} else {
						isValid = false;
					}
				} else {
					isValid = true;
				}
				
				if(isValid) {
					// The session's connected state decides the result only when both impl and
					// session exist; if either is null, the connection stays valid.
					EmsflexImpl impl = emsflex.getImpl();
					if(impl != null){
						Session session = impl.getSession();
						if (session != null) {
							valid = session.isConnected();
							if(!valid)
								log.log(Level.INFO, "Nao foi possivel reaproveitar a conexao durante a validacao.");
						}
					}
				} else {
					valid = false;
				}
	
			} catch (Exception e) {
				// The exception is logged, and the result keeps whatever value valid held when it
				// was thrown.
				log.log(Level.SEVERE, "Erro ao validar conex\ufffdo.", e);
			}
		}
		return valid;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(final String application) {
		// A value counts as blank if it is empty after trimming, but it is stored untrimmed.
		if (null == application || "".equals(application.trim())) {
			throw new IllegalArgumentException("Valor do atributo aplica\ufffd\ufffdo inv\ufffdlido:" + application + ". Propriedade relacionada: " + ProgressConnectionManager.PROGRESS_SERVER_APPLICATION_PROPERTY);
		}
		this.application = application;
	}

	public String getPort() {
		return port;
	}

	public void setPort(final String port) {
		if (null == port || "".equals(port.trim())) {
			throw new IllegalArgumentException("Valor do atributo porta inv\ufffdlido:" + port + ". Propriedade relacionada: " + ProgressConnectionManager.PROGRESS_SERVER_PORT_PROPERTY);
		}
		this.port = port;
	}

	public String getServer() {
		return server;
	}

	public void setServer(final String server) {
		if (null == server || "".equals(server.trim())) {
			throw new IllegalArgumentException("Valor do atributo servidor inv\ufffdlido:" + server + ". Propriedade relacionada: " + ProgressConnectionManager.PROGRESS_SERVER_NAME_PROPERTY);
		}
		this.server = server;
	}

}
