package com.melratro.framework.dcl.persistence;

import java.io.Serializable;

/**
 * Entidade persistente entregue pelos servicos do framework.
 */
public interface ValueObject extends Serializable {

}
