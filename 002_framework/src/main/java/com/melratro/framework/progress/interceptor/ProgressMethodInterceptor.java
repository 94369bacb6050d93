package com.melratro.framework.progress.interceptor;

import com.melratro.framework.dcl.exception.BusinessException;
import com.melratro.framework.dcl.exception.TechnicalException;
import com.melratro.framework.progress.ProgressConnectionManager;
import com.melratro.framework.progress.connection.ProgressConnection;
import com.progress.open4gl.RunTime4GLErrorException;
import com.progress.open4gl.RunTime4GLQuitException;
import com.progress.open4gl.RunTime4GLStopException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Interceptor for instances of ProgressConnection.
 *
 */
@Aspect
public class ProgressMethodInterceptor {

	private static transient Logger log = Logger.getLogger(ProgressMethodInterceptor.class.getName());
	/**
	 * Connection for the current thread. The outermost intercepted call sets it and removes it
	 * when that call ends.
	 */
	private static ThreadLocal<ProgressConnection> local = new ThreadLocal<ProgressConnection>();

	/**
	 * Runs a method annotated with <tt>@ProgressMethod</tt> with a Progress connection bound to the current thread.
	 * The outermost call obtains the connection from the pool and, when done, closes its result sets and either
	 * frees it or invalidates it on a technical error.
	 * 
	 * @param joinPoint
	 * @return
	 * @throws Throwable
	 */
	@Around("execution(* *(..)) && @annotation(com.melratro.framework.progress.annotation.ProgressMethod)")
	public Object intercept(final ProceedingJoinPoint joinPoint) throws Throwable {
		boolean error = false;
		ProgressConnectionManager manager = null;
		ProgressConnection connection = null;
		boolean isConnectionStarter = false;
		
		try {
			// Nested @ProgressMethod calls on the same thread reuse the bound connection and leave
			// cleanup to the outermost call.
			connection = ProgressMethodInterceptor.local.get();
			if(connection == null){
				// obtem o gerenciador do pool de conexões
				manager = ProgressConnectionManager.getInstance();
				connection = manager.getConnection();
				ProgressMethodInterceptor.local.set(connection);
				isConnectionStarter = true;
			}
			return joinPoint.proceed();
		} catch (TechnicalException e) {
			// Business, 4GL error and 4GL stop causes keep the connection reusable and are logged
			// as warnings. A quit or any other cause invalidates it.
			Throwable cause = e.getCause();
			if (cause instanceof BusinessException){
				error = false;
			} else if (cause instanceof RunTime4GLErrorException) {
				error = false;
			} else if (cause instanceof RunTime4GLStopException) {
				error = false;
			} else if (cause instanceof RunTime4GLQuitException) {
				error = true;
			} else {
				error = true;
			}
			if (error) {
				log.log(Level.SEVERE, e.getMessage(), e);
			} else {
				log.log(Level.WARNING, e.getMessage(), e);
			}
			throw e;
		} catch (Exception e) {
			// Any other exception invalidates the connection.
			error = true;
			log.log(Level.SEVERE, e.getMessage(), e);
			throw e;
		} finally {
			if (isConnectionStarter && connection != null) {
				// Result sets are closed before the connection goes back to the pool or is
				// invalidated.
				connection.closeResultSets();
				if(manager != null) {
					ProgressMethodInterceptor.local.remove();
					if (error) {
						manager.invalidateConnection(connection);
					} else {
						manager.freeConnection(connection);
					}
				}
			}
		}
	}
	
	/**
	 * Returns null outside an intercepted call. CodeCohesion restricts callers to
	 * ProgressConnectable.
	 */
	public static ProgressConnection getCurrentThreadConnection() {
		return ProgressMethodInterceptor.local.get();
	}

}
