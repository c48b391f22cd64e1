/*
 * Factory contract: it is set up from a raw parameter map, which may be rejected with
 * IllegalArgumentException, builds IRentavikAdaptor instances from further maps, and is released
 * by destroy.
 */
package com.rentavik.lib.component.networkcomponent;

import com.rentavik.lib.component.IRentavikAdaptor;

import java.util.Map;

public interface IAdaptorFactory {
	void initialize(@SuppressWarnings("rawtypes") final Map params) throws IllegalArgumentException;
	
	IRentavikAdaptor createAdaptor(@SuppressWarnings("rawtypes") final Map params);
	
	void destroy();
}
