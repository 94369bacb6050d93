/* Stand-in for the framework's MenuService session bean (it runs on an EJB server, a host that can't be had here):
 * answers each call from its inputs and the shared in-memory store. */
package standin.menu;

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
import com.melratro.framework.menu.persistence.model.UserUniversal;
import com.melratro.framework.menu.service.MenuService;
import com.melratro.framework.sso.SSODelegate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MenuServiceBean implements MenuService {
    private final MenuStore store = MenuStore.DATA;

    private Stream<ProgramMelratro> allowed(String user) {
        return store.programs.values().stream().filter(p -> store.mayRun(user, p.getCodProgDtsul()));
    }

    private static List<EIPFlexFunctionalityHelper> toFunctionalities(Stream<ProgramMelratro> programs) {
        return programs.map(MenuStore::functionality).collect(Collectors.toList());
    }

    private List<String> favoritesOf(String user) {
        return store.favorites.computeIfAbsent(user, u -> new ArrayList<>());
    }

    private List<String> recentsOf(String user) {
        return store.recents.computeIfAbsent(user, u -> new ArrayList<>());
    }

    private UserUniversal current() {
        return store.universalUsers.get(String.valueOf(new SSODelegate().getPrincipalName()));
    }

    @Override
    public Object getDesktopForRole(Integer userId, Integer roleId) {
        return store.portlets.stream().filter(p -> p[2].equals(String.valueOf(roleId)) && p[3].equals(String.valueOf(userId)))
                .map(p -> p[1]).collect(Collectors.toList());
    }

    @Override
    public void addFavorite(EIPFlexGroupHelper group, EIPFlexFunctionalityHelper function) {
        addFavorite(group.getCodUser(), function);
    }

    @Override
    public void addFavorite(String codUser, EIPFlexFunctionalityHelper function) {
        if (!favoritesOf(codUser).contains(function.getCodProgDtsul())) {
            favoritesOf(codUser).add(function.getCodProgDtsul());
        }
    }

    @Override
    public void addRecent(EIPFlexGroupHelper group, EIPFlexFunctionalityHelper function) {
        addRecent(group.getCodUser(), function);
    }

    /** The most recent first, each program once. */
    @Override
    public void addRecent(String codUser, EIPFlexFunctionalityHelper function) {
        recentsOf(codUser).remove(function.getCodProgDtsul());
        recentsOf(codUser).add(0, function.getCodProgDtsul());
    }

    @Override
    public String getCompanyName() {
        UserUniversal user = current();
        return user == null ? null : store.companies.get(user.getUserUniversalId().getCodCompany()).getNomEmpresa();
    }

    @Override
    public String getCompanyId() {
        UserUniversal user = current();
        return user == null ? null : user.getUserUniversalId().getCodCompany();
    }

    @Override
    public EIPFlexMenuSearchHelper loadModuleFunctionalities(EIPFlexGroupHelper helper, String modName, Integer idiTipProg,
            Boolean favoritesOnly, Integer pageSize, Integer currentPage) {
        return MenuStore.page(toFunctionalities(allowed(helper.getCodUser())
                .filter(p -> p.getCodModulDtsul().equals(modName) && p.getIdiTipProg().equals(idiTipProg))
                .filter(p -> !favoritesOnly || favoritesOf(helper.getCodUser()).contains(p.getCodProgDtsul()))),
                pageSize, currentPage);
    }

    @Override
    public EIPFlexMenuSearchHelper loadModuleFunctionalitiesAllTypes(EIPFlexGroupHelper helper, String modName,
            Integer pageSize, Integer currentPage) {
        return MenuStore.page(toFunctionalities(allowed(helper.getCodUser()).filter(p -> p.getCodModulDtsul().equals(modName))),
                pageSize, currentPage);
    }

    /** modules: a comma-separated list of modules, or null for all; the name matches in any case. */
    @Override
    public EIPFlexMenuSearchHelper findFunctionalitiesByVerbalizedName(String modules, Integer idiTipProg, String codUser,
            String searchName, Integer pageSize, Integer currentPage) {
        return MenuStore.page(toFunctionalities(byName(modules, codUser, searchName)
                .filter(p -> p.getIdiTipProg().equals(idiTipProg))), pageSize, currentPage);
    }

    @Override
    public EIPFlexMenuSearchHelper findFunctionalitiesByVerbalizedNameAllTypes(String modules, String codUser,
            String searchName, Integer pageSize, Integer currentPage) {
        return MenuStore.page(toFunctionalities(byName(modules, codUser, searchName)), pageSize, currentPage);
    }

    private Stream<ProgramMelratro> byName(String modules, String codUser, String searchName) {
        List<String> inModules = modules == null ? null : MenuStore.list(modules);
        return allowed(codUser).filter(p -> inModules == null || inModules.contains(p.getCodModulDtsul()))
                .filter(p -> p.getVerbalizedName().toLowerCase().contains(searchName.toLowerCase()));
    }

    @Override
    public List<EIPFlexFunctionalityHelper> loadFunctionalities(List<EIPFlexGroupHelper> efgh, Boolean favoritesOnly) {
        List<EIPFlexFunctionalityHelper> result = new ArrayList<>();
        for (EIPFlexGroupHelper group : efgh) {
            result.addAll(toFunctionalities(allowed(group.getCodUser())
                    .filter(p -> group.getModules().contains(p.getCodModulDtsul()))
                    .filter(p -> !favoritesOnly || favoritesOf(group.getCodUser()).contains(p.getCodProgDtsul()))));
        }
        return result;
    }

    /** One group per application group holding a program the user may run, with those programs' modules. */
    @Override
    public List<EIPFlexGroupHelper> loadGroups(String userDI, String domain) {
        Map<String, EIPFlexGroupHelper> groups = new LinkedHashMap<>();
        allowed(userDI).map(p -> store.modules.get(p.getCodModulDtsul())).filter(m -> m != null).forEach(m -> {
            EIPFlexGroupHelper group = groups.computeIfAbsent(m.getApplicationGroup(), name -> {
                EIPFlexGroupHelper g = new EIPFlexGroupHelper();
                g.setCodUser(userDI);
                g.setName(name);
                g.setModules(new ArrayList<>());
                return g;
            });
            if (!group.getModules().contains(m.getCodModulDtsul())) {
                group.getModules().add(m.getCodModulDtsul());
            }
        });
        return new ArrayList<>(groups.values());
    }

    @Override
    public void removeFavorite(EIPFlexGroupHelper produto, EIPFlexFunctionalityHelper funcao) {
        removeFavorite(produto.getCodUser(), funcao);
    }

    @Override
    public void removeFavorite(String codUser, EIPFlexFunctionalityHelper funcao) {
        favoritesOf(codUser).remove(funcao.getCodProgDtsul());
    }

    @Override
    public boolean isFunctionalityFavorite(String codUser, EIPFlexFunctionalityHelper function) {
        return favoritesOf(codUser).contains(function.getCodProgDtsul());
    }

    /** The program's EPC flags and whether any user may run it; empty for an unknown program. */
    @Override
    public Map<String, Boolean> getEPCProgram(String program) {
        Map<String, Boolean> flags = new LinkedHashMap<>();
        ProgramMelratro p = program == null ? null : store.programs.get(program);
        if (p != null) {
            flags.put("appc", p.getAppc());
            flags.put("dpc", p.getDpc());
            flags.put("upc", p.getUpc());
            flags.put("permission", !store.security.getOrDefault(program, List.of()).isEmpty());
        }
        return flags;
    }

    @Override
    public void addDynamicPortlet(String portlet, String role, Integer user, String key) {
        addDynamicPortlet(portlet, portlet, role, user, key);
    }

    @Override
    public Boolean verifyProgramSegurByProgMelratro(String progDtsul, String user) {
        return store.mayRun(user, progDtsul);
    }

    @Override
    public void addDynamicPortlet(String name, String portlet, String role, Integer user, String key) {
        store.portlets.add(new String[] {name, portlet, role, String.valueOf(user), key});
    }

    @Override
    public void removeDynamicPortlet(String portlet, String role, Integer user, String key) {
        store.portlets.removeIf(p -> p[1].equals(portlet) && p[2].equals(role) && p[3].equals(String.valueOf(user))
                && p[4].equals(key));
    }

    @Override
    public ProgramMelratro findProgramByCodProgDtsul(String progDtsul) {
        return store.programs.get(progDtsul);
    }

    @Override
    public ProgramMelratro findProgramByNomProgExt(String nomProgExt) {
        return store.programs.values().stream().filter(p -> p.getNomProgExt().equals(nomProgExt)).findFirst().orElse(null);
    }

    @Override
    public List<EIPFlexFunctionalityHelper> getViewsByRole(Integer roleId) {
        return store.functionalities(store.roles.getOrDefault(String.valueOf(roleId), List.of()));
    }

    @Override
    public List<ModuleMelratro> findAllModules() {
        return new ArrayList<>(store.modules.values());
    }

    @Override
    public void generateMenuToMDForm(Procedimento procedement, ProgramMelratroSegur programSecurity, ProgramMelratro program) {
        program.setProcedimento(procedement);
        store.programs.put(program.getCodProgDtsul(), program);
        store.security.put(program.getCodProgDtsul(), new ArrayList<>(programSecurity.getUsers()));
    }

    @Override
    public Boolean verifyMDMenu(String menuName) {
        return findProgramByNomProgExt(menuName) != null;
    }

    /** The related programs of the given ones that the user may run. */
    @Override
    public List<EIPFlexFunctionalityHelper> findProgramsByUserRelatedAction(String userId, List<String> dtsProgramCodes) {
        return store.functionalities(relatedOf(dtsProgramCodes).stream().filter(p -> store.mayRun(userId, p))
                .collect(Collectors.toList()));
    }

    /** The given programs that the user may run. */
    @Override
    public List<EIPFlexFunctionalityHelper> findProgramsByDefaultRelatedAction(String userId, List<String> dtsProgramCodes) {
        return store.functionalities(dtsProgramCodes.stream().filter(p -> store.mayRun(userId, p)).collect(Collectors.toList()));
    }

    /** All related programs of the given ones. */
    @Override
    public List<EIPFlexFunctionalityHelper> findProgramsByChildrenRelatedAction(String userId, List<String> dtsProgramCodes) {
        return store.functionalities(relatedOf(dtsProgramCodes));
    }

    private Set<String> relatedOf(List<String> codes) {
        Set<String> result = new LinkedHashSet<>();
        codes.forEach(code -> result.addAll(store.related.getOrDefault(code, List.of())));
        return result;
    }

    @Override
    public List<EIPFlexFunctionalityHelper> getViewsByModule(String moduleId) {
        return toFunctionalities(store.programs.values().stream().filter(p -> p.getCodModulDtsul().equals(moduleId)));
    }

    @Override
    public EIPFlexMenuSearchHelper loadFavoriteFunctionalities(String codUser, Integer idiTipProg, Integer pageSize,
            Integer currentPage) {
        return MenuStore.page(typed(store.functionalities(favoritesOf(codUser)), idiTipProg), pageSize, currentPage);
    }

    @Override
    public EIPFlexMenuSearchHelper loadAllFavoriteFunctionalities(String codUser) {
        List<EIPFlexFunctionalityHelper> all = store.functionalities(favoritesOf(codUser));
        return MenuStore.page(all, Math.max(all.size(), 1), 1);
    }

    @Override
    public EIPFlexMenuSearchHelper loadRecentFunctionalities(String codUser, Integer idiTipProg, Integer pageSize,
            Integer currentPage) {
        return MenuStore.page(typed(store.functionalities(recentsOf(codUser)), idiTipProg), pageSize, currentPage);
    }

    private static List<EIPFlexFunctionalityHelper> typed(List<EIPFlexFunctionalityHelper> all, Integer idiTipProg) {
        return all.stream().filter(f -> f.getIdiTipProg().equals(idiTipProg)).collect(Collectors.toList());
    }

    @Override
    public boolean existProgramByIdAndUser(String programId, String userCode) {
        return store.programs.containsKey(programId) && store.mayRun(userCode, programId);
    }

    @Override
    public Integer findProgramCategory(String codProgram) {
        ProgramMelratro program = store.programs.get(codProgram);
        return program == null ? null : program.getCategory();
    }

    @Override
    public String findApplicationGroupByProgramId(String programId) {
        ProgramMelratro program = store.programs.get(programId);
        return program == null ? null : findApplicationGroupByModuleId(program.getCodModulDtsul());
    }

    @Override
    public String findApplicationGroupByModuleId(String moduleId) {
        ModuleMelratro module = store.modules.get(moduleId);
        return module == null ? null : module.getApplicationGroup();
    }

    @Override
    public EIPFlexFunctionalityHelper findProgramForWorkflowById(String programId) {
        ProgramMelratro program = store.programs.get(programId);
        return program == null ? null : MenuStore.functionality(program);
    }

    @Override
    public Boolean isUserInTimeoutExceptionGroup(String userCode) {
        UserMaster user = store.users.get(userCode);
        return user != null && user.getTimeoutException();
    }

    @Override
    public LoginIntegrSo findIntegratedLogin() {
        String[] value = store.data.getProperty("integratedLogin", "false|").split("\\|", -1);
        LoginIntegrSo login = new LoginIntegrSo();
        login.setEnabled(Boolean.valueOf(value[0]));
        login.setDomain(value[1]);
        return login;
    }

    @Override
    public List<Company> loadCompanies() {
        return new ArrayList<>(store.companies.values());
    }

    @Override
    public UserMaster findUserMasterByCodUsuario(String userCode) {
        return store.users.get(userCode);
    }

    @Override
    public String getModuleByCodProgDtsul(String dtsProgramCode) {
        ProgramMelratro program = store.programs.get(dtsProgramCode);
        return program == null ? null : program.getCodModulDtsul();
    }

    /** The user's two latest accesses, the latest first. */
    @Override
    public List<HistorLogin> getTwoLatestAccessUsuar(String userCode) {
        List<String> accesses = new ArrayList<>(store.history.getOrDefault(userCode, List.of()));
        accesses.sort((a, b) -> b.compareTo(a));
        return accesses.stream().limit(2).map(date -> {
            HistorLogin login = new HistorLogin();
            login.setCodUsuario(userCode);
            login.setDatAcesso(date);
            return login;
        }).collect(Collectors.toList());
    }

    @Override
    public Boolean isExecuteProgram(String codProgDtsul) {
        ProgramMelratro program = store.programs.get(codProgDtsul);
        return program != null && program.getExecute();
    }

    @Override
    public void removeRecentsByUser(String userCode) {
        store.recents.remove(userCode);
    }
}
