/* Stand-in for the framework's ParamExtService session bean (it runs on an EJB server, a host that can't be had
 * here): the extended parameters of the shared in-memory store. */
package standin.menu;

import com.melratro.framework.menu.persistence.model.ParamExtEMS;
import com.melratro.framework.menu.persistence.model.key.ParamExtEMSId;
import com.melratro.framework.menu.service.ParamExtService;

import java.util.ArrayList;
import java.util.List;

public class ParamExtServiceBean implements ParamExtService {
    private final MenuStore store = MenuStore.DATA;

    private static String key(ParamExtEMS value) {
        ParamExtEMSId id = value.getParamExtEMSId();
        return MenuStore.paramKey(id.getCodEntity(), id.getCodKey(), id.getCodParam());
    }

    @Override
    public List<ParamExtEMS> findAllParamExtEMS() {
        // Unlike a remote call to the bean, which hands over serialized copies, this list holds
        // the stored parameters themselves, so a caller that changes one changes the shared store.
        return new ArrayList<>(store.params.values());
    }

    @Override
    public ParamExtEMS findParamExtEMSByEntityAndKeyAndParam(String entity, String key, String param) {
        return store.params.get(MenuStore.paramKey(entity, key, param));
    }

    @Override
    public void saveStartKey(String key, String id) {
        store.param("License", "License", "startKey", id, key);
    }

    @Override
    public void saveEmergencialKey(String key) {
        store.param("License", "License", "emergencialKey", "emergencialKey", key);
    }

    @Override
    public void saveSegment(String desc) {
        store.param("License", "License", "Segment", "Segment", desc);
    }

    @Override
    public void createParamExtEMS(ParamExtEMS value) {
        if (store.params.putIfAbsent(key(value), value) != null) {
            throw new IllegalArgumentException("Parameter " + key(value) + " already exists");
        }
    }

    @Override
    public void removeParamExtEMS(ParamExtEMS value) {
        store.params.remove(key(value));
    }

    @Override
    public void updateParamExtEMS(ParamExtEMS value) {
        if (store.params.replace(key(value), value) == null) {
            throw new IllegalArgumentException("Parameter " + key(value) + " not found");
        }
    }

    @Override
    public void saveSuperModuleLicense(String module) {
        store.param("License", "SuperModule", module, module, "true");
    }
}
