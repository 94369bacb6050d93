/*
 * Declares the process menu calls: the process list for a user code, and the functionalities of
 * one process for that user. The functionalities come in a general and an HTML-menu variant, which
 * the tests expect to return different counts.
 */
package com.melratro.framework.menu.service;

import com.melratro.framework.menu.persistence.helper.EIPFlexMenuSearchHelper;
import com.melratro.framework.menu.persistence.helper.EIPFlexProcessHelper;

import java.util.List;

/**
 * Session bean do menu de processos.
 */
public interface ProcessMenuService {

	List<EIPFlexProcessHelper> loadProcessMenu(String codUser);

	EIPFlexMenuSearchHelper getFunctionalityByUserAndProcess(String codUser, Integer idiProcess);

	EIPFlexMenuSearchHelper getFunctionalityByUserAndProcessMenuHTML(String codUser, Integer idiProcess);
}
