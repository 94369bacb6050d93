/*
 * Turns Progress row-error results into a BusinessException. throwsOnError builds the exception
 * and removes its own frame from the stack trace. populateReasons then adds one reason per row,
 * and the exception is thrown only when populateReasons returns it rather than null.
 */
package com.melratro.framework.progress.exception;

import com.melratro.ems.progress.TTRowErrors;
import com.melratro.framework.dcl.exception.BusinessException;
import com.melratro.framework.dcl.exception.ReasonExceptionImpl;
import com.progress.open4gl.ProResultSet;
import com.progress.open4gl.ResultSetHolder;

import java.sql.SQLException;

public class ProgressBusinessExceptionBuilder {

	/**
	 * Throws only when rowErrors has at least one row, and returns normally when it is empty. Each
	 * row adds its error description and help as a reason.
	 */
	public static void throwsOnError(final String msg, final ResultSetHolder rowErrors) throws Exception
	{
		BusinessException businessException = new BusinessException(msg);
		// Trimming happens before the throw, so the reported trace starts at the caller of
		// throwsOnError rather than inside this class.
		removeLastCallFromStackTrace(businessException);
		businessException = populateReasons(businessException, rowErrors);
		if(businessException != null)
		{
			throw businessException;
		}
	}
	
	private static BusinessException populateReasons(final BusinessException businessException, final ResultSetHolder rowErrors) throws SQLException
	{
		ProResultSet prs = (ProResultSet)rowErrors.getResultSetValue();			
		// first() moves to the first row and returns false for an empty set; that case returns
		// null, so nothing is thrown.
		if(businessException != null && prs.first())
		{
			do {
				final TTRowErrors ttrw = new TTRowErrors();
				// If a row's data or its reason cannot be read, that row is skipped without a
				// reason, and the loop moves on to the next row.
				try {
					ttrw.setData(prs);
					businessException.addReason(new ReasonExceptionImpl(ttrw.getTt_rowerrors_ErrorDescription(),ttrw.getTt_rowerrors_ErrorHelp()));
				} catch (Exception e) {	
				}
			} while (prs.next());
			return businessException;
		}
		else
		{
			return null;
		}
	}
	
	private static void removeLastCallFromStackTrace(final Exception exception) throws SQLException {
		StackTraceElement[] stackTrace = exception.getStackTrace();
		// Index 0, the frame where the exception was created, is dropped; for example, the trace
		// [throwsOnError, caller, main] becomes [caller, main].
		StackTraceElement[] trimmedStackTrace = new StackTraceElement[stackTrace.length - 1];
		for(int i = 1; i < stackTrace.length; i++)
		{
			trimmedStackTrace[i-1] = stackTrace[i];
		}
		exception.setStackTrace(trimmedStackTrace);
	}

}
