package com.melratro.framework.dcl.persistence;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

/**
 * Corta as relacoes de entidades devolvidas pelos servicos: com a opcao ligada, os campos de um
 * ValueObject que apontam para outra entidade ou para uma colecao ficam nulos, de modo que so os
 * dados proprios da entidade sejam entregues.
 */
public class LazyToNull {

	private final boolean enabled;

	public LazyToNull(boolean enabled) {
		this.enabled = enabled;
	}

	public void execute(Object value) {
		if (!enabled || value == null) {
			return;
		}
		if (value instanceof Collection) {
			for (Object element : (Collection<?>) value) {
				execute(element);
			}
			return;
		}
		if (!(value instanceof ValueObject)) {
			return;
		}
		for (Class<?> type = value.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && (ValueObject.class.isAssignableFrom(field.getType())
						|| Collection.class.isAssignableFrom(field.getType()))) {
					try {
						field.setAccessible(true);
						field.set(value, null);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}
}
