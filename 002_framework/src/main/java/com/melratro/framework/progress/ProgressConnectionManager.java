/*
 * Hands out connections to a Progress AppServer or PASOE broker, with the broker type and settings
 * read from properties once, when the singleton is built. For an AppServer URL the constructor
 * wraps ProgressConnectionManagerFactory in a commons-pool GenericObjectPool. In state-reset mode
 * connections are borrowed from that pool and later returned or invalidated. In stateless mode,
 * which PASOE always uses, each request opens a new Emsflex connection with up to three tries, and
 * freeing it shuts the connection down instead of pooling it. Callers get a connection, optionally
 * authenticate it, then hand it back through freeConnection or invalidateConnection, while
 * processCounters copies pool counts into the fields read by the statistics getters.
 */
package com.melratro.framework.progress;

import com.melratro.ems.progress.Emsflex;
import com.melratro.framework.dcl.exception.MelratroRuntimeException;
import com.melratro.framework.dcl.util.PropertyUtil;
import com.melratro.framework.progress.connection.ProgressConnection;
import com.melratro.framework.progress.factory.ProgressConnectionManagerFactory;
import com.progress.open4gl.NoSuchAppServiceException;
import com.progress.open4gl.RunTimeProperties;
import com.progress.open4gl.dynamicapi.SessionPool;
import com.progress.open4gl.javaproxy.Connection;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Singleton: getInstance runs the private constructor once, and every caller shares the factory,
 * pool and mode it sets.
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class ProgressConnectionManager implements Serializable {

	private static final long serialVersionUID
		= -8635717460209253196L;
	
	
	private static Logger log = Logger.getLogger(ProgressConnectionManager.class.getName());

	public static final String PROGRESS_SERVER_NAME_PROPERTY = "progress.server.name";
	
	public static final String PROGRESS_SERVER_PORT_PROPERTY = "progress.server.port";
	
	public static final String PROGRESS_SERVER_APPLICATION_PROPERTY = "progress.server.application";

	public static final String PROGRESS_SERVER_MAX_CONNECTIONS_PROPERTY = "progress.server.maxconnections";

	public static final String PROGRESS_TEST_PROPERTY = "progress.test";

	public static final String PROGRESS_USERNAME_PROPERTY = "progress.username";

	public static final String PROGRESS_PASSWORD_PROPERTY = "progress.password";

	public static final String PROGRESS_SERVER_INSTANCE_PROPERTY = "progress.instance";
	public static final String PROGRESS_EXTERNALUSER_PROPERTY = "progress.externaluser";
	
	public static final String PASOE_URL_PROPERTY = "pasoe.url";
	
	public static final String PASOE_URL_ENDING = "/apsv";
	
	public static final String PROGRESS_SERVER_MODE_PROPERTY = "progress.server.mode";
	
	// Every pooled path compares appServerMode with this value; any other value, including one set
	// through setAppServerMode, takes the stateless path.
	public static final int PROGRESS_SERVER_MODE_STATERESET = 1;

	public static final int PROGRESS_SERVER_MODE_STATELESS = 2;

	public static final String PROGRESS_SERVER_CONTROLPOOLCOMPANYID_PROPERTY = "progress.server.statereset.controlpoolcompanyid";
	
	public static final String PROGRESS_SERVER_NUMBER_REQUESTS_PROPERTY = "progress.server.statereset.numberreqconnsclear";

	// Default for appServerNumberReqs when the property is absent; here the value is only parsed,
	// stored and read back through its getter.
	public static final int PROGRESS_SERVER_NUMBER_REQUEST_CONNECTIONS = -1;
	
	public static final String PROGRESS_SERVER_EVICTIONTHREADRUN_PROPERTY = "progress.server.statereset.evictionthreadrun";
	
	public static final String PROGRESS_SERVER_MINTIMEIDLEOBJECTS_PROPERTY = "progress.server.statereset.mintimeidleobjects";

	// Stays null until the first getInstance call; if the constructor throws, it stays null and
	// the next call tries again.
	private static ProgressConnectionManager instance = null;

	//instancia da factory do pool de conexoes
	private ProgressConnectionManagerFactory<ProgressConnection> factory = null;

	//instancia do pool de conexoes
	private GenericObjectPool<ProgressConnection> pool = null;

	// Highest active count seen by processCounters; it only grows, so it records the peak rather
	// than the current load.
	private int maxActiveConnections;

	// Snapshot from the last processCounters call, not a live pool value.
	private int numActiveConnections;

	private int currentIdleConnections;

	// Read back from the pool after configuration; it stays 0 under PASOE, where no pool exists.
	private int maxConnections;

	//modo de conexao com o appserver, assumindo como padrao o modo statereset
	private int appServerMode = PROGRESS_SERVER_MODE_STATERESET;
	
	private int appServerNumberReqs = PROGRESS_SERVER_NUMBER_REQUEST_CONNECTIONS;

	private boolean basicAuthentication;

	private String rfiGuid;

	// Privatização do construtor do gerenciador
	private ProgressConnectionManager() {
		// A pasoe.url ending in /apsv means PASOE, which skips all pool setup and leaves factory
		// and pool null. A pasoe.url with any other ending still enters this branch, which then
		// requires progress.server.name.
		if(!this.isPasoe()) {
			PropertyUtil propertyUtil = PropertyUtil.getInstance();

			String progressServerName= propertyUtil.getProperty(PROGRESS_SERVER_NAME_PROPERTY);
			String progressServerPort= propertyUtil.getProperty(PROGRESS_SERVER_PORT_PROPERTY);
			String progressServerAppl = propertyUtil.getProperty(PROGRESS_SERVER_APPLICATION_PROPERTY);
			
			if(progressServerName == null || progressServerName.isEmpty()) {
				throw new MelratroRuntimeException("URL do broker n\ufffdo definida. Defina uma das seguintes propriedades: progress.server.name ou pasoe.url");
			}

			// The factory creates and validates pooled connections from server name, port and
			// application; the pool calls it whenever it needs a new connection or a check.
			factory = new ProgressConnectionManagerFactory<>(progressServerName, progressServerPort, progressServerAppl);
			pool = new GenericObjectPool(factory);

			String maxConnections = propertyUtil.getProperty(PROGRESS_SERVER_MAX_CONNECTIONS_PROPERTY);
			String appServerMode = propertyUtil.getProperty(PROGRESS_SERVER_MODE_PROPERTY, 
					String.valueOf(PROGRESS_SERVER_MODE_STATERESET));
			
			String appServerNumberReqs = propertyUtil.getProperty(PROGRESS_SERVER_NUMBER_REQUESTS_PROPERTY ,
					String.valueOf(PROGRESS_SERVER_NUMBER_REQUEST_CONNECTIONS));
			
			// Defaults in milliseconds: the evictor runs every 120000 ms (2 minutes) and, in the
			// line below, drops connections idle for at least 180000 ms (3 minutes).
			String evictionThreadRun = propertyUtil.getProperty(PROGRESS_SERVER_EVICTIONTHREADRUN_PROPERTY, "120000");
			
			String minTimeIdleObjects = propertyUtil.getProperty(PROGRESS_SERVER_MINTIMEIDLEOBJECTS_PROPERTY, "180000");

			//definir o maximo de conexoes
			if(maxConnections == null || "".equals(maxConnections.trim())) {
				throw new MelratroRuntimeException(
						"A propriedade "+PROGRESS_SERVER_MAX_CONNECTIONS_PROPERTY+
						"nao pode ser encontrada no arquivo de propriedades." );
			} else {
				try {
					// A maxconnections value such as "10" caps borrowed connections at 10. In
					// commons-pool 1.x a negative maxIdle means idle connections are never trimmed
					// by count, so only eviction removes them.
					pool.setMaxActive(Integer.parseInt(maxConnections));
					pool.setMaxIdle(-1);
				} catch (NumberFormatException e) {
					throw new MelratroRuntimeException(
							"O valor da propriedade "+PROGRESS_SERVER_MAX_CONNECTIONS_PROPERTY+
							" nao e valido: "+maxConnections ); 
				}
			}

			// Any integer is accepted; values other than 1 leave the pool built but unused by
			// requests.
			try {
				this.appServerMode = Integer.parseInt(appServerMode);
			} catch (NumberFormatException e) {
				throw new MelratroRuntimeException(
						"O valor da propriedade "+PROGRESS_SERVER_MODE_PROPERTY+
						"nao e valido: "+appServerMode ); 
			}
			
			// Eviction settings and the request count apply only in state-reset mode; in other
			// modes the pool keeps commons-pool defaults.
			if(PROGRESS_SERVER_MODE_STATERESET == this.appServerMode) {
				try {
					this.appServerNumberReqs = Integer.parseInt(appServerNumberReqs);
				} catch (NumberFormatException e) {
					throw new MelratroRuntimeException(
							"O valor da propriedade "+PROGRESS_SERVER_MODE_PROPERTY+
							"nao e valido: "+appServerNumberReqs ); 
				}
				try {
					pool.setTimeBetweenEvictionRunsMillis(Integer.parseInt(evictionThreadRun));
				} catch (NumberFormatException e) {
					throw new MelratroRuntimeException(
							"O valor da propriedade "+PROGRESS_SERVER_MODE_PROPERTY+
							"nao e valido: "+evictionThreadRun ); 
				}
				try {
					pool.setMinEvictableIdleTimeMillis(Integer.parseInt(minTimeIdleObjects));
				} catch (NumberFormatException e) {
					throw new MelratroRuntimeException(
							"O valor da propriedade "+PROGRESS_SERVER_MODE_PROPERTY+
							"nao e valido: "+minTimeIdleObjects ); 
				}

			}
			// Taken from the pool so it reflects the parsed maxconnections value.
			this.maxConnections = pool.getMaxActive();
			
			// Each borrowed connection is validated through the factory before it is handed out.
			// FIFO order makes the company search in getActualConnection visit idle connections
			// oldest first.
			pool.setTestOnBorrow(true);
			//modo utilizado sera o FIFO
			pool.setLifo(false);
		}else {
			//no PASOE o modo e sempre stateless
			this.appServerMode = PROGRESS_SERVER_MODE_STATELESS;
		}
	}
	
	// Synchronized so concurrent first calls build only one manager and do not open two pools.
	public static synchronized ProgressConnectionManager getInstance() {
		if(instance == null) {
			instance = new ProgressConnectionManager();
		}
		return instance;
	}

	//liberar conexao para uso
	public void freeConnection(ProgressConnection connection) {
		try {
			// In state-reset mode the connection goes back to the pool for reuse. Otherwise it is
			// closed for good, since there is no pool to hold it. Any failure is wrapped in
			// MelratroRuntimeException.
			if(PROGRESS_SERVER_MODE_STATERESET == this.appServerMode) {
				pool.returnObject(connection);
				this.processCounters();
			}else {
				//pasoe nao tem pool, logo desconectar
				invalidateStatelessConnection(connection);
			}
		} catch (Exception e) {
			throw new MelratroRuntimeException("Erro ao retornar o objeto ao pool.", e,
					e.getMessage());
		}
	}

	//colocar objeto com problemas
	public void invalidateConnection(ProgressConnection connection) throws Exception {
		// The pool destroys the connection through the factory instead of keeping it. Unlike
		// freeConnection, exceptions here propagate unwrapped to the caller.
		if(PROGRESS_SERVER_MODE_STATERESET == this.appServerMode) {
			pool.invalidateObject(connection);
			this.processCounters();
		}else {
			//pasoe nao tem pool, logo desconectar
			invalidateStatelessConnection(connection);
		}
		log.info("Objeto invalidado com sucesso.");
	}
	
	// Each step below catches its own failure and only logs it, so release is still attempted when
	// closing result sets or the session fails. Only a failure outside those steps, such as a
	// connection that is not an Emsflex, is logged as SEVERE and rethrown.
	private void invalidateStatelessConnection(ProgressConnection connection) throws Exception {

		try {
			Emsflex emsflexObject = (Emsflex) connection;
					
			try {
				//fecha os result sets abertos
				emsflexObject.closeResultSets(); 
			}catch(Exception e) {
				log.log(Level.INFO, "CLose ResultSets: No close results");
			}
			
			try {
				//encerra a sessao antes do release da conexao
				log.log(Level.INFO, "InvalidateConnection: Closing Session before release" );
				// The session is shut down before _release so the broker session ends along with
				// the proxy object.
				emsflexObject.getImpl().getSession().shutdown();
			} catch (Exception se) {
				log.log(Level.INFO, "InvalidateConnection: SessionNotFound" );
			}

			try {
				//release da conexao 
				emsflexObject._release();
			} catch (Exception es) {
				log.log(Level.INFO, "InvalidateConnection: Open4GLException", es );
			}
			
		}catch (Exception e) {
			log.log(Level.SEVERE, "Error on invlaidate object connection.", e);
			throw e;
		}
		
		log.info("Object success invalidated!.");
	}

	//obter conexao, bloqueia de for o limite do pool e atingido
	public ProgressConnection getActualConnection(String companyId) {
		// In stateless mode companyId is ignored and every call opens a new connection.
		try {
			ProgressConnection connection = null;
			if(PROGRESS_SERVER_MODE_STATERESET == this.appServerMode) {
				int idleConnections = pool.getNumIdle();
				// The company search runs only with a company id and at least two idle
				// connections; with 0 or 1 idle connections a plain borrow is done.
				if(companyId != null && idleConnections > 1) { 
					//Possui conexoes ociosas, validar antes pool como sendo da mesma empresa!
					log.log(Level.INFO, "[progress], Buscar conexao no Pool para a empresa "+companyId);
					// With FIFO order, borrowing and returning rotates the idle queue. For
					// example, with idle A, B, C, the first pass borrows A and returns it, leaving
					// B, C, A, so each idle connection is inspected once unless the idle count
					// changes meanwhile.
					for (int con = 0; con < pool.getNumIdle(); con++) {
						connection = pool.borrowObject();
						if (connection instanceof Emsflex) {
							Emsflex emsConnection = (Emsflex) connection;
							if (emsConnection.getLastCompanyId().equals(companyId)) {
								log.log(Level.INFO, "[progress], Encontrou conexao Progress em Pool para a empresa "+companyId);
								return connection;
							}else {
								log.log(Level.INFO, "[progress], Conexao: "+connection.getImpl().
										_getConnectionId()+", Empresa: "+ emsConnection.getLastCompanyId());
							}
						}
						// A non-matching connection, or one that is not an Emsflex, is put back so
						// it stays available to other callers.
						pool.returnObject(connection);
					}
					log.log(Level.INFO, "[progress], Nao encontrou conexao Progress em Pool para a empresa "+companyId+", utilizando qualquer conexao.");
				}
				// Falls back to the next idle connection or a new one from the factory, regardless
				// of its company.
				return pool.borrowObject();
			}
			// Stateless
			return createStatelessConnection();
		} catch (Exception e) {
			throw new MelratroRuntimeException("Erro ao obter conexao", e,
					e.getMessage());
		}
	}

	// Tries follow one another without a pause between them. Only the exception from the third try
	// becomes the error that is thrown.
	private ProgressConnection createStatelessConnection() throws Exception {
		ProgressConnection connection = null;
		String connectionURL = buildBrokerURL();
		boolean notConnected = true;
		int tryit = 0;
		MelratroRuntimeException dre = null;
		while (notConnected & tryit < 3) {
			try {// try to get a connection
				RunTimeProperties.setWaitIfBusy();
				log.log(Level.INFO, "Builded URL connection: " + connectionURL);
				connection = new Emsflex(new Connection(connectionURL,
						"", "", ""));
			} catch (SessionPool.NoAvailableSessionsException ex) {
				log.log(Level.SEVERE, "Error getting connection on ["
						+ connectionURL + "] no sessions (Agents) availables");
				if (tryit == 2) {
					dre = new MelratroRuntimeException(
							"Erro ao obter conexao ["
									+ connectionURL
									+ "] n\ufffdo existem session (Agentes) dispon\ufffdveis",
							ex, ex.getMessage());
				} else {
					log.log(Level.WARNING, "Waiting... try to connect");
				}
			} catch (NoSuchAppServiceException ex) {
				log.log(Level.SEVERE, "Error getting connection on ["
						+ connectionURL + "] it is offline");
				if (tryit == 2) {
					dre = new MelratroRuntimeException(
							"Erro ao obter conexao ["
									+ connectionURL
									+ "] est\ufffd offline",
							ex, ex.getMessage());
				} else {
					log.log(Level.WARNING, "Waiting... try to connect");
				}
			} catch (Exception ex) {
				log.log(Level.SEVERE, "Error getting connection on ["
						+ connectionURL + "]");
				if (tryit == 2) {
					dre = new MelratroRuntimeException("Erro ao obter conexao ["
							+ connectionURL + "]", ex, ex.getMessage());
				} else {
					log.log(Level.WARNING, "Waiting... try to connect");
				}
			}
			if (connection != null) {
				// Setting tryit to 3 also ends the loop, which is redundant with notConnected but
				// keeps both conditions consistent.
				notConnected = false;
				tryit = 3;
			} else {
				tryit++;
			}
		}

		if (connection == null) {
			// If no exception was recorded, a generic error with the URL is built so the caller
			// always receives an exception.
			if (dre == null) {
				dre = new MelratroRuntimeException("Erro ao obter conexao ["
						+ connectionURL + "]");
			}
			log.log(Level.SEVERE, "All try connections returned errros on ["
					+ connectionURL + "] ignoring.");
			throw dre;
		}
		return connection;
	}
	
	private boolean isPasoe() {
		String brokerUrl = this.buildBrokerURL();
		if(brokerUrl != null && brokerUrl.toLowerCase().endsWith(PASOE_URL_ENDING)) {
			log.log(Level.INFO, "Broker type = PASOE" );
			return true;
		}
		log.log(Level.INFO, "Broker type = Appserver" );
		return false;
	}
	
	private String buildBrokerURL() {
		PropertyUtil propertyUtil = PropertyUtil.getInstance();

		String pasoeUrl = propertyUtil.getProperty(PASOE_URL_PROPERTY);
		
		if(!(pasoeUrl == null || pasoeUrl.isEmpty())) {
			return pasoeUrl.trim();
		}
	
		String appserverName= propertyUtil.getProperty(PROGRESS_SERVER_NAME_PROPERTY);
		String appserverPort= propertyUtil.getProperty(PROGRESS_SERVER_PORT_PROPERTY);
		String appserverApplication = propertyUtil.getProperty(PROGRESS_SERVER_APPLICATION_PROPERTY);
		
		return "AppServer://" +
		appserverName + ":" +
		appserverPort + "/" +
		appserverApplication;
	}

	//obter conexao, bloqueia de for o limite do pool e atingido
	public ProgressConnection getActualConnection() {
		try {
			// A null company id skips the company search, so any idle or new connection is
			// returned.
			return getActualConnection(null);
		} catch (Exception e) {
			throw new MelratroRuntimeException("Erro ao obter conexao", e,
					e.getMessage());
		}
	}

	//obter uma conexao sem autenticacao
	public ProgressConnection getUnauthenticatedConnection() throws Exception {
		// Unlike the getConnection variants, this one does not refresh the statistics counters.
		ProgressConnection connection = null;
		try {
			connection = getActualConnection();
			return connection;
		} catch (Exception e) {
			if (connection != null) {
				invalidateConnection(connection);
			}
			throw new MelratroRuntimeException("Erro ao obter conexao", e,
					e.getMessage());
		}
	}

	//solicitar conexao, preferindo uma conexao ociosa da mesma empresa, sem autenticar
	public ProgressConnection getConnection(String companyId) throws Exception {
		ProgressConnection connection = null;
		try {
			// Prefers an idle connection last used for companyId, then refreshes counters so the
			// statistics include the new borrow.
			connection = getActualConnection(companyId);
			this.processCounters();
			return connection;
		} catch (Exception e) {
			if (connection != null) {
				invalidateConnection(connection);
			}
			throw new MelratroRuntimeException("Erro ao obter conexao", e,
					e.getMessage());
		}
	}

	//solicitar conexao sem autenticar
	public ProgressConnection getConnection() throws Exception {
		ProgressConnection connection = null;
		try {
			connection = getActualConnection();
			this.processCounters();
			return connection;
		} catch (Exception e) {
			if (connection != null) {
				invalidateConnection(connection);
			}
			throw new MelratroRuntimeException("Erro ao obter conexao", e,
					e.getMessage());
		}
	}

	//solicitar autenticacao da conexao, invalidando-a em caso de erro
	public void getAuthentication(ProgressConnection connection) throws Exception {
		try {
			// On failure the connection is invalidated rather than returned, so a connection whose
			// login failed is not reused by the pool.
			getAuthenticationWithoutInvalidateConnection(connection);
		} catch (Exception e) {
			if (connection != null) {
				invalidateConnection(connection);
			}
			throw new MelratroRuntimeException("Erro ao obter conexao", e,
					e.getMessage());
		}
	}

	private void getAuthenticationWithoutInvalidateConnection(ProgressConnection connection) throws Exception {
		PropertyUtil propertyUtil = PropertyUtil.getInstance();

		String progressTest = propertyUtil.getProperty(PROGRESS_TEST_PROPERTY);

		Long lgInstance = null;
		String userName = null;
		String password = null;
		boolean isExternalUser = false;
		ProgressConnection borrowed = null;

		try {

			if(connection == null) {
				// With no connection supplied, one is borrowed just for the login and freed in the
				// finally block.
				connection = borrowed = getActualConnection();
			}

			// Credentials come from properties only when progress.test is exactly "true".
			if("true".equals(progressTest)) {
				//em modo teste procurar o usuario, senha e instancia logo de uma vez nas properties
				log.info("Lendo propriedades de Login atraves do arquivo de propriedades." );
				// A non-numeric instance property raises NumberFormatException, which the catch
				// block below wraps.
				lgInstance = new Long(propertyUtil.getProperty(PROGRESS_SERVER_INSTANCE_PROPERTY));
				userName = propertyUtil.getProperty(PROGRESS_USERNAME_PROPERTY);
				password = propertyUtil.getProperty(PROGRESS_PASSWORD_PROPERTY);
				isExternalUser = new Boolean(propertyUtil.getProperty(PROGRESS_EXTERNALUSER_PROPERTY));
			}

			authenticate(connection, userName, password, lgInstance.intValue(), isExternalUser);
			
			this.processCounters();

		} catch (Exception e) {
			throw new MelratroRuntimeException("Erro ao obter conexao", e,
					e.getMessage());
		} finally {
			// A connection borrowed here has no caller to hand it back, so it is freed here.
			if (borrowed != null) {
				freeConnection(borrowed);
			}
		}
	}

	// Pool counts are read only in state-reset mode. For example, if active goes from 5 to 3,
	// maxActiveConnections stays 5 while numActiveConnections becomes 3.
	private void processCounters() {
		if(PROGRESS_SERVER_MODE_STATERESET == this.appServerMode) {
			maxActiveConnections = Math.max(maxActiveConnections, pool.getNumActive());
			currentIdleConnections = pool.getNumIdle();
			numActiveConnections = pool.getNumActive();
		}
	}

	//solicitar conexao autenticada com os dados informados, nao recupera as propriedades para conexao no arquivo de propriedades
	//E obrigatorio passar todas as informacoes
	@Deprecated
	public ProgressConnection getConnection(String user, String password, Long instance, boolean isExternalUser) throws Exception {
		// The caller supplies every credential; nothing is read from properties, and counters are
		// not refreshed.
		ProgressConnection connection = null;
		try {
			connection = getActualConnection();
			authenticate(connection, user, password, instance.intValue(), isExternalUser);

			return connection;
		} catch (Exception e) {
			if (connection != null) {
				invalidateConnection(connection);
			}
			throw new MelratroRuntimeException("Erro ao obter conexao", e,
					e.getMessage());
		}
	}

	// The login returns the company id, which is stored on Emsflex connections through
	// setCompanyId; connections of other types keep no company.
	private void authenticate(ProgressConnection connection, String user, String password, long instance, boolean isExternalUser) {
		try {
			//cria o objeto de autenticacao
			Authentication authentication = new Authentication(connection.getImpl());

			//configura usuario, senha, instancia do ERP e tipo de usuario para obter o token
			authentication.setToken(user, password, (int)instance, isExternalUser);
			String companyId = authentication.login();
			if (connection instanceof Emsflex) {
				Emsflex emsConnection = (Emsflex) connection;
				emsConnection.setCompanyId(companyId);
			}
			log.log(Level.INFO, "[progress], Empresa obtida na conexao: "+companyId);
			
		}
		catch (Exception e) {
			// Any failure, including one in setToken, is reported with the user name, which lets
			// callers tell login errors apart from connection errors.
			throw new MelratroRuntimeException(
					"Erro ao autenticar usuario no progress. Usuario:" + user,
					e, e.getMessage());

		}
	}
	
	//validate the connection on the pool 
	public boolean validateConnection(ProgressConnection connection) throws Exception {
		// A null connection is reported as invalid without consulting the factory. PASOE has no
		// factory and is always stateless, where the factory reports every connection valid.
		try {
			if (connection == null)
				return false;
			else 
				return factory == null || factory.validateObject(connection);

		} catch (Exception e) {
			// The error is logged and then rethrown unchanged, so callers still see the original
			// exception type.
			log.log(Level.SEVERE,"Erro ao validar a conexao.",e);
			throw e;
		}
	}

	// Metodos para recuperar as estatisticas do gerenciador
	public int getMaxActiveConnections() {
		// All statistics getters return values from the last processCounters call, so they stay 0
		// in stateless mode.
		return maxActiveConnections;
	}

	public int getCurrentActiveConnections() {
		return numActiveConnections;
	}

	public int getCurrentIdleConnections() {
		return currentIdleConnections;
	}

	public int getMaxConnections() {
		return maxConnections;
	}

	//Pegar modo de conexao
	public int getAppServerMode() {
		return appServerMode;
	}

	//setar modo de conexao
	public void setAppServerMode(int appServerMode) {
		// Changes which branch every later call takes; switching to state-reset mode relies on the
		// pool that the constructor built.
		this.appServerMode = appServerMode;
	}

	//pegar numero de reqs
	public int getAppServerNumberReqs() {
		return appServerNumberReqs;
	}

	//setar numero de reqs
	public void setAppServerNumberReqs(int appServerNumberReqs) {
		this.appServerNumberReqs = appServerNumberReqs;
	}

	public void setBasicAuthentication(boolean basicAuthentication) {
		this.basicAuthentication = basicAuthentication;
	}

	public void setRfiGuid(String rfiGuid) {
		this.rfiGuid = rfiGuid;
	}

}
