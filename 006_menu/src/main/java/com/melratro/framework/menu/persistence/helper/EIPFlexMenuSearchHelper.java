package com.melratro.framework.menu.persistence.helper;

import java.util.ArrayList;

/**
 * Uma pagina de funcionalidades de uma busca no menu e o total de funcionalidades encontradas.
 */
public class EIPFlexMenuSearchHelper extends ArrayList<EIPFlexFunctionalityHelper> {

	private static final long serialVersionUID = 1L;

	private Integer totalRecords;

	public Integer getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(Integer totalRecords) {
		this.totalRecords = totalRecords;
	}
}
