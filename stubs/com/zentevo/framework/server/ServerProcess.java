/*
 * Stand-in for the platform's server process; the platform is not part of this project.
 */
package com.zentevo.framework.server;

import com.zentevo.orb.space.Channel;
import com.zentevo.orb.space.IChannel;

public class ServerProcess {

  private static final ServerProcess serverProcess = new ServerProcess();

  private final IChannel channel = new Channel();

  public static ServerProcess getServerProcess() {
    return serverProcess;
  }

  public IChannel getChannel() {
    return channel;
  }

}
