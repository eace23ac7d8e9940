/*
 * Runs a Computation end to end as its host would. service() configures it from a saved sheet and
 * an instance name and calls init. The test subscribes to the published cell, registers a device
 * handler, starts the service, publishes one input and checks both streams in arrival order.
 * waitFor polls because results arrive from the service's own timing, not from the calling thread.
 */
package com.zentevo.services.computation;

import static org.junit.Assert.assertEquals;

import com.zentevo.data.Data;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.server.ServerProcess;
import com.zentevo.orb.space.IChannel;
import com.zentevo.orb.space.ISubscriber;
import com.zentevo.services.computation.example.ComputationExample;

import java.util.Vector;

import org.junit.Test;

/**
 * The service as its host runs it: a saved sheet, data in from the channel, results out.
 */
public class ComputationServiceTest {

  static Data number(double d) {
    Data data = new Data();
    data.setDouble(d);
    data.setQuality(1);
    return data;
  }

  /**
   * The instance name becomes the middle part of the published topics, as calc7 in
   * calculation.calc7.f below.
   */
  static Computation service(SpreadSheet sheet, String instance) throws Exception {
    Computation computation = new Computation();
    computation.getConfig().put("RATE", "20");
    computation.getConfig().put("binary", ComputationExample.save(sheet));
    Data name = new Data();
    name.setString(instance);
    computation.setData("NAME", name);
    computation.init();
    return computation;
  }

  /**
   * Polls every 20 ms at most 250 times, about 5 s in all, then returns without failing, so a
   * short list is reported by the assertions that follow.
   */
  static void waitFor(Vector v, int size) throws InterruptedException {
    for (int i = 0; i < 250 && v.size() < size; i++)
      Thread.sleep(20);
  }

  @Test
  public void takesInComputesPublishesAndWrites() throws Exception {
    Computation computation = service(SpreadSheetBuildTest.sheet(new String[][] {
      {"f", "plc.oven.temp * 2"}, {"plc.oven.valve", "f + 1"}}), "calc7");
    IChannel channel = ServerProcess.getServerProcess().getChannel();
    Vector out = new Vector();
    ISubscriber subscriber = channel.subscribe(new String[] {"calculation.calc7.f"}, 0,
        (value, name) -> out.addElement(name + "=" + value));
    TFProcess.getProcess().getFinder().register("plc.oven",
        (variable, value) -> out.addElement(variable + ":" + value));
    computation.start();
    // Before any input, the first compute already yields two events: f published as 0.0 and valve
    // written as 1.0.
    waitFor(out, 2);
    channel.publish(number(21), "plc.oven.temp");
    waitFor(out, 4);
    computation.stop();
    channel.unSubscribe(subscriber);
    // With temp 21, f = 21 * 2 = 42, published on the channel, and plc.oven.valve = 42 + 1 = 43,
    // handed to the plc.oven handler under the variable name valve.
    assertEquals("[calculation.calc7.f=0.0, valve:1.0, calculation.calc7.f=42.0, valve:43.0]",
        out.toString());
    assertEquals("42.0", computation.getStringValue("f"));
    // Unknown names give an empty string and null rather than an exception.
    assertEquals("", computation.getStringValue("nope"));
    assertEquals(null, computation.getDataValue("nope"));
  }
}
