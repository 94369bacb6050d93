/* Stand-in for the identity-mapping service client (a service that can't be had here): it maps an external id of a
 * type to an ERP resource from the table in the file named by the setting identity.mapping.file (lines type.extId=code). */
package com.totvs.fluig.history.service;

import com.totvs.fluig.history.model.IdentifExtRecur;
import com.totvs.fluig.history.model.IdentifExtRecurId;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import standin.Settings;

public class IdentifExtRecurServiceDelegate {

    /** The mapping of the external id, or null when the table has none. */
    public IdentifExtRecur getIdentifExtRecurByExtIdAndType(String extId, int type) {
        Properties table = new Properties();
        try (InputStream in = new FileInputStream(Settings.file("identity.mapping.file"))) {
            table.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Identity mapping can't be read", e);
        }
        String code = table.getProperty(type + "." + extId);
        return code == null ? null : new IdentifExtRecur(new IdentifExtRecurId(code.trim()));
    }
}
