/*
 * Declares the operations of the menu session bean. These cover loading groups and their
 * functionalities, and paged searches that return an EIPFlexMenuSearchHelper page with a total
 * count. They also cover per-user favorites and recents, program and module lookups, dynamic
 * portlets, companies and login data. Several user-scoped calls come in two forms, one taking an
 * EIPFlexGroupHelper and one taking a user code.
 */
package com.melratro.framework.menu.service;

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

/**
 * Session bean do menu: funcionalidades, favoritos, recentes, programas, modulos, portlets, empresas e usuarios.
 */
public interface MenuService {

	/**
	 * Returns Object, so callers must cast; the tests compare it with a list of portlet names for
	 * a user id and a role id.
	 */
	Object getDesktopForRole(Integer userId, Integer roleId);

	/**
	 * The group form and the user-code form below take the same functionality object; the tests
	 * use the user-code form.
	 */
	void addFavorite(EIPFlexGroupHelper group, EIPFlexFunctionalityHelper function);

	void addFavorite(String codUser, EIPFlexFunctionalityHelper function);

	void addRecent(EIPFlexGroupHelper group, EIPFlexFunctionalityHelper function);

	void addRecent(String codUser, EIPFlexFunctionalityHelper function);

	String getCompanyName();

	String getCompanyId();

	/**
	 * pageSize and currentPage select one page, and pages start at 1. With a page size of 1, page
	 * 2 returns the second match, while totalRecords still counts every match.
	 */
	EIPFlexMenuSearchHelper loadModuleFunctionalities(EIPFlexGroupHelper helper, String modName, Integer idiTipProg, Boolean favoritesOnly, Integer pageSize, Integer currentPage);

	EIPFlexMenuSearchHelper loadModuleFunctionalitiesAllTypes(EIPFlexGroupHelper helper, String modName, Integer pageSize, Integer currentPage);

	/**
	 * modules is one string; the tests pass a comma-separated list of module codes, or null.
	 */
	EIPFlexMenuSearchHelper findFunctionalitiesByVerbalizedName(String modules, Integer idiTipProg, String codUser, String searchName, Integer pageSize, Integer currentPage);

	EIPFlexMenuSearchHelper findFunctionalitiesByVerbalizedNameAllTypes(String modules, String codUser, String searchName, Integer pageSize, Integer currentPage);

	/**
	 * The tests expect 3 items for the super user's groups when favoritesOnly is false and 1 item
	 * when it is true.
	 */
	List<EIPFlexFunctionalityHelper> loadFunctionalities(List<EIPFlexGroupHelper> efgh, Boolean favoritesOnly);

	/**
	 * domain may be null, as the tests pass it.
	 */
	List<EIPFlexGroupHelper> loadGroups(String userDI, String domain);

	void removeFavorite(EIPFlexGroupHelper produto, EIPFlexFunctionalityHelper funcao);

	void removeFavorite(String codUser, EIPFlexFunctionalityHelper funcao);

	boolean isFunctionalityFavorite(String codUser, EIPFlexFunctionalityHelper function);

	Map<String, Boolean> getEPCProgram(String program);

	/**
	 * Two overloads add a portlet, and the second takes a name first. role is text here, while
	 * getDesktopForRole takes a numeric role id.
	 */
	void addDynamicPortlet(String portlet, String role, Integer user, String key);

	Boolean verifyProgramSegurByProgMelratro(String progDtsul, String user);

	void addDynamicPortlet(String name, String portlet, String role, Integer user, String key);

	/**
	 * The tests remove with the same four values used to add and then expect an empty desktop.
	 */
	void removeDynamicPortlet(String portlet, String role, Integer user, String key);

	ProgramMelratro findProgramByCodProgDtsul(String progDtsul);

	ProgramMelratro findProgramByNomProgExt(String nomProgExt);

	List<EIPFlexFunctionalityHelper> getViewsByRole(Integer roleId);

	List<ModuleMelratro> findAllModules();

	/**
	 * After this call the tests expect verifyMDMenu to turn true for the program's external name
	 * and existProgramByIdAndUser to be true for each listed user.
	 */
	void generateMenuToMDForm(Procedimento procedement, ProgramMelratroSegur programSecurity, ProgramMelratro program);

	Boolean verifyMDMenu(String menuName);

	/**
	 * The three related-action finders share one shape: a user id plus the program codes to
	 * relate.
	 */
	List<EIPFlexFunctionalityHelper> findProgramsByUserRelatedAction(String userId, List<String> dtsProgramCodes);

	List<EIPFlexFunctionalityHelper> findProgramsByDefaultRelatedAction(String userId, List<String> dtsProgramCodes);

	List<EIPFlexFunctionalityHelper> findProgramsByChildrenRelatedAction(String userId, List<String> dtsProgramCodes);

	List<EIPFlexFunctionalityHelper> getViewsByModule(String moduleId);

	/**
	 * Same paging as the module searches; idiTipProg selects the program type.
	 */
	EIPFlexMenuSearchHelper loadFavoriteFunctionalities(String codUser, Integer idiTipProg, Integer pageSize, Integer currentPage);

	EIPFlexMenuSearchHelper loadAllFavoriteFunctionalities(String codUser);

	EIPFlexMenuSearchHelper loadRecentFunctionalities(String codUser, Integer idiTipProg, Integer pageSize, Integer currentPage);

	boolean existProgramByIdAndUser(String programId, String userCode);

	Integer findProgramCategory(String codProgram);

	String findApplicationGroupByProgramId(String programId);

	String findApplicationGroupByModuleId(String moduleId);

	EIPFlexFunctionalityHelper findProgramForWorkflowById(String programId);

	Boolean isUserInTimeoutExceptionGroup(String userCode);

	LoginIntegrSo findIntegratedLogin();

	List<Company> loadCompanies();

	UserMaster findUserMasterByCodUsuario(String userCode);

	String getModuleByCodProgDtsul(String dtsProgramCode);

	List<HistorLogin> getTwoLatestAccessUsuar(String userCode);

	Boolean isExecuteProgram(String codProgDtsul);

	void removeRecentsByUser(String userCode);
}
