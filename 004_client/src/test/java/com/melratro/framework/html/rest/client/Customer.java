/*
 * Annotated record class read by the facade generator and by temp-table parameters. The class
 * annotation names the procedure file, number becomes the column cust-num, and note is ignored.
 * The empty-bodied methods declare procedures through their parameters and return annotations.
 */
package com.melratro.framework.html.rest.client;

/** A temp-table record class for the client tests and the example. */
@ProgressFile(name = "crm/customer.p")
public class Customer {
    private String name;
    @ProgressName(name = "cust-num")
    private Integer number;
    @ProgressIgnore
    private String note;

    public Customer() {
    }

    public Customer(String name, Integer number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    @ProgressReturn(returnType = Customer.class)
    public void findByName(String name, Integer limit) {
    }

    @ProgressReturn(returnType = Integer.class)
    public void renumber(Customer[] customers) {
    }

    /**
     * Ignored by the facade; the tests use it to check the rows read back.
     */
    @ProgressIgnore
    public String describe() {
        return name + " " + number;
    }
}
