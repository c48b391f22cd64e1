/*
 * Declares the callbacks an adaptor reports to: a load, a failed load with a message, and a click.
 */
package com.rentavik.lib.component;

/**
 * Hears what became of an adaptor's ad, by the network's name and whether it was a precache.
 */
public interface IRentavikAdaptorListener {
    void didLoad(String adNetwork, boolean isPrecache);

    void failedToLoad(String adNetwork, boolean isPrecache, String message);

    void adWasClicked(String adNetwork, boolean isPrecache);
}
