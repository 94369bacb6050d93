/*
 * Carries one resolved service between the lookup, definition generation and cache steps;
 * getServiceKey combines name and hash, so a new hash produces a new cache key.
 */
package com.melratro.framework.rest.loaddef;

public class Service {
	
	public String serviceParams;
	public String serviceType;
	public String serviceName;
	public String serviceHash;
	public String serviceRCode;
	public String serviceKey;
	
	public String getServiceParams() {
		return serviceParams;
	}
	public void setServiceParams(String serviceParams) {
		this.serviceParams = serviceParams;
	}
		
	public String getServiceType() {
		return serviceType;
	}
	
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	
	public String getServiceName() {
		return serviceName;
	}
	
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	
	public String getServiceHash() {
		return this.serviceHash;
	}
	
	public void setServiceHash(String serviceHash) {
		this.serviceHash = serviceHash;
	}
	
	public String getServiceRCode() {
		return serviceRCode;
	}
	
	public void setServiceRCode(String serviceRCode) {
		this.serviceRCode = serviceRCode;
	}
	
	/**
	 * Built on each call from the current fields, e.g. name "cust" and hash "ab12" give
	 * "cust|ab12"; a null part appears as "null".
	 */
	public String getServiceKey(){
		return serviceName + "|" + serviceHash; 
	}
}
