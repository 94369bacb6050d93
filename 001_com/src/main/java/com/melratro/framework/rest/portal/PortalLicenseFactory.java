/*
 * Supplies the plain Object tokens that a commons-pool pool lends out, one for each portal licence
 * in use; the pool's size cap, not this factory, limits how many tokens exist, and each lifecycle
 * hook keeps the base class's behaviour.
 */
package com.melratro.framework.rest.portal;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.log4j.Logger;

public class PortalLicenseFactory extends BasePooledObjectFactory<Object> {
	
	private static transient Logger log = Logger.getLogger(PortalLicenseFactory.class);
	
	@Override
	public void activateObject(PooledObject<Object> p) throws Exception {
		super.activateObject(p);
	}
	
	@Override
	public void passivateObject(PooledObject<Object> p) throws Exception {
		super.passivateObject(p);
	}
	
	@Override
	public synchronized boolean validateObject(PooledObject<Object> p) {
		return super.validateObject(p);
	}
	
	@Override
	public Object create() throws Exception {
		return new Object();
	}
	
	@Override
	public PooledObject<Object> wrap(Object obj) {
		return new DefaultPooledObject<Object>(obj);
	}
	
}
