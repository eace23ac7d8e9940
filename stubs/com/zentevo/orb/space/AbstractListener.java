/*
 * Stand-in for the platform's channel listener; the platform is not part of this project.
 */
package com.zentevo.orb.space;

public interface AbstractListener {

  /** A value published on the channel under name */
  void notify(Object value, String name);

}
