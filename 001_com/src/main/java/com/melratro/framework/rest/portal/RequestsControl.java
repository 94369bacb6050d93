/*
 * Holds one process-wide licence pool whose size comes from the licence server's count. createPool
 * replaces any earlier pool, and getPool returns null until createPool has succeeded.
 */
package com.melratro.framework.rest.portal;

import com.totvs.license.exception.LicenseServerException;
import com.totvs.license.totvsi.LicenseTOTVSIUtils;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.log4j.Logger;

public class RequestsControl {

    private static GenericObjectPool<Object> pool;

    private static transient Logger log = Logger.getLogger(RequestsControl.class);

    public synchronized static GenericObjectPool<Object> getPool(){

        return pool;
    }

    public synchronized static GenericObjectPool<Object> createPool() throws LicenseServerException{
        int licenses = LicenseTOTVSIUtils.getLicenseCount();
        pool = new GenericObjectPool<Object>(new PortalLicenseFactory());
        // pool2 treats a negative cap as unlimited, and a count of zero lets no token be borrowed.
        pool.setMaxTotal(licenses);
        pool.setBlockWhenExhausted(false);
        log.info("Pool de licencas do portal criado com " + licenses + " licencas.");
        return pool;
    }

}
