/*
 * Exercises the menu, process, universal-user, extended-parameter and party delegates, the EPC
 * servlet and the functionality assembler against fixture data. The data includes a super user, a
 * second user, programs cd0101, cd0102, ft4003 and pd4000, and modules CD and FT. Calls that need
 * a signed-in user run inside Subject.doAs with a Subject built in the test. Some changes are not
 * undone, such as a user's new company id or a generated form program, so later tests see them.
 */
package com.melratro.framework.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melratro.framework.dcl.exception.MelratroRuntimeException;
import com.melratro.framework.dcl.universal.partymanagement.service.PartyManagementServiceDelegate;
import com.melratro.framework.menu.persistence.helper.EIPFlexFunctionalityHelper;
import com.melratro.framework.menu.persistence.helper.EIPFlexGroupHelper;
import com.melratro.framework.menu.persistence.helper.EIPFlexMenuSearchHelper;
import com.melratro.framework.menu.persistence.helper.EIPFlexProcessHelper;
import com.melratro.framework.menu.persistence.model.ParamExtEMS;
import com.melratro.framework.menu.persistence.model.Procedimento;
import com.melratro.framework.menu.persistence.model.ProgramMelratro;
import com.melratro.framework.menu.persistence.model.ProgramMelratroSegur;
import com.melratro.framework.menu.persistence.model.UserUniversal;
import com.melratro.framework.menu.persistence.model.key.ParamExtEMSId;
import com.melratro.framework.menu.service.FunctionalityAssembler;
import com.melratro.framework.menu.service.MenuServiceDelegate;
import com.melratro.framework.menu.service.ParamExtServiceDelegate;
import com.melratro.framework.menu.service.ProcessMenuServiceDelegate;
import com.melratro.framework.menu.service.UserUniversalServiceDelegate;
import com.melratro.framework.menu.servlet.EPCInformationServlet;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class MenuDelegatesTest {

    /**
     * JUnit 4 makes a new test-class instance for each test method, so this delegate is new in
     * every test; data changed through it is not reset.
     */
    private final MenuServiceDelegate menu = new MenuServiceDelegate();

    /**
     * Builds a menu item that carries only the program code. The favorite test adds, checks and
     * removes through separate instances, so the match must rest on the code rather than on object
     * identity.
     */
    private static EIPFlexFunctionalityHelper program(String code) {
        EIPFlexFunctionalityHelper function = new EIPFlexFunctionalityHelper();
        function.setCodProgDtsul(code);
        return function;
    }

    /**
     * Runs EPCInformationServlet for one program code and returns the written body. Proxies
     * implement the request and the response. Every getParameter call returns the given code,
     * whatever name is asked. getWriter returns a PrintWriter over one shared StringWriter, and
     * every other method returns null, which a proxy turns into NullPointerException for primitive
     * results. A PrintWriter over a Writer has no buffer of its own, so the text is in the
     * StringWriter without a flush.
     */
    private static String epc(String program) throws Exception {
        StringWriter body = new StringWriter();
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(MenuDelegatesTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> m.getName().equals("getParameter") ? program : null);
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(MenuDelegatesTest.class.getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> m.getName().equals("getWriter") ? new PrintWriter(body) : null);
        // service is called directly, so no container, filter or URL mapping takes part.
        new EPCInformationServlet().service(request, response);
        return body.toString();
    }

    @Test
    public void epcServletAnswersTheProgramFlags() throws Exception {
        // The full document is checked only for cd0101, and the other cases check fragments. An
        // unknown program and a missing parameter both give the text null for every flag.
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><epc><appc>true</appc><dpc>false</dpc><upc>true</upc>"
                + "<permission>true</permission></epc>", epc("cd0101"));
        assertTrue(epc("pd4000").contains("<appc>false</appc><dpc>false</dpc><upc>false</upc><permission>false</permission>"));
        assertTrue(epc("xx9999").contains("<appc>null</appc>"));
        assertTrue(epc(null).contains("<appc>null</appc><dpc>null</dpc><upc>null</upc><permission>null</permission>"));
    }

    @Test
    public void favoritesAndRecentsAreAddedListedAndRemoved() {
        // Favorites are added, counted and removed in one sequence, so the count of 1 assumes the
        // user had no favorites before.
        menu.addFavorite("joao", program("cd0101"));
        assertTrue(menu.isFunctionalityFavorite("joao", program("cd0101")));
        assertEquals(1, menu.loadAllFavoriteFunctionalities("joao").size());
        menu.removeFavorite("joao", program("cd0101"));
        assertFalse(menu.isFunctionalityFavorite("joao", program("cd0101")));

        // Two recents are added in order, and the page for type 1, size 10, page 1 is expected to
        // start with the later one. totalRecords is expected to count both.
        menu.addRecent("joao", program("ft4003"));
        menu.addRecent("joao", program("cd0101"));
        EIPFlexMenuSearchHelper recents = menu.loadRecentFunctionalities("joao", 1, 10, 1);
        assertEquals("cd0101", recents.get(0).getCodProgDtsul());
        assertEquals(Integer.valueOf(2), recents.getTotalRecords());
        // The same page query is expected to be empty afterwards, which also leaves this user with
        // no recents for later tests.
        menu.removeRecentsByUser("joao");
        assertTrue(menu.loadRecentFunctionalities("joao", 1, 10, 1).isEmpty());
    }

    @Test
    public void functionalitiesByGroupModuleAndName() {
        // A null domain is accepted, and the first group is expected to hold module CD only.
        List<EIPFlexGroupHelper> groups = menu.loadGroups("super", null);
        assertEquals("Manufacturing", groups.get(0).getName());
        assertEquals(Arrays.asList("CD"), groups.get(0).getModules());
        assertEquals(3, menu.loadFunctionalities(groups, false).size());
        assertEquals(1, menu.loadFunctionalities(groups, true).size());
        // A page size of 1 with page 2 selects index 1 of the two programs in the module, which is
        // cd0102. totalRecords stays 2, the full count rather than the page length.
        EIPFlexMenuSearchHelper page = menu.loadModuleFunctionalitiesAllTypes(groups.get(0), "CD", 1, 2);
        assertEquals("cd0102", page.get(0).getCodProgDtsul());
        assertEquals(Integer.valueOf(2), page.getTotalRecords());
        // The two searches differ in user, type filter and module list. The second passes null
        // modules and upper-case text and still expects 2 matches.
        assertEquals(1, menu.findFunctionalitiesByVerbalizedName("CD,FT", 1, "joao", "item", 10, 1).size());
        assertEquals(2, menu.findFunctionalitiesByVerbalizedNameAllTypes(null, "super", "ITEM", 10, 1).size());
    }

    @Test
    public void programsModulesPortletsCompaniesAndUsers() {
        // Program, module, application group, category, execute and security checks all read
        // fixture data. At this point the second user may run cd0101 but not ft4003.
        ProgramMelratro program = menu.findProgramByNomProgExt("html.invoice");
        assertEquals("ft4003", program.getCodProgDtsul());
        assertEquals("FT", menu.getModuleByCodProgDtsul("ft4003"));
        assertEquals("Distribution", menu.findApplicationGroupByProgramId("ft4003"));
        assertEquals(Integer.valueOf(2), menu.findProgramCategory("cd0102"));
        assertFalse(menu.isExecuteProgram("pd4000"));
        assertTrue(menu.verifyProgramSegurByProgMelratro("cd0101", "joao"));
        assertFalse(menu.existProgramByIdAndUser("ft4003", "joao"));
        assertEquals(3, menu.findAllModules().size());
        assertEquals(2, menu.getViewsByRole(1).size());
        // Only the second entry is checked, through subList(1, 2), which throws
        // IndexOutOfBoundsException if fewer than two programs come back.
        assertEquals(Arrays.asList("ft4003"), codes(menu.findProgramsByUserRelatedAction("super", Arrays.asList("cd0101", "xx")))
                .subList(1, 2));
        assertEquals(1, menu.findProgramsByDefaultRelatedAction("joao", Arrays.asList("cd0101", "ft4003")).size());

        // The portlet is added with role "1" as text and read with role id 1 as a number, both for
        // user 7. Removing with the same four values leaves an empty list.
        menu.addDynamicPortlet("news", "1", 7, "k");
        assertEquals(Arrays.asList("news"), menu.getDesktopForRole(7, 1));
        menu.removeDynamicPortlet("news", "1", 7, "k");
        assertEquals(Arrays.asList(), menu.getDesktopForRole(7, 1));

        // The procedure is left empty and only one user is allowed. verifyMDMenu is expected to be
        // false for md.form before generation and true afterwards, and the allowed user then has
        // md0001.
        Procedimento procedure = new Procedimento();
        ProgramMelratroSegur security = new ProgramMelratroSegur();
        security.setUsers(Arrays.asList("joao"));
        ProgramMelratro form = new ProgramMelratro();
        form.setCodProgDtsul("md0001");
        form.setNomProgExt("md.form");
        form.setCodModulDtsul("CD");
        form.setVerbalizedName("Form");
        form.setIdiTipProg(2);
        assertFalse(menu.verifyMDMenu("md.form"));
        menu.generateMenuToMDForm(procedure, security, form);
        assertTrue(menu.verifyMDMenu("md.form"));
        assertTrue(menu.existProgramByIdAndUser("md0001", "joao"));

        // Companies, master user, timeout group, access history and integrated login are read-only
        // checks against fixture data.
        assertEquals(2, menu.loadCompanies().size());
        assertTrue(menu.isUserInTimeoutExceptionGroup("super"));
        assertEquals("Joao", menu.findUserMasterByCodUsuario("joao").getNomUsuario());
        assertEquals("2026-12-15 10:00", menu.getTwoLatestAccessUsuar("super").get(0).getDatAcesso());
        assertEquals("MELRATRO", menu.findIntegratedLogin().getDomain());
        // Principal has one abstract method, getName, so a lambda can serve as the principal.
        // getCompanyName takes no user argument, so it runs inside Subject.doAs to see a signed-in
        // user.
        Subject subject = new Subject();
        subject.getPrincipals().add(() -> "joao");
        assertEquals("Branch", Subject.doAs(subject, (PrivilegedAction<String>) menu::getCompanyName));
    }

    /**
     * Maps functionalities to their program codes and keeps their order.
     */
    private static List<String> codes(List<EIPFlexFunctionalityHelper> functions) {
        return functions.stream().map(EIPFlexFunctionalityHelper::getCodProgDtsul).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void processMenuUniversalUsersAndCompanies() {
        ProcessMenuServiceDelegate process = new ProcessMenuServiceDelegate();
        // The second user is expected to see one process with one program. Process 2 for super is
        // expected to give 2 items in the general call and 1 in the HTML-menu call.
        List<EIPFlexProcessHelper> processes = process.loadProcessMenu("joao");
        assertEquals(1, processes.size());
        assertEquals(Arrays.asList("cd0101"), processes.get(0).getPrograms());
        assertEquals(2, process.getFunctionalityByUserAndProcess("super", 2).size());
        assertEquals(1, process.getFunctionalityByUserAndProcessMenuHTML("super", 2).size());

        UserUniversalServiceDelegate users = new UserUniversalServiceDelegate();
        UserUniversal joao = users.findUserUniversalByUser("joao");
        // The default delegate is expected to leave the company null, while one built with false
        // returns it filled, so that flag changes what comes back.
        assertNull(joao.getCompany());
        assertEquals("Branch", new UserUniversalServiceDelegate(false).findUserUniversalByUser("joao").getCompany().getNomEmpresa());
        assertEquals("11222333000262", users.getFederalIdByUser("joao"));
        // A user with no record is expected to give null rather than an exception.
        assertNull(users.getFederalIdByUser("nobody"));
        assertEquals("Branch", users.findCompanyNameByUser("joao"));
        assertFalse(users.hasSegurEmpresUsuar("joao", "10"));
        // Not undone, so super stays on company 20 for the rest of the run.
        users.changeUserCompanyId("super", "20");
        assertEquals("20", users.findCompanyIdByUser("super"));
    }

    /**
     * Builds a parameter from the three key parts and puts the value in desParamEms; dslParamEms
     * stays null.
     */
    private static ParamExtEMS param(String entity, String key, String name, String value) {
        ParamExtEMSId id = new ParamExtEMSId();
        id.setCodEntity(entity);
        id.setCodKey(key);
        id.setCodParam(name);
        ParamExtEMS param = new ParamExtEMS();
        param.setParamExtEMSId(id);
        param.setDesParamEms(value);
        return param;
    }

    @Test
    public void extendedParametersAndLicenceChecks() throws Exception {
        ParamExtServiceDelegate params = new ParamExtServiceDelegate();
        // The update uses a new object with the same key parts, and the lookup then returns the
        // new value, so updates match on key content rather than identity.
        params.createParamExtEMS(param("crm", "mail", "host", "localhost"));
        params.updateParamExtEMS(param("crm", "mail", "host", "127.0.0.1"));
        assertEquals("127.0.0.1", params.findParamExtEMSByEntityAndKeyAndParam("crm", "mail", "host").getDesParamEms());
        // The removal object carries a null value, yet the lookup afterwards is null, so removal
        // matches on the key alone.
        params.removeParamExtEMS(param("crm", "mail", "host", null));
        assertNull(params.findParamExtEMSByEntityAndKeyAndParam("crm", "mail", "host"));
        // The start key comes from fixture data and is not written here.
        assertEquals("K-0001", params.getStartKey().getDesParamEms());

        // A second save of an XX segment is expected to leave the first in place, while a save of
        // an AG segment replaces it.
        params.saveSegment("XX.first");
        params.saveSegment("XX.second");
        assertEquals("XX.first", params.getSegment().getDesParamEms());
        params.saveSegment("AG.farm");
        assertEquals("AG.farm", params.getSegment().getDesParamEms());

        // Both checks are expected to refuse an arbitrary key: emergencialKeyValidation gives
        // false and startKeyValidation gives 0.
        assertFalse(params.emergencialKeyValidation("any"));
        assertEquals(Long.valueOf(0), params.startKeyValidation("any", "11222333000181"));

        // The scratch directory gets only upload/emergency.tmp. The license directory of the
        // target path is not created here, so saveEmergencyFile is expected to succeed without it.
        File dir = Files.createTempDirectory("license").toFile();
        File temp = new File(dir, "upload/emergency.tmp");
        temp.getParentFile().mkdirs();
        Files.write(temp.toPath(), "key".getBytes());
        String emergency = dir.getPath() + "/license/emergency.key";
        assertTrue(params.saveEmergencyFile(temp.getPath(), emergency));
        assertTrue(params.emergencyFileExists(emergency));
        // The saved file is expected to be refused for that federal id, and no expiration date is
        // set afterwards.
        assertTrue(params.validEmergencyFile(emergency, "11222333000181").contains("refused"));
        assertNull(params.getExpirationDate());

        // The returned value is a web path, but the file is read back relative to the working
        // directory. The check holds only when the test runs from the module directory, and the
        // file is left in place.
        assertEquals("/assets/license/cnpjs.txt", params.saveFederalIds("11222333000181"));
        assertEquals("11222333000181", new String(Files.readAllBytes(new File("config/war/assets/license/cnpjs.txt").toPath())));
    }

    @Test
    public void ecmIntegrationConfigsAreSavedForTheSignedInUser() {
        // The password is stored Base64-encoded as a String private credential, the form that
        // SSODelegate reads. The save then runs under this subject.
        Subject subject = new Subject();
        subject.getPrincipals().add(() -> "super");
        subject.getPrivateCredentials().add(Base64.getEncoder().encodeToString("super".getBytes()));
        Subject.doAs(subject, (PrivilegedAction<Void>) () -> {
            new ParamExtServiceDelegate().saveEcmIntegrationConfigs();
            return null;
        });
        // Expects company id 10 under entity ecm, key integration, and dtsuid 2 for super from
        // PartyManagementServiceDelegate.
        assertEquals("10", new ParamExtServiceDelegate().findParamExtEMSByEntityAndKeyAndParam("ecm", "integration", "companyId")
                .getDesParamEms());
        assertEquals(Long.valueOf(2), new PartyManagementServiceDelegate().findByUserName("super").getDtsuid());
    }

    @Test
    public void connectionPropertiesReachTheLocator() {
        // Only the initial-context factory key is overridden. Each delegate built with these
        // properties is expected to fail its lookup, which shows that the properties reach
        // ServiceLocator.
        Properties elsewhere = new Properties();
        elsewhere.setProperty("java.naming.factory.initial", "standin.jndi.NoSuchFactory");
        for (Runnable lookup : new Runnable[] {() -> new UserUniversalServiceDelegate(true, false, elsewhere).findAllUserUniversal(),
                () -> new ParamExtServiceDelegate(true, false, elsewhere).findAllParamExtEMS()}) {
            // fail() throws AssertionError, which this catch does not take, so a lookup that
            // returns normally fails the test; only MelratroRuntimeException counts as the
            // expected outcome.
            try {
                lookup.run();
                fail();
            } catch (MelratroRuntimeException expected) {
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void assemblerFillsByGroupFavoriteRecentAndFilter() {
        // The shape of the Object array given to fill selects the query. It is either a list of
        // groups with a favorites flag, or a mode string followed by a user code and a program
        // type. The mode is group, favorite, recent or filter. Group mode adds a group and a
        // module, and filter mode adds a module and search text.
        FunctionalityAssembler<EIPFlexFunctionalityHelper, Object> assembler = new FunctionalityAssembler<>();
        EIPFlexGroupHelper group = menu.loadGroups("super", null).get(0);
        // The first shape is expected to match loadFunctionalities with favorites off, which gives
        // the same count of 3.
        assertEquals(3, assembler.fill(new Object[] {menu.loadGroups("super", null), Boolean.FALSE}).size());
        assertEquals(1, assembler.fill(new Object[] {"group", "super", 1, group, "CD"}).size());
        assertEquals(1, assembler.fill(new Object[] {"favorite", "super", 1}).size());
        assertEquals(1, assembler.fill(new Object[] {"recent", "super", 1}).size());
        List<EIPFlexFunctionalityHelper> found = assembler.fill(new Object[] {"filter", "super", 1, "FT", "invoice"});
        assertEquals("ft4003", found.get(0).getCodProgDtsul());
    }
}
