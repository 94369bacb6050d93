/*
 * Exposes menu operations such as favorites, recents, module and program searches and dynamic
 * portlets through a delegate in which each method obtains a MenuService session from getBean and
 * passes its arguments through unchanged. The session is local or remote according to the remote
 * flag and properties that GenericDelegate keeps and the constructors set. getUIResourceByName is
 * the one method that never reaches the service.
 */
package com.melratro.framework.menu.service;

import com.melratro.framework.dcl.exception.MelratroRuntimeException;
import com.melratro.framework.dcl.exception.Layer;
import com.melratro.framework.dcl.persistence.GenericDelegate;
import com.melratro.framework.dcl.persistence.ServiceLocator;
import com.melratro.framework.dcl.rbac.UIResource;
import com.melratro.framework.menu.persistence.helper.EIPFlexFunctionalityHelper;
import com.melratro.framework.menu.persistence.helper.EIPFlexGroupHelper;
import com.melratro.framework.menu.persistence.helper.EIPFlexMenuSearchHelper;
import com.melratro.framework.menu.persistence.model.Company;
import com.melratro.framework.menu.persistence.model.HistorLogin;
import com.melratro.framework.menu.persistence.model.LoginIntegrSo;
import com.melratro.framework.menu.persistence.model.ModuleMelratro;
import com.melratro.framework.menu.persistence.model.Procedimento;
import com.melratro.framework.menu.persistence.model.ProgramMelratro;
import com.melratro.framework.menu.persistence.model.ProgramMelratroSegur;
import com.melratro.framework.menu.persistence.model.UserMaster;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.OperationNotSupportedException;

import org.apache.log4j.Logger;

public class MenuServiceDelegate extends GenericDelegate implements MenuService {
	
	private static final long serialVersionUID = 1L;
	/**
	 * The logger is static, so all instances share it and it is not part of the serialized state.
	 */
	private static transient Logger log = Logger.getLogger(MenuServiceDelegate.class);
	
	/**
	 * FunctionalityAssembler uses this constructor. It sets lazyToNull to true and leaves remote
	 * and properties to GenericDelegate's defaults.
	 */
	public MenuServiceDelegate() {
		this(true);
	}
	
	public MenuServiceDelegate(boolean lazyToNull) {
		super(lazyToNull);
	} 
	
	/**
	 * remote decides whether getBean calls getRemoteSession or getLocalSession.
	 */
	public MenuServiceDelegate(boolean lazyToNull, boolean remote) {
		super(lazyToNull, remote);
	}
	
	/**
	 * props is kept by GenericDelegate and handed to ServiceLocator on every lookup in getBean.
	 */
	public MenuServiceDelegate(boolean lazyToNull, boolean remote, Properties props) {
		super(lazyToNull, remote, props);
	}
	
	/**
	 * Looks the service up under melratro.framework.menu.MenuService on each call, so every public
	 * method performs its own lookup. Any exception during lookup is logged and rethrown as an
	 * unchecked MelratroRuntimeException tagged with the persistence layer.
	 */
	private MenuService getBean() {
		MenuService service = null;

		try {
			if (remote) {
				service = (MenuService)ServiceLocator
						.getJavaInstance()
						.getRemoteSession(	MenuService.class, 
											properties, 
											"melratro.framework.menu.MenuService");
			} else {
				service = (MenuService)ServiceLocator
						.getJavaInstance()
						.getLocalSession(	MenuService.class, 
											properties, 
											"melratro.framework.menu.MenuService");
			}
			return service;
		} catch (Exception e) {
			log.error(e);
			throw new MelratroRuntimeException(Layer.PERSISTENCE, e);
		}
	}
	
	public Object getDesktopForRole(Integer userId, Integer roleId) {
		return getBean().getDesktopForRole(userId, roleId);
	}

	/**
	 * addFavorite, addRecent and removeFavorite each have a group-keyed overload and a user-code
	 * overload. These are separate service calls, and the delegate does not turn one kind of key
	 * into the other.
	 */
	public void addFavorite(EIPFlexGroupHelper group, EIPFlexFunctionalityHelper function) {
		getBean().addFavorite(group, function);
	}
	
	public void addFavorite(String codUser, EIPFlexFunctionalityHelper function) {
		getBean().addFavorite(codUser, function);
	}

	public void addRecent(EIPFlexGroupHelper group, EIPFlexFunctionalityHelper function) {
		getBean().addRecent(group, function);
	}
	
	public void addRecent(String codUser, EIPFlexFunctionalityHelper function) {
		getBean().addRecent(codUser, function);
	}

	public String getCompanyName() {
		return getBean().getCompanyName();
	}

	public String getCompanyId() {
		return getBean().getCompanyId();
	}

	/**
	 * pageSize and currentPage are forwarded untouched. The "group" type in FunctionalityAssembler
	 * calls this with favoritesOnly false, page size 100 and page 1.
	 */
	public EIPFlexMenuSearchHelper loadModuleFunctionalities(EIPFlexGroupHelper helper,
	                                                         String modName, Integer idiTipProg, Boolean favoritesOnly,
	                                                         Integer pageSize, Integer currentPage) {

		return getBean().loadModuleFunctionalities(helper, modName, idiTipProg, favoritesOnly, pageSize, currentPage);
	}

	/**
	 * Unlike loadModuleFunctionalities, this variant takes no program type or favorites flag, only
	 * the group, module name and paging values.
	 */
	public EIPFlexMenuSearchHelper loadModuleFunctionalitiesAllTypes(EIPFlexGroupHelper helper,
	                                                                 String modName, Integer pageSize,
	                                                                 Integer currentPage) {
		return getBean().loadModuleFunctionalitiesAllTypes(helper, modName, pageSize, currentPage);
	}

	/**
	 * modules is a single String passed as it is. The "filter" type in FunctionalityAssembler
	 * supplies it from index 3 and searchName from index 4.
	 */
	public EIPFlexMenuSearchHelper findFunctionalitiesByVerbalizedName(String modules, Integer idiTipProg, String codUser, String searchName,
	                                                                  Integer pageSize, Integer currentPage) {
		return getBean().findFunctionalitiesByVerbalizedName(modules, idiTipProg, codUser, searchName, pageSize, currentPage);
	}

	/**
	 * Same search as above without the program type argument.
	 */
	public EIPFlexMenuSearchHelper findFunctionalitiesByVerbalizedNameAllTypes(String modules, String codUser,
	                                                                           String searchName, Integer pageSize,
	                                                                           Integer currentPage) {
		return getBean().findFunctionalitiesByVerbalizedNameAllTypes(modules, codUser, searchName, pageSize, currentPage);
	}

	/**
	 * FunctionalityAssembler calls this when its argument array has exactly two elements.
	 */
	public List<EIPFlexFunctionalityHelper> loadFunctionalities(List<EIPFlexGroupHelper> efgh, Boolean favoritesOnly) {
		return getBean().loadFunctionalities(efgh, favoritesOnly);
	}

	public List<EIPFlexGroupHelper> loadGroups(String userDI, String domain) {
		return getBean().loadGroups(userDI, domain);
	}

	public void removeFavorite(EIPFlexGroupHelper produto, EIPFlexFunctionalityHelper funcao) {
		getBean().removeFavorite(produto, funcao);
	}
	
	public void removeFavorite(String codUser, EIPFlexFunctionalityHelper funcao) {
		getBean().removeFavorite(codUser, funcao);
	}

	public boolean isFunctionalityFavorite(String codUser, EIPFlexFunctionalityHelper function) {
		return getBean().isFunctionalityFavorite(codUser, function);
	}

	/**
	 * Fails before any service lookup: an OperationNotSupportedException is wrapped in a
	 * MelratroRuntimeException tagged with the service layer. Callers get an unchecked exception
	 * instead of a list.
	 */
	public List<UIResource> getUIResourceByName(String name) {
		throw new MelratroRuntimeException(Layer.SERVICE, new OperationNotSupportedException());
	}

	public Map<String, Boolean> getEPCProgram(String program) {
		return getBean().getEPCProgram(program);
	}

	public void addDynamicPortlet(String portlet, String role, Integer user, String key) {
		getBean().addDynamicPortlet(portlet, role, user, key);
	}

	public Boolean verifyProgramSegurByProgMelratro(String progDtsul, String user) {
		return getBean().verifyProgramSegurByProgMelratro(progDtsul, user);
	}

	/**
	 * This overload adds a leading name argument to the four-argument addDynamicPortlet above.
	 * removeDynamicPortlet takes only the four-argument shape.
	 */
	public void addDynamicPortlet(String name, String portlet, String role, Integer user, String key) {
		getBean().addDynamicPortlet(name, portlet, role, user, key);
	}

	public void removeDynamicPortlet(String portlet, String role, Integer user, String key) {
		getBean().removeDynamicPortlet(portlet, role, user, key);
	}

	public ProgramMelratro findProgramByCodProgDtsul(String progDtsul) {
		return getBean().findProgramByCodProgDtsul(progDtsul);
	}

	public ProgramMelratro findProgramByNomProgExt(String nomProgExt) {
		return getBean().findProgramByNomProgExt(nomProgExt);
	}

	public List<EIPFlexFunctionalityHelper> getViewsByRole(Integer roleId) {
		return getBean().getViewsByRole(roleId);
	}

	public List<ModuleMelratro> findAllModules() {
		return getBean().findAllModules();
	}

	public void generateMenuToMDForm(Procedimento procedement, ProgramMelratroSegur programSecurity, ProgramMelratro program) {
		getBean().generateMenuToMDForm(procedement, programSecurity, program);
	}

	public Boolean verifyMDMenu(String menuName) {
		return getBean().verifyMDMenu(menuName);
	}

	public List<EIPFlexFunctionalityHelper> findProgramsByUserRelatedAction(String userId, List<String> dtsProgramCodes) {
		return getBean().findProgramsByUserRelatedAction(userId, dtsProgramCodes);
	}

	public List<EIPFlexFunctionalityHelper> findProgramsByDefaultRelatedAction(String userId, List<String> dtsProgramCodes) {
		return getBean().findProgramsByDefaultRelatedAction(userId, dtsProgramCodes);
	}

	public List<EIPFlexFunctionalityHelper> findProgramsByChildrenRelatedAction(String userId, List<String> dtsProgramCodes) {
		return getBean().findProgramsByChildrenRelatedAction(userId, dtsProgramCodes);
	}

	public List<EIPFlexFunctionalityHelper> getViewsByModule(String moduleId) {
		return getBean().getViewsByModule(moduleId);
	}

	/**
	 * The "favorite" type in FunctionalityAssembler ends here with page size 100 and page 1.
	 * loadAllFavoriteFunctionalities below takes only the user code and no paging values.
	 */
	public EIPFlexMenuSearchHelper loadFavoriteFunctionalities(String codUser,
           Integer idiTipProg, Integer pageSize, Integer currentPage) {
		return getBean().loadFavoriteFunctionalities(codUser, idiTipProg, pageSize, currentPage);
	}

	public EIPFlexMenuSearchHelper loadAllFavoriteFunctionalities(String codUser) {
		return getBean().loadAllFavoriteFunctionalities(codUser);
	}

	/**
	 * The "recent" type in FunctionalityAssembler reaches this method with the same fixed paging
	 * as favorites.
	 */
	public EIPFlexMenuSearchHelper loadRecentFunctionalities(String codUser,
           Integer idiTipProg, Integer pageSize, Integer currentPage) {
		return getBean().loadRecentFunctionalities(codUser, idiTipProg, pageSize, currentPage);
	}

	public boolean existProgramByIdAndUser(String programId, String userCode) {
		return getBean().existProgramByIdAndUser(programId, userCode);
	}

	public Integer findProgramCategory(String codProgram) {
		return getBean().findProgramCategory(codProgram);
	}

	public String findApplicationGroupByProgramId(String programId) {
		return getBean().findApplicationGroupByProgramId(programId);
	}

	public String findApplicationGroupByModuleId(String moduleId) {
		return getBean().findApplicationGroupByModuleId(moduleId);
	}	

	public EIPFlexFunctionalityHelper findProgramForWorkflowById(String programId) {
		return getBean().findProgramForWorkflowById(programId);
	}
	
	public Boolean isUserInTimeoutExceptionGroup(String userCode) {
		return getBean().isUserInTimeoutExceptionGroup(userCode);
	}
	
	public LoginIntegrSo findIntegratedLogin() {
		return getBean().findIntegratedLogin();
	}

	public List<Company> loadCompanies() {
		return getBean().loadCompanies();
	}

	public UserMaster findUserMasterByCodUsuario(String userCode) {
		return getBean().findUserMasterByCodUsuario(userCode);
	}
	
	public String getModuleByCodProgDtsul(String dtsProgramCode) {
		return getBean().getModuleByCodProgDtsul(dtsProgramCode);
	}

	/**
	 * The list comes straight from the service. The delegate does not check how many entries it
	 * holds.
	 */
	public List<HistorLogin> getTwoLatestAccessUsuar(String userCode) {
		return getBean().getTwoLatestAccessUsuar(userCode);
	}

	public Boolean isExecuteProgram(String codProgDtsul) {
		return getBean().isExecuteProgram(codProgDtsul);
	}

	/**
	 * Returns nothing, so a failure shows up only as an exception from the service or from
	 * getBean.
	 */
	public void removeRecentsByUser(String userCode) {
		getBean().removeRecentsByUser(userCode);
	}
}
