/* Stand-in for the framework's UserUniversalService session bean (it runs on an EJB server, a host that can't be had
 * here): users and companies of the shared in-memory store. */
package standin.menu;

import com.melratro.framework.menu.persistence.model.Company;
import com.melratro.framework.menu.persistence.model.UserUniversal;
import com.melratro.framework.menu.service.UserUniversalService;

import java.util.ArrayList;
import java.util.List;

public class UserUniversalServiceBean implements UserUniversalService {
    private final MenuStore store = MenuStore.DATA;

    @Override
    public List<UserUniversal> findAllUserUniversal() {
        return MenuStore.detach(new ArrayList<>(store.universalUsers.values()));
    }

    @Override
    public UserUniversal findUserUniversalByUser(String user) {
        UserUniversal universal = store.universalUsers.get(user);
        return universal == null ? null : MenuStore.detach(universal);
    }

    @Override
    public List<Company> findAllCompany() {
        // Unlike a remote call to the bean, which hands over serialized copies as detach does
        // above, these are the stored Company objects, so a caller's changes reach the shared
        // store.
        return new ArrayList<>(store.companies.values());
    }

    @Override
    public String findCompanyIdByUser(String user) {
        UserUniversal universal = store.universalUsers.get(user);
        return universal == null ? null : universal.getUserUniversalId().getCodCompany();
    }

    @Override
    public String findCompanyNameByUser(String user) {
        return findCompanyNameByCompany(findCompanyIdByUser(user));
    }

    @Override
    public String findCompanyFederalIdByCodEmpresa(String company) {
        Company found = store.companies.get(company);
        return found == null ? null : found.getFederalId();
    }

    /** Moves the user to a company that exists and that the user may enter. */
    @Override
    public void changeUserCompanyId(String user, String companyId) {
        if (!hasCompany(companyId) || !hasSegurEmpresUsuar(user, companyId)) {
            throw new IllegalArgumentException("User " + user + " can't enter company " + companyId);
        }
        UserUniversal universal = store.universalUsers.get(user);
        universal.getUserUniversalId().setCodCompany(companyId);
        universal.setCompany(store.companies.get(companyId));
    }

    @Override
    public String findCompanyNameByCompany(String companyId) {
        Company found = companyId == null ? null : store.companies.get(companyId);
        return found == null ? null : found.getNomEmpresa();
    }

    @Override
    public boolean hasCompany(String companyId) {
        return store.companies.containsKey(companyId);
    }

    @Override
    public boolean hasSegurEmpresUsuar(String user, String companyId) {
        return store.userCompanies.getOrDefault(user, List.of()).contains(companyId);
    }
}
