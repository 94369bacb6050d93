/*
 * Declares AspectJ compile-time errors (@DeclareError), so that weaving fails wherever code calls
 * a restricted Progress method or constructor from outside the classes allowed for it. Each
 * annotation holds the pointcut that is matched, and the string constant under it is the message
 * reported at the offending call site.
 */
package com.melratro.framework.progress.aspect;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.DeclareError;

/**
 * Ensures some code cohesion checks concerning the Progress infrastructure classes.
 *
 */
@Aspect
public class CodeCohesion {

	@DeclareError("call(* com.melratro.framework.progress.ProgressConnectable+.getConnection(..)) && "
				+ "!@withincode(com.melratro.framework.progress.annotation.ProgressMethod) && "
				+ "!within(com.totvs.framework.md.mdrpc.ResultSetsJoiner) && "
				+ "!within(com.totvs.framework.md.mdrpc.manager.DatasetQueryManager)")
	public static final String	GET_CONNECTION_USAGE_ERROR	= "You must annotate the method using the getConnection() method inherited from super class ProgressConnectable with the @ProgressMethod annotation";

	/**
	 * Only ProgressConnectable may read the thread's connection directly, so all other code must
	 * go through its getConnection and is therefore bound by the rule above.
	 */
	@DeclareError("call(* com.melratro.framework.progress.interceptor.ProgressMethodInterceptor.getCurrentThreadConnection(..)) && "
				+ "!within(com.melratro.framework.progress.ProgressConnectable)")
	public static final String	GET_CONNECTION_USAGE_ERROR_2 = "You must extend the class ProgressConnectable to inherit the method getConnection() instead of accessing the method ProgressMethodInterceptor.getCurrentThreadConnection() directly";

	/**
	 * This error and the three below reserve closing and constructing result sets to Emsflex;
	 * elsewhere, result sets come from the ProgressConnection factory methods named in the
	 * messages.
	 */
	@DeclareError("call(* com.progress.open4gl.ProResultSet.close(..)) && !within(com.melratro.ems.progress.Emsflex)" )
	public static final String DIRECT_PRORESULTSET_CLOSE_NOT_ALLOWED = "Direct closing of resultsets using ProResultSet.close() are not allowed";
	
	@DeclareError("call(* com.melratro.ems.progress.ProgressBeanResultSet.close(..)) && !within(com.melratro.ems.progress.Emsflex)")
	public static final String DIRECT_PROGRESSBEANRESULTSET_CLOSE_NOT_ALLOWED = "Direct closing of resultsets using ProgressBeanResultSet.close() are not allowed";
	
	@DeclareError("call(com.progress.open4gl.ResultSetHolder.new(..)) && !within(com.melratro.ems.progress.Emsflex)")
    public static final String NEW_RESULTSETHOLDER_NOT_ALLOWED = "Use ProgressConnection.createResultSetHolder instead of calling ResultSetHolder constructors";

	@DeclareError("call(com.melratro.ems.progress.ProgressBeanResultSet.new(..)) && !within(com.melratro.ems.progress.Emsflex)")
	public static final String NEW_PROGRESSBEANRESULTSET_NOT_ALLOWED = "Use ProgressConnection.createProgressBeanResultSet instead of calling ProgressBeanResultSet constructors";
	
}
