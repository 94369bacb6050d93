package com.melratro.framework.rest.resources;

import java.util.Comparator;
import java.util.Map;

/**
 * Classe compara um Map com outro Map, verificando os possiveis campos que se deseja comparar, e a direção. A direção deve ser: true or asc (para
 * crescente), false or desc (para decrescente).
 */
public class MapFieldComparator implements Comparator<Map<String, Object>> { // NOSONAR

	String[] fields = new String[0];
	String[] direction = new String[0];

	public MapFieldComparator(String order, String orderdir) {
		fields = order.split(",");
		direction = orderdir.split(",");
	}

	@Override
	public int compare(Map<String, Object> o1, Map<String, Object> o2) {
		for (int i = 0; i < fields.length; i++) {
			Object obj1 = o1.get(fields[i]);
			Object obj2 = o2.get(fields[i]);
			if ((obj1 != null) && (obj2 != null)) {
				// String-IgnoreCase - {a,B,c,d}
				int comp = obj1.toString().compareToIgnoreCase(obj2.toString());
				if (comp != 0) {
					if (direction.length > i) {
						if ("false".equalsIgnoreCase(direction[i]) || "desc".equalsIgnoreCase(direction[i])) {
							comp = -comp;
						}
					}
					return comp;
				}
			}
		}
		return 0;
	}

}
