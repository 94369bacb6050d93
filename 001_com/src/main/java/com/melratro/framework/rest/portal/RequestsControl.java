package com.melratro.framework.rest.portal;

import com.totvs.license.exception.LicenseServerException;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.log4j.Logger;

public class RequestsControl {

    private static GenericObjectPool<Object> pool;

    private static transient Logger log = Logger.getLogger(RequestsControl.class);

    /**
     * Static synchronized, so this and createPool lock on the class and see the same pool.
     */
    public synchronized static GenericObjectPool<Object> getPool(){

        return pool;
    }

    public synchronized static GenericObjectPool<Object> createPool() throws LicenseServerException{

        return pool;
    }

}
