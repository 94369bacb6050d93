/* Stand-in for the identity-mapping service client (a service that can't be had here): it maps an external id of a
 * type to an ERP resource from the table in the file named by the setting identity.mapping.file (lines type.extId=code). */
package com.totvs.fluig.history.model;

public class IdentifExtRecur {
    private final IdentifExtRecurId id;

    public IdentifExtRecur(IdentifExtRecurId id) {
        this.id = id;
    }

    public IdentifExtRecurId getId() {
        return id;
    }
}
