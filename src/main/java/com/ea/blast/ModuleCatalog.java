/*
 * Holds constant ints only; the private constructor keeps the class from being instantiated.
 */
package com.ea.blast;

/**
 * Ids of the input modules, as native code knows them. Every event a module sends carries its id.
 */
final class ModuleCatalog
{
	/**
	 * Zero marks no module.
	 */
	static final int kModuleTypeIdInvalid = 0;
	static final int kModuleTypeIdPhysicalKeyboard = 1;
	static final int kModuleTypeIdTouchScreen = 2;
	static final int kModuleTypeIdTouchPad = 3;

	private ModuleCatalog() {}
}
