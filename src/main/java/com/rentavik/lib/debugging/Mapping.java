package com.rentavik.lib.debugging;

/**
 * Debugging data parsed from view or request parameters (IDebugBridge.getMapping).
 */
public class Mapping {
}
