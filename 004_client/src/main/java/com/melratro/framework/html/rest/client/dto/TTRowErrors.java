/*
 * Describes one row of the "RowErrors" output table and turns those rows into messages. The
 * capitalised field names are used as they stand, so the column keys are "ErrorNumber" and so on,
 * and the get/set names built by ParameterProgressDTO ("getErrorNumber") match the accessors here.
 * setReturnMessages reads the RowErrors parameter of a finished procedure and adds one Message per
 * row to a Return.
 */
package com.melratro.framework.html.rest.client.dto;

import com.melratro.framework.html.dto.Message;
import com.melratro.framework.html.dto.Return;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.map.annotate.JsonRootName;

@XmlRootElement
@JsonRootName(value = "RowErrors")
public class TTRowErrors implements Serializable, Cloneable{
	private static final long serialVersionUID = -809820477789146337L;
    private Integer ErrorSequence;
    private Integer ErrorNumber;
    private String ErrorDescription;
    private String ErrorParameters;
    private String ErrorType;
    private String ErrorHelp;
    private String ErrorSubType;
    
	public Integer getErrorSequence() {
		return ErrorSequence;
	}
	public void setErrorSequence(Integer errorSequence) {
		ErrorSequence = errorSequence;
	}
	public Integer getErrorNumber() {
		return ErrorNumber;
	}
	public void setErrorNumber(Integer errorNumber) {
		ErrorNumber = errorNumber;
	}
	public String getErrorDescription() {
		return ErrorDescription;
	}
	public void setErrorDescription(String errorDescription) {
		ErrorDescription = errorDescription;
	}
	public String getErrorParameters() {
		return ErrorParameters;
	}
	public void setErrorParameters(String errorParameters) {
		ErrorParameters = errorParameters;
	}
	public String getErrorType() {
		return ErrorType;
	}
	public void setErrorType(String errorType) {
		ErrorType = errorType;
	}
	public String getErrorHelp() {
		return ErrorHelp;
	}
	public void setErrorHelp(String errorHelp) {
		ErrorHelp = errorHelp;
	}
	public String getErrorSubType() {
		return ErrorSubType;
	}
	public void setErrorSubType(String errorSubType) {
		ErrorSubType = errorSubType;
	}

	/**
	 * Looks up "RowErrors" ignoring letter case, converts its records through getTempTableValue
	 * and adds one message per row, with the error number as text for the code and the sub-type
	 * next. Two rows give two messages and a result of 2. If the lookup or conversion throws, the
	 * trace is printed and 0 is returned.
	 */
	@SuppressWarnings("unchecked")
	public static int setReturnMessages(Return ret, ProgressProcedureDTO procedure) {
		int errorsnum = 0;
		List<Object> errors = null;
		try {
			errors = procedure.getParameter("RowErrors").getTempTableValue();
			// The count is taken before messages are added, so a failure inside the loop still
			// returns the full row count.
			errorsnum = errors.size();
			for (Object object : errors) {
				TTRowErrors error = (TTRowErrors) object;
				// The text is the description followed by the help in parentheses; a null help gives
				// "Desc(null)", as a null number gives the code "null".
				ret.addMessage(new Message(String.valueOf(error.getErrorNumber()), error.getErrorSubType(), 
						error.getErrorDescription() + "(" + error.getErrorHelp() + ")"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return errorsnum;
	}
}
