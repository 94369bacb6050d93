/* Part of the AppServer stand-in: the sign-on program that Authentication runs. It checks a user and password against
 * the users file named by the setting appserver.users.file (lines user=password,company) and answers the company. */
package standin.appserver;

import com.progress.open4gl.Open4GLException;
import com.progress.open4gl.RunTime4GLErrorException;
import com.progress.open4gl.dynamicapi.ParameterSet;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import standin.Settings;

public class LoginProgram extends Program {

    /** Parameters: user, password, instance, external user (INPUT); company (OUTPUT). */
    @Override
    public void main(ParameterSet parameters) throws Open4GLException {
        Properties users = new Properties();
        try (InputStream in = new FileInputStream(Settings.file("appserver.users.file"))) {
            users.load(in);
        } catch (IOException e) {
            throw new Open4GLException("Users file can't be read: " + e.getMessage());
        }
        String entry = users.getProperty(String.valueOf(parameters.getValue(1)));
        String[] passwordAndCompany = entry == null ? new String[0] : entry.split(",", 2);
        if (passwordAndCompany.length < 2 || !passwordAndCompany[0].equals(parameters.getValue(2))) {
            throw new RunTime4GLErrorException("Invalid user or password");
        }
        parameters.setOutput(5, passwordAndCompany[1].trim());
    }
}
