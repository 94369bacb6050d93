/*
 * Person value object with id, name and city, plus a package-level property lookup that
 * PersonDelegate uses for filtering and sorting.
 */
package com.melratro.framework.html.resource.example;

import com.melratro.framework.html.generic.model.GenericModelVO;

/** The example's value object. */
public class PersonVO extends GenericModelVO {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String city;

    public PersonVO() {
    }

    public PersonVO(String name, String city) {
        this.name = name;
        this.city = city;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    String property(String property) {
        // id yields its decimal text and city yields the city. Any other name, even an empty or
        // unknown one, returns name.
        return "id".equals(property) ? String.valueOf(id) : "city".equals(property) ? city : name;
    }
}
