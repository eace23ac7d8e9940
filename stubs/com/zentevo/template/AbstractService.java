/*
 * Stand-in for the platform's service template; the platform is not part of this project. The
 * host hands a service its configuration and its data, then calls init, start and stop.
 */
package com.zentevo.template;

import com.zentevo.data.IData;
import com.zentevo.framework.TechnicalException;
import com.zentevo.operatingmode.OperatingModeException;

import java.io.Serializable;
import java.util.Hashtable;

public abstract class AbstractService implements Runnable, Serializable {

  protected Config config = new Config();

  protected transient volatile boolean stopThread;

  private final Hashtable data = new Hashtable();

  private final Hashtable statistics = new Hashtable();

  public void init() throws OperatingModeException, TechnicalException {
  }

  /** Runs run() in a thread of its own */
  public void start() throws OperatingModeException, TechnicalException {
    stopThread = false;
    new Thread(this).start();
  }

  public void stop() throws OperatingModeException, TechnicalException {
    stopThread = true;
  }

  public Config getConfig() {
    return config;
  }

  public void setData(String name, IData value) {
    data.put(name, value);
  }

  public IData getData(String name) {
    return (IData) data.get(name);
  }

  public void addStatistic(int index, String name, String value) {
    statistics.put(name, value);
  }

  public String getStatistic(String name) {
    return (String) statistics.get(name);
  }

  /**
   * Configuration of a service, filled by the host.
   */
  public static class Config extends Hashtable {

    /** The value of key as an int, 0 when unset */
    public int getInt(String key) {
      Object v = get(key);
      return v == null ? 0 : Integer.parseInt(v.toString());
    }

    public Object getObject(String key) {
      return get(key);
    }
  }

}
