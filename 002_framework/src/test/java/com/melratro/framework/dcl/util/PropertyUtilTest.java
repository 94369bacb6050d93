/*
 * Tests the PropertyUtil singleton against the test configuration: lookups, placeholder
 * resolution, defaults and prefix searches. It also checks that the properties file is reloaded
 * after being appended to on disk.
 */
package com.melratro.framework.dcl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

public class PropertyUtilTest {

    private final PropertyUtil util = PropertyUtil.getInstance();

    @Test
    public void loadsResolvesPlaceholdersAndAnswersDefaultsAndPrefixes() {
        assertEquals("localhost", util.getProperty("progress.server.name"));
        // A missing key falls back to the default, which comes back trimmed: " x " becomes "x".
        assertEquals("x", util.getProperty("no.such.key", " x "));
        // A key that is present wins over the default passed with it.
        assertEquals("2", util.getProperty("progress.server.mode", "1"));
        assertTrue(util.getProperties("progress.server.name").contains("localhost"));
        assertEquals("localhost", new PropertyUtilService().getAllProperties().get("host"));
        assertFalse(util.isAllParamValues(new HashMap<>(Collections.singletonMap("key", null))));
    }

    @Test
    public void reloadsAChangedFileOutsideProductionMode() throws Exception {
        File file = new File(util.getFrwkConfDir(), PropertyUtil.MELRATRO_PROPERTIES_FILE_NAME);
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write("\njob.java.naming.security.principal=${progress.username}\nundefined.ref=${no.such.key}\n");
        }
        // Moving the modification time 5 seconds ahead makes the file read as newer than when it
        // was loaded.
        file.setLastModified(System.currentTimeMillis() + 5000);
        long end = System.currentTimeMillis() + 15000;
        // Polls every 200 ms, for at most 15 seconds, until the appended key becomes visible.
        while (util.getProperty("job.java.naming.security.principal") == null && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals("super", util.getProperty("job.java.naming.security.principal"));
        assertEquals("super", util.getInitialContextUser());
        // A placeholder that names an undefined key stays as literal text.
        assertEquals("${no.such.key}", util.getProperty("undefined.ref"));
    }
}
