/*
 * Runs one procedure of an API program through a Progress connection. It takes a connection for
 * the given or default enterprise, authenticates with a stored GUID when one is set, and records
 * the call through a log program. It then runs the requested internal procedure and returns that
 * procedure's return string. The connection's session is shut down and released after every call,
 * whether the call succeeds or fails.
 */
package com.melratro.framework.rest.progress;

import com.melratro.framework.progress.Authentication;
import com.melratro.framework.progress.EmsflexImpl;
import com.melratro.framework.progress.ProgressConnectionManager;
import com.melratro.framework.progress.connection.ProgressConnection;
import com.progress.open4gl.dynamicapi.ParameterSet;
import com.progress.open4gl.dynamicapi.ResultSetSchema;
import com.progress.open4gl.javaproxy.Procedure;

import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CallAPIProgress {
	

	private static Logger logger = Logger.getLogger(CallAPIProgress.class.getName());
	
	private String rfiGuid = null;
	
	/**
	 * The request argument is not used; a GUID can only be supplied through setRfiGuid before
	 * exec.
	 */
	public CallAPIProgress (HttpServletRequest request) {
		
	}


	public String exec(String enterprise, String apiProgram, String apiProgramProcedure, ParameterSet inputParameterSet, ResultSetSchema returnSchemaSet) throws Exception {
		
			ProgressConnectionManager manager = null;
		
		ProgressConnection connection = null;

		try {
						
			manager = ProgressConnectionManager.getInstance();
			
			if (rfiGuid != null) {
				manager.setRfiGuid(rfiGuid);	
			}
			
			if (enterprise != null) {
				connection = manager.getConnection(enterprise);
			} else {
				connection = manager.getConnection();
			}
			
			EmsflexImpl emsflexImpl = connection.getImpl();
			
			Authentication auth = new Authentication(emsflexImpl);
			
			if (rfiGuid != null) {
				auth.setToken(rfiGuid, rfiGuid, 0, false);
			}
			
			long start = Calendar.getInstance().getTimeInMillis();
			
			ParameterSet logParameterSet = new ParameterSet(2);
			
			logParameterSet.setParameter(1, apiProgram, ParameterSet.INPUT, 1, false, 0);
			logParameterSet.setParameter(2, "api", ParameterSet.INPUT, 1, false, 0);
			
			// Execution is recorded before the API program runs, and the logged time covers only
			// this logging step.
			emsflexImpl.CreatePO("utp/ut-logexecapi.p", logParameterSet);
			
			logger.log(Level.INFO, "Registrou log de execucao em: " + (Calendar.getInstance().getTimeInMillis() - start) + " ms ");
			
			ParameterSet authenticationParameterSet = new ParameterSet(0);
			
			// The API program is instantiated with no parameters; the caller's inputParameterSet
			// and returnSchemaSet go only to the internal procedure named by apiProgramProcedure.
			Procedure procedure = emsflexImpl.CreatePO(apiProgram, authenticationParameterSet);

			Date inicio = new Date();	
			
			logger.log(Level.INFO, "Chamando o " + apiProgramProcedure + " no " + apiProgram);
			
			procedure.runProcedure(apiProgramProcedure, inputParameterSet, returnSchemaSet);
			
			Date fim = new Date();
			
			logger.log(Level.INFO, "Chamou o " + apiProgramProcedure + " no " + apiProgram + " em ("
					+ (fim.getTime() - inicio.getTime()) + "ms)");
			
			return procedure._getProcReturnString();	
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (connection != null) {
				connection.getImpl().getSession().shutdown();
				connection.getImpl()._release();
			}
		}
	}


	public void setRfiGuid(String rfiGuid) {
		this.rfiGuid = rfiGuid;		
	}

}
