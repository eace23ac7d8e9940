/*
 * Stand-in for the platform's channel: an in-memory channel of one process; the platform is not
 * part of this project.
 */
package com.zentevo.orb.space;

import com.zentevo.data.IData;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Hands each published value to the listeners subscribed to its name.
 */
public class Channel implements IChannel {

  private final Vector subscribers = new Vector();

  private static class Subscriber implements ISubscriber {
    List names;
    AbstractListener listener;
  }

  public ISubscriber subscribe(String[] names, int mode, AbstractListener listener) {
    Subscriber s = new Subscriber();
    s.names = Arrays.asList(names);
    s.listener = listener;
    subscribers.addElement(s);
    return s;
  }

  public void unSubscribe(ISubscriber subscriber) {
    subscribers.removeElement(subscriber);
  }

  public boolean publish(IData data, String name) {
    Object[] all = subscribers.toArray();
    for (int i = 0; i < all.length; i++) {
      Subscriber s = (Subscriber) all[i];
      if (s.names.contains(name))
        s.listener.notify(data, name);
    }
    return true;
  }

}
