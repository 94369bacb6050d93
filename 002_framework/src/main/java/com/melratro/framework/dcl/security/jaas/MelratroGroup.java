/*
 * Named principal that holds a set of member principals. Members keep their insertion order, and
 * adding a duplicate is ignored and returns false.
 */
package com.melratro.framework.dcl.security.jaas;

import java.io.Serializable;
import java.security.Principal;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Grupo de principals (papeis ou CallerPrincipal) colocado no Subject pelo login module.
 */
public class MelratroGroup implements Principal, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final Set<Principal> members = new LinkedHashSet<Principal>();

    public MelratroGroup(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean addMember(Principal member) {
        return members.add(member);
    }

    public boolean isMember(Principal member) {
        return members.contains(member);
    }

    /**
     * Returns the live set, so changes made through it alter the group's membership directly.
     */
    public Set<Principal> members() {
        return members;
    }
}
