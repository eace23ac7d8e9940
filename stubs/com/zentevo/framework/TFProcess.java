/*
 * Stand-in for the platform's process and its finder of device handlers; the platform is not part
 * of this project.
 */
package com.zentevo.framework;

import java.util.Hashtable;

public class TFProcess {

  private static final TFProcess process = new TFProcess();

  private final Finder finder = new Finder();

  public static TFProcess getProcess() {
    return process;
  }

  public Finder getFinder() {
    return finder;
  }

  /**
   * Device handlers by the name of their device topic.
   */
  public static class Finder {

    private final Hashtable handlers = new Hashtable();

    public void register(String name, IHandler handler) {
      handlers.put(name, handler);
    }

    /** The handler registered under name, or null */
    public IHandler getObject(String name) {
      return (IHandler) handlers.get(name);
    }
  }

}
