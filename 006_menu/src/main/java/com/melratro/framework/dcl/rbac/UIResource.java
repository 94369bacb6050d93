package com.melratro.framework.dcl.rbac;

import java.io.Serializable;

/**
 * Recurso de interface controlado por papel.
 */
public class UIResource implements Serializable {

	private static final long serialVersionUID = 1L;

}
