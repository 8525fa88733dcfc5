/*
 * Static factory for ILogger instances. Each call constructs a new IMLoggerImpl from a name or
 * class, plus an optional Plugin, loggability string or debug flag. Repeated calls with the same
 * name therefore return distinct objects.
 */
package com.ibm.cic.agent.core.api;

import com.ibm.cic.agent.internal.core.IMLoggerImpl;

import org.eclipse.core.runtime.Plugin;

public class IMLogger {

 public static ILogger getLogger(String name) {
    return new IMLoggerImpl(name);
  }

  public static ILogger getLogger(@SuppressWarnings("rawtypes") Class clazz) {
    return new IMLoggerImpl(clazz);
  }

  public static ILogger getGlobalLogger() {
    return new IMLoggerImpl();
  }

  public static ILogger getLogger(@SuppressWarnings("rawtypes") Class clazz, Plugin plugin) {
    return new IMLoggerImpl(clazz, plugin);
  }
  
  public static ILogger getLogger(String name, Plugin plugin) {
    return new IMLoggerImpl(name, plugin);
  }
  
  public static ILogger getLogger(@SuppressWarnings("rawtypes") Class clazz, String isLoggable) {
    return new IMLoggerImpl(clazz, isLoggable);
  }
  
  /**
   * Passes true to the name-only constructor, unlike getLogger(String).
   */
  public static ILogger getLoggerUsingDebug(String name) {
    return new IMLoggerImpl(name, true);
  }
  
  /**
   * Calls the same constructor as getLogger(String, Plugin), with no debug flag.
   */
  public static ILogger getLoggerUsingDebug(String name, Plugin plugin) {
    return new IMLoggerImpl(name, plugin);
  }
}
