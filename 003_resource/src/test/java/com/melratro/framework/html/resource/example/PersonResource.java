/*
 * Mounts the generic CRUD operations at /persons. getService hands back one static delegate, so
 * every resource instance shares the same stored persons.
 */
package com.melratro.framework.html.resource.example;

import com.melratro.framework.html.generic.ejb.GenericCRUDOperationsDelegate;
import com.melratro.framework.html.resource.GenericCRUDOperationsResource;

import javax.ws.rs.Path;

/** The example's resource: the generic CRUD operations over the persons. */
@Path("/persons")
public class PersonResource extends GenericCRUDOperationsResource<PersonVO> {

    private static final long serialVersionUID = 1L;

    static final PersonDelegate DELEGATE = new PersonDelegate();

    @Override
    public GenericCRUDOperationsDelegate<PersonVO> getService() {
        return DELEGATE;
    }
}
