/* Part of the stand-ins: the project's settings file, melratro_framework.properties in the folder named by
 * -Dmelratro.framework.properties.dir, as the stand-ins read it (plain values, no placeholders). */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Settings {

    private Settings() {
    }

    public static String value(String key, String defaultValue) {
        Properties properties = new Properties();
        File file = new File(System.getProperty("melratro.framework.properties.dir"), "melratro_framework.properties");
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            return defaultValue;
        }
        return properties.getProperty(key, defaultValue).trim();
    }

    /** A file named by a setting, relative to the settings folder. */
    public static File file(String key) {
        File file = new File(value(key, ""));
        return file.isAbsolute() ? file : new File(System.getProperty("melratro.framework.properties.dir"), file.getPath());
    }
}
