/*
 * Checks that publish sends plain cells on the channel under calculation.<instance>.<name> and
 * hands cells with fully qualified names to the handler registered for their device. Counts of
 * writes and write errors are kept in the Computation's statistics.
 */
package com.zentevo.services.computation;

import static org.junit.Assert.assertEquals;

import com.zentevo.framework.TFProcess;
import com.zentevo.framework.server.ServerProcess;
import com.zentevo.orb.space.IChannel;

import java.util.Vector;

import org.junit.Test;

/**
 * Publishing: plain cells on the channel, fully qualified cells to their device handler.
 */
public class PublishTest {

  @Test
  public void publishesOnChannelAndWritesToDevices() throws Exception {
    // p = 3 goes to the channel. plc.dev1.out = 3 + 1.5 = 4.5 reaches the plc.dev1 handler as
    // variable out. plc.nodev has no handler, so it is counted as a write error.
    SpreadSheet sheet = SpreadSheetBuildTest.sheet(new String[][] {
      {"p", "3"}, {"plc.dev1.out", "p + 1.5"}, {"plc.nodev.out", "p + 2"}});
    sheet.setInstance("calc9");
    Computation computation = new Computation();
    sheet.setComputation(computation);
    IChannel channel = ServerProcess.getServerProcess().getChannel();
    Vector out = new Vector();
    channel.subscribe(new String[] {"calculation.calc9.p"}, 0,
        (value, name) -> out.addElement(name + "=" + value));
    TFProcess.getProcess().getFinder().register("plc.dev1",
        (variable, value) -> out.addElement(variable + ":" + value));
    sheet.compute();
    sheet.publish(channel);
    // The second publish adds nothing to the output or to the counts, so the first one emptied the
    // queue.
    sheet.publish(channel);
    assertEquals("[calculation.calc9.p=3.0, out:4.5]", out.toString());
    assertEquals("1", computation.getStatistic("Messages written"));
    assertEquals("1", computation.getStatistic("Write error"));
  }
}
