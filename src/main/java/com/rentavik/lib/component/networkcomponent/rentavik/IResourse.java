/*
 * Contract for looking up an arbitrary object resource by a string tag.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

public interface IResourse {
	Object getResource(final String tag);
}
