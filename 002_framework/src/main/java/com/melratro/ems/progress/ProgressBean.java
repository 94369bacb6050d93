package com.melratro.ems.progress;

/**
 * Bean whose fields are sent to the ERP as one row of a temp-table.
 */
public interface ProgressBean {

}
