/*
 * Serves menu entries to a UI data service by decoding a positional argument array in fill and
 * forwarding it to a new MenuServiceDelegate. Every paged request asks for the first page with at
 * most 100 entries. The single-record get returns null, and the create, update and delete hooks do
 * nothing.
 */
package com.melratro.framework.menu.service;

import com.melratro.framework.dcl.persistence.ValueObject;
import com.melratro.framework.menu.persistence.helper.EIPFlexGroupHelper;
import com.melratro.framework.ui.dataservice.IAssembler;

import java.io.Serializable;
import java.util.List;

public class FunctionalityAssembler <T, U> implements IAssembler {
	private static final long serialVersionUID = 1L;
	private static final Integer PAGE_SIZE = 100;
	private static final Integer PAGE_NUMBER = 1;

	@Override
	public List<T> fill(Object[] arguments) {
		List<T> result = null;
		MenuServiceDelegate delegate = new MenuServiceDelegate();
		
		// A two-element array means [group list, favorites-only flag]. Any other length is read as
		// [type, user code, program type, ...], with type-specific extras at indexes 3 and 4. An
		// element of the wrong type fails with ClassCastException.
		if (arguments.length == 2) {
			result = (List<T>)delegate.loadFunctionalities((List<EIPFlexGroupHelper>)arguments[0], (Boolean)arguments[1]);
		} else {
			String type = (String)arguments[0];
			String codUser = (String)arguments[1];
			Integer idiTipProg = (Integer)arguments[2];
			
			// Types match regardless of case, so "Group" or "FAVORITE" also match. An unrecognised
			// type leaves result null, and fill returns that null.
			if (type.equalsIgnoreCase("group")) {
				EIPFlexGroupHelper helper = (EIPFlexGroupHelper)arguments[3];
				String modName = (String)arguments[4];
				
				result = (List<T>)delegate.loadModuleFunctionalities(helper, modName, idiTipProg, Boolean.FALSE, PAGE_SIZE, PAGE_NUMBER);
			} else if (type.equalsIgnoreCase("favorite")) {
				result = (List<T>)delegate.loadFavoriteFunctionalities(codUser, idiTipProg, PAGE_SIZE, PAGE_NUMBER);
			} else if (type.equalsIgnoreCase("recent")) {
				result = (List<T>)delegate.loadRecentFunctionalities(codUser, idiTipProg, PAGE_SIZE, PAGE_NUMBER);
			} else if (type.equalsIgnoreCase("filter")) {
				String modName = (String)arguments[3];
				String searchName = (String)arguments[4];
				
				result = (List<T>)delegate.findFunctionalitiesByVerbalizedName(modName, idiTipProg, codUser, searchName, PAGE_SIZE, PAGE_NUMBER);
			}
		}
		
		return result;
	}

	@Override
	public ValueObject get(Serializable dtsuid) throws Exception {
		return null;
	}

	@Override
	public void doCreate(ValueObject newValue) throws Exception {
	}

	@Override
	public void doUpdate(ValueObject oldValue, ValueObject newValue) throws Exception {
	}

	@Override
	public void doDelete(ValueObject oldValue) throws Exception {
	}

}
