/*
 * Checks that data published on the channel is held by the subscribed datum until sample moves it
 * into the cells. It also checks that an unchanged value marks no cell to update, and that nothing
 * is received after stop.
 */
package com.zentevo.services.computation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zentevo.framework.server.ServerProcess;
import com.zentevo.orb.space.IChannel;

import org.junit.Test;

/**
 * Data taken in from the channel reaches the cells at the next sample.
 */
public class SubscribedDataTest {

  @Test
  public void notifiedValueReachesCellsAtNextSample() throws Exception {
    SpreadSheet sheet = SpreadSheetBuildTest.sheet(new String[][] {
      {"a", "plc.x.v + 1"}, {"b", "a * 2"}});
    Computation computation = new Computation();
    sheet.setComputation(computation);
    IChannel channel = ServerProcess.getServerProcess().getChannel();
    sheet.start(channel);
    // Before any input, a = 0 + 1 = 1 and b = 2. Computing again after the publish but without a
    // sample still gives 2. After the sample, a = 6 and b = 12.
    sheet.compute();
    channel.publish(ComputationServiceTest.number(5), "plc.x.v");
    sheet.compute();
    assertEquals(2.0, sheet.getValue("b").getDouble(), 0);
    sheet.sample();
    sheet.compute();
    assertEquals(12.0, sheet.getValue("b").getDouble(), 0);
    assertEquals("1", computation.getStatistic("Messages received"));

    // Publishing the same 5 again is counted as received, but the sample marks no cell to update.
    // The publish after stop is not counted.
    channel.publish(ComputationServiceTest.number(5), "plc.x.v");
    sheet.sample();
    assertFalse(sheet.getCell("a").toUpdate);
    assertFalse(sheet.getCell("b").toUpdate);
    sheet.stop(channel);
    channel.publish(ComputationServiceTest.number(6), "plc.x.v");
    assertEquals("2", computation.getStatistic("Messages received"));
  }
}
