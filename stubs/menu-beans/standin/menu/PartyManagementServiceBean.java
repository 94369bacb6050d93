/* Stand-in for the framework's PartyManagementService session bean (it runs on an EJB server, a host that can't be
 * had here): users of the shared in-memory store, numbered in the store's order, and their saved configurations. */
package standin.menu;

import com.melratro.framework.dcl.universal.partymanagement.service.PartyManagementService;
import com.melratro.framework.dcl.universal.user.Config;
import com.melratro.framework.dcl.universal.user.User;

import java.util.ArrayList;
import java.util.List;

public class PartyManagementServiceBean implements PartyManagementService {
    static final List<Config> CONFIGS = new ArrayList<>();

    private final MenuStore store = MenuStore.DATA;

    @Override
    public User findByUserName(String userName) {
        List<String> users = new ArrayList<>(store.users.keySet());
        if (!users.contains(userName)) {
            return null;
        }
        User user = new User();
        user.setDtsuid((long) users.indexOf(userName) + 1);
        return user;
    }

    /** Keeps one configuration per user, name and location. */
    @Override
    public void saveConfig(Config config) {
        CONFIGS.removeIf(c -> c.getUserDtsuid().equals(config.getUserDtsuid()) && c.getName().equals(config.getName())
                && c.getLocation().equals(config.getLocation()));
        CONFIGS.add(config);
    }
}
