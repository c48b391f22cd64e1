package com.rentavik.lib.network.beans;

/**
 * The device's user agent, sent with a track request.
 */
public class UserAgentInfo {
}
