/* Stand-in for the Progress AppServer (an ABL engine, a host that can't be had here): an in-process server that the
 * Open Client stand-in reaches through the URL the settings build. It serves the applications named in the setting
 * appserver.applications on this machine only, with appserver.agents sessions at most, and runs registered programs. */
package standin.appserver;

import com.progress.open4gl.NoSuchAppServiceException;
import com.progress.open4gl.Open4GLException;
import com.progress.open4gl.RunTime4GLErrorException;
import com.progress.open4gl.dynamicapi.SessionPool;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Supplier;

import standin.Settings;

public class AppServer {
    private static final AppServer INSTANCE = new AppServer();
    private static final Map<String, Supplier<Program>> PROGRAMS = new ConcurrentHashMap<>();
    private static final List<Function<String, Program>> RESOLVERS = new CopyOnWriteArrayList<>();

    static {
        register("fwk/login.p", LoginProgram::new);
        register("fwk/rest/restSearchService.p", ServiceSearchProgram::new);
        register("utp/ut-logexecapi.p", ExecutionLogProgram::new);
        addResolver(name -> {
            Rcode rcode = Rcode.find(name);
            if (rcode == null) {
                return null;
            }
            return rcode.parameterNames("openQueryDynamic") != null ? new DboProgram(rcode) : new ApiProgram(rcode);
        });
        addResolver(JsonProgram::new);
    }

    private int sessions;

    public static AppServer connect(String url) throws Open4GLException {
        URI uri = URI.create(url);
        String host = uri.getHost();
        if (host == null || !(host.equals("localhost") || host.startsWith("127."))) {
            throw new NoSuchAppServiceException("No AppServer answers at " + url);
        }
        String application = uri.getPath().replaceFirst("^/", "");
        if (!Arrays.asList(Settings.value("appserver.applications", "").split("\\s*,\\s*")).contains(application)) {
            throw new NoSuchAppServiceException("Application service " + application + " not found at " + url);
        }
        return INSTANCE.open();
    }

    private synchronized AppServer open() throws Open4GLException {
        if (sessions >= Integer.parseInt(Settings.value("appserver.agents", "10"))) {
            throw new SessionPool.NoAvailableSessionsException("No agents available");
        }
        sessions++;
        return this;
    }

    public synchronized void disconnect() {
        sessions--;
    }

    public Program load(String name) throws Open4GLException {
        Supplier<Program> program = PROGRAMS.get(name);
        if (program != null) {
            return program.get();
        }
        for (Function<String, Program> resolver : RESOLVERS) {
            Program found = resolver.apply(name);
            if (found != null) {
                return found;
            }
        }
        throw new RunTime4GLErrorException("** \"" + name + "\" was not found.");
    }

    public static void register(String name, Supplier<Program> program) {
        PROGRAMS.put(name, program);
    }

    public static void addResolver(Function<String, Program> resolver) {
        RESOLVERS.add(resolver);
    }
}
