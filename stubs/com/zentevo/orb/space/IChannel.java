/*
 * Stand-in for the platform's channel; the platform is not part of this project.
 */
package com.zentevo.orb.space;

import com.zentevo.data.IData;

public interface IChannel {

  ISubscriber subscribe(String[] names, int mode, AbstractListener listener);

  void unSubscribe(ISubscriber subscriber);

  boolean publish(IData data, String name);

}
