package com.melratro.framework.html.generic.model;

import java.io.Serializable;

/**
 * Base dos value objects expostos pelos recursos genericos.
 */
public abstract class GenericModelVO implements Serializable {

	private static final long serialVersionUID = 1L;

}
