/* Part of the AppServer stand-in: a compiled program (.r file) of the folder named by the setting appserver.rcode.dir.
 * Only the parameter names of its procedure records are read ("\0PROC name,..." or "\0PROCEDURE name,...", one
 * parameter "mode name type ..." per comma); no code in it is run. */
package standin.appserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import standin.Settings;


public class Rcode {
    private final String name;
    private final byte[] bytes;

    private Rcode(String name, byte[] bytes) {
        this.name = name;
        this.bytes = bytes;
    }

    public static File file(String name) {
        return new File(Settings.file("appserver.rcode.dir"), name + ".r");
    }

    /** The compiled program of that name, or null when the folder has none. */
    public static Rcode find(String name) {
        File file = file(name);
        if (name.contains("..") || !file.isFile()) {
            return null;
        }
        try {
            return new Rcode(name, Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String hash() {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parameter names of the procedure in order, or null when the program has no such procedure. */
    public List<String> parameterNames(String procedure) {
        for (String record : new String(bytes, StandardCharsets.ISO_8859_1).split("\u0000")) {
            String[] parts = record.split(",");
            String[] head = parts[0].split(" ");
            if (head.length > 1 && head[0].startsWith("PROC") && head[1].equalsIgnoreCase(procedure)) {
                List<String> names = new ArrayList<>();
                for (int i = 2; i < parts.length; i++) {
                    names.add(parts[i].split(" ")[1]);
                }
                return names;
            }
        }
        return null;
    }
}
