/* Stand-in for the framework's ProcessMenuService session bean (it runs on an EJB server, a host that can't be had
 * here): the processes of the shared in-memory store, limited to the programs the user may run. */
package standin.menu;

import com.melratro.framework.menu.persistence.helper.EIPFlexMenuSearchHelper;
import com.melratro.framework.menu.persistence.helper.EIPFlexProcessHelper;
import com.melratro.framework.menu.service.ProcessMenuService;

import java.util.List;
import java.util.stream.Collectors;

public class ProcessMenuServiceBean implements ProcessMenuService {
    private final MenuStore store = MenuStore.DATA;

    private List<String> allowed(String codUser, Integer idiProcess) {
        return store.processes.get(idiProcess).getPrograms().stream().filter(p -> store.mayRun(codUser, p))
                .collect(Collectors.toList());
    }

    /** The processes holding a program the user may run, with those programs only. */
    @Override
    public List<EIPFlexProcessHelper> loadProcessMenu(String codUser) {
        return store.processes.values().stream().map(p -> {
            EIPFlexProcessHelper process = new EIPFlexProcessHelper();
            process.setIdiProcess(p.getIdiProcess());
            process.setName(p.getName());
            process.setPrograms(allowed(codUser, p.getIdiProcess()));
            return process;
        }).filter(p -> !p.getPrograms().isEmpty()).collect(Collectors.toList());
    }

    @Override
    public EIPFlexMenuSearchHelper getFunctionalityByUserAndProcess(String codUser, Integer idiProcess) {
        List<String> programs = allowed(codUser, idiProcess);
        return MenuStore.page(store.functionalities(programs), Math.max(programs.size(), 1), 1);
    }

    /** Only the programs of the HTML menu, whose external names start with "html.". */
    @Override
    public EIPFlexMenuSearchHelper getFunctionalityByUserAndProcessMenuHTML(String codUser, Integer idiProcess) {
        List<String> programs = allowed(codUser, idiProcess).stream()
                .filter(p -> store.programs.get(p).getNomProgExt().startsWith("html.")).collect(Collectors.toList());
        return MenuStore.page(store.functionalities(programs), Math.max(programs.size(), 1), 1);
    }
}
