/*
 * Reads string settings from the project resource bundle, which is loaded once when the class
 * initialises.
 */
package com.rentavik.lib.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The library's settings, from project.properties beside this class. A missing key reads as
 * "!key!".
 */
public final class ProjectProperties {

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.rentavik.lib.util.project");

    private ProjectProperties() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // For example, getString("host") with no such key returns "!host!" rather than
            // throwing.
            return '!' + key + '!';
        }
    }
}
