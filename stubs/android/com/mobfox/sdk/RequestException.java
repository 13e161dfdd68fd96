/*
 * Stand-in for the MobFox library: a failed ad request.
 */
package com.mobfox.sdk;

public class RequestException extends Exception {
}
