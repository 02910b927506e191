/*
 * Static logging calls with empty bodies, so every message passed in is dropped.
 */
package com.pelbeno.mathrival.util;

public class Logger {

    public static void log(String message) {}

    public static void logMessage(String tag, String message) {}
}
