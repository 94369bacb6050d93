/* Part of the stand-in for the framework's session beans (they run on an EJB server, a host that can't be had here):
 * the in-memory store the bean stand-ins share, seeded from the data file named by the setting menu.data.file. */
package standin.menu;

import com.melratro.framework.menu.persistence.helper.EIPFlexFunctionalityHelper;
import com.melratro.framework.menu.persistence.helper.EIPFlexMenuSearchHelper;
import com.melratro.framework.menu.persistence.helper.EIPFlexProcessHelper;
import com.melratro.framework.menu.persistence.model.Company;
import com.melratro.framework.menu.persistence.model.ModuleMelratro;
import com.melratro.framework.menu.persistence.model.ParamExtEMS;
import com.melratro.framework.menu.persistence.model.ProgramMelratro;
import com.melratro.framework.menu.persistence.model.UserMaster;
import com.melratro.framework.menu.persistence.model.UserUniversal;
import com.melratro.framework.menu.persistence.model.key.ParamExtEMSId;
import com.melratro.framework.menu.persistence.model.key.UserUniversalId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Collectors;

import standin.Settings;

final class MenuStore {
    static final MenuStore DATA = new MenuStore();

    final Map<String, ProgramMelratro> programs = new TreeMap<>();
    final Map<String, List<String>> security = new TreeMap<>();
    final Map<String, ModuleMelratro> modules = new TreeMap<>();
    final Map<Integer, EIPFlexProcessHelper> processes = new TreeMap<>();
    final Map<String, Company> companies = new TreeMap<>();
    final Map<String, UserMaster> users = new TreeMap<>();
    final Map<String, UserUniversal> universalUsers = new TreeMap<>();
    final Map<String, List<String>> userCompanies = new TreeMap<>();
    final Map<String, List<String>> favorites = new TreeMap<>();
    final Map<String, List<String>> recents = new TreeMap<>();
    final Map<String, List<String>> roles = new TreeMap<>();
    final Map<String, List<String>> related = new TreeMap<>();
    final Map<String, List<String>> history = new TreeMap<>();
    final Map<String, ParamExtEMS> params = new TreeMap<>();
    final List<String[]> portlets = new ArrayList<>();
    final Properties data = new Properties();

    private MenuStore() {
        try (InputStream in = new FileInputStream(Settings.file("menu.data.file"))) {
            data.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Menu data can't be read", e);
        }
        for (String key : new TreeMap<>(data).keySet().stream().map(String::valueOf).collect(Collectors.toList())) {
            if (key.indexOf('.') < 0) {
                continue;
            }
            String kind = key.substring(0, key.indexOf('.'));
            String id = key.substring(key.indexOf('.') + 1);
            String[] v = data.getProperty(key).split("\\|", -1);
            switch (kind) {
            case "program":
                ProgramMelratro p = new ProgramMelratro();
                p.setCodProgDtsul(id);
                p.setCodModulDtsul(v[0]);
                p.setIdiTipProg(Integer.valueOf(v[1]));
                p.setVerbalizedName(v[2]);
                p.setAppc(Boolean.valueOf(v[3]));
                p.setDpc(Boolean.valueOf(v[4]));
                p.setUpc(Boolean.valueOf(v[5]));
                p.setCategory(Integer.valueOf(v[6]));
                p.setExecute(Boolean.valueOf(v[7]));
                p.setNomProgExt(v[8]);
                programs.put(id, p);
                break;
            case "module":
                ModuleMelratro m = new ModuleMelratro();
                m.setCodModulDtsul(id);
                m.setNomModul(v[0]);
                m.setApplicationGroup(v[1]);
                modules.put(id, m);
                break;
            case "process":
                EIPFlexProcessHelper process = new EIPFlexProcessHelper();
                process.setIdiProcess(Integer.valueOf(id));
                process.setName(v[0]);
                process.setPrograms(list(v[1]));
                processes.put(process.getIdiProcess(), process);
                break;
            case "company":
                Company c = new Company();
                c.setCodEmpresa(id);
                c.setNomEmpresa(v[0]);
                c.setFederalId(v[1]);
                companies.put(id, c);
                break;
            case "user":
                UserMaster u = new UserMaster();
                u.setCodUsuario(id);
                u.setNomUsuario(v[0]);
                u.setTimeoutException(Boolean.valueOf(v[3]));
                users.put(id, u);
                UserUniversal universal = new UserUniversal();
                universal.setUserUniversalId(new UserUniversalId());
                universal.getUserUniversalId().setCodUser(id);
                universal.getUserUniversalId().setCodCompany(v[1]);
                universal.setName(v[0]);
                universalUsers.put(id, universal);
                userCompanies.put(id, list(v[2]));
                break;
            case "param":
                String[] ids = id.split("\\.");
                param(ids[0], ids[1], ids[2], v[0], v[1]);
                break;
            default:
                named(kind).put(id, list(v[0]));
            }
        }
        for (UserUniversal universal : universalUsers.values()) {
            universal.setCompany(companies.get(universal.getUserUniversalId().getCodCompany()));
        }
    }

    private Map<String, List<String>> named(String kind) {
        switch (kind) {
        case "security":
            return security;
        case "favorite":
            return favorites;
        case "recent":
            return recents;
        case "role":
            return roles;
        case "related":
            return related;
        case "history":
            return history;
        default:
            throw new IllegalStateException("Unknown menu data " + kind);
        }
    }

    static List<String> list(String values) {
        return values.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(values.split(",")));
    }

    static String paramKey(String entity, String key, String param) {
        return entity + "|" + key + "|" + param;
    }

    void param(String entity, String key, String param, String dsl, String value) {
        ParamExtEMS p = new ParamExtEMS();
        p.setParamExtEMSId(new ParamExtEMSId());
        p.getParamExtEMSId().setCodEntity(entity);
        p.getParamExtEMSId().setCodKey(key);
        p.getParamExtEMSId().setCodParam(param);
        p.setDslParamEms(dsl);
        p.setDesParamEms(value);
        params.put(paramKey(entity, key, param), p);
    }

    boolean mayRun(String user, String program) {
        return security.getOrDefault(program, List.of()).contains(user);
    }

    static EIPFlexFunctionalityHelper functionality(ProgramMelratro program) {
        EIPFlexFunctionalityHelper f = new EIPFlexFunctionalityHelper();
        f.setCodProgDtsul(program.getCodProgDtsul());
        f.setNomProgExt(program.getNomProgExt());
        f.setName(program.getVerbalizedName());
        f.setCodModulDtsul(program.getCodModulDtsul());
        f.setIdiTipProg(program.getIdiTipProg());
        return f;
    }

    List<EIPFlexFunctionalityHelper> functionalities(Collection<String> codes) {
        return codes.stream().map(programs::get).filter(p -> p != null).map(MenuStore::functionality)
                .collect(Collectors.toList());
    }

    /** A copy of a stored entity, as a call to the bean hands it over. */
    @SuppressWarnings("unchecked")
    static <T extends Serializable> T detach(T value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(value);
            }
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page (1-based) of the functionalities, with their total. */
    static EIPFlexMenuSearchHelper page(List<EIPFlexFunctionalityHelper> all, Integer pageSize, Integer currentPage) {
        EIPFlexMenuSearchHelper page = new EIPFlexMenuSearchHelper();
        all.stream().skip((long) (currentPage - 1) * pageSize).limit(pageSize).forEach(page::add);
        page.setTotalRecords(all.size());
        return page;
    }
}
