package com.zentevo.services.computation;

import com.zentevo.data.IData;
import com.zentevo.framework.TechnicalException;
import com.zentevo.framework.server.ServerProcess;
import com.zentevo.operatingmode.OperatingModeException;
import com.zentevo.orb.space.IChannel;
import com.zentevo.template.AbstractService;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Category;

/**
 * Computation Service
 */
public class Computation extends AbstractService {

    /**
     * Channel used to create and manage objects
     */
    private IChannel channel;

    /**
     * Class Id
     */
    private static final long serialVersionUID = 8460750423186385331L;

    /**
     * A category instance for logging
     */
    private final Category logger = Category.getInstance(Computation.class.getName());

    /**
     * Spread sheet managed by Computation
     */
    private ISpreadSheetRuntime sp;

    /**
     * Period in milliseconds between two spread sheet computations
     */
    private int rate;

    /**
     * Name of statistic messages received
     */
    public static final String STATISTIC_RECEIVED_MESSAGES_NAME = "Messages received";

    /**
     * Number of statistic messages received
     */
    public static final int STATISTIC_RECEIVED_MESSAGES_NB = 3;

    /**
     * Name of statistics messages sent
     */
    public static final String STATISTIC_SENDED_MESSAGES_NAME = "Messages sended";

    /**
     * Number of statistics messages sent
     */
    public static final int STATISTIC_SENDED_MESSAGES_NB = 4;

    /**
     * Name of statistics messages written
     */
    public static final String STATISTIC_WRITING_MESSAGES_NAME = "Messages written";

    /**
     * Name of statistics writing error
     */
    public static final String STATISTIC_WRITING_MESSAGES_ERR = "Write error";

    /**
     * Number of statistics messages written
     */
    public static final int STATISTIC_WRITED_MESSAGES_NB = 5;

    /**
     * Init the service
     * @throws OperatingModeException
     * @throws TechnicalException
     */
    public void init() throws OperatingModeException, TechnicalException {
        super.init();
        channel = ServerProcess.getServerProcess().getChannel();

        //Set rate for monitor spreadsheet
        try {
            // A RATE of 0 falls back to a one-second cycle.
            rate = config.getInt("RATE");
            if (rate == 0)
                rate = 1000;
            
            logger.info("spreadsheet rate: " + rate);
            
            byte[] ba = (byte[]) config.getObject("binary");

            // Without a serialized spreadsheet, sp stays null and start() returns without starting
            // the service.
            if (ba == null)
                return;
            ByteArrayInputStream bais = new ByteArrayInputStream(ba);
            ZipInputStream zis = new ZipInputStream(bais);

            // Go through zip entries
            ZipEntry ze = zis.getNextEntry();

            // Only the first zip entry is read, and it must be named SpreadSheet. An empty archive
            // makes getNextEntry return null, which fails here and is caught below.
            if (!ze.getName().equals("SpreadSheet"))
                throw new SpreadsheetException("SpreadSheet entry not found in serialied spread sheet");

            // Create the serialized spread sheet
            BufferedInputStream bis = new BufferedInputStream(zis);
            ObjectInputStream ois = new ObjectInputStream(bis);

            sp = (ISpreadSheetRuntime) ois.readObject();
            sp.setComputation(this);

            ((ISpreadSheetConfig) sp).setInstance(getData("NAME").getString());

            logger.info(((SpreadSheet) sp).toString(true));
            
            try {
                // Closing ois also closes the buffered, zip and byte streams beneath it.
                ois.close();
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("Computation init() error: " + e);
            }
            // Statistics are registered only when a spreadsheet was loaded; any failure above
            // skips them.
            addStatistic(STATISTIC_RECEIVED_MESSAGES_NB, STATISTIC_RECEIVED_MESSAGES_NAME, "0");
            addStatistic(STATISTIC_SENDED_MESSAGES_NB, STATISTIC_SENDED_MESSAGES_NAME, "0");

        } catch (Exception e) {
            // Errors are logged, not rethrown, so init always completes and sp may stay null.
            logger.error(" Error on init():" + e);
        }
        logger.debug("Ending Computation.init()");
    }

    /**
     * Start the service
     * @throws OperatingModeException
     * @throws TechnicalException
     */
    public void start() throws OperatingModeException, TechnicalException {
        // Without a spreadsheet, super.start() is never called.
        if (sp == null)
            return;

        try {
            sp.start(channel);
        } catch (RuntimeException e) {
            logger.error("Error in start()", e);
            // The exception is rethrown so that super.start() is not reached when the spreadsheet
            // fails to start.
            throw e;
        }

        super.start();
        logger.debug(" Computation.start()");
    }

    /**
     * Stop the service
     * @throws OperatingModeException
     * @throws TechnicalException
     */
    public void stop() throws OperatingModeException, TechnicalException {
        super.stop();
        if (sp != null)
            sp.stop(channel);
        logger.debug(" Computation.stop()");
    }

    /**
     * Get data value
     * @param cell Cell name
     * @return IData value of the cell
     */
    public IData getDataValue(String cell) {
        // TODO Exceptions + get les value settees ?
        try {
            // A SpreadsheetException yields null without logging; any other error is logged and
            // also yields null.
            return sp.getValue(cell);
        } catch (SpreadsheetException e) {
            return null;
        } catch (Exception e) {
            logger.error("Error getting data value", e);
            return null;
        }
    }

    /**
     * Get value
     * @param cell Cell name
     * @return String value of the cell
     */
    public String getStringValue(String cell) {
        // TODO Exceptions + get les value settees ?
        try {
            if (sp.getValue(cell) == null)
                return "";
            return sp.getValue(cell).getString();
        } catch (SpreadsheetException e) {
            return "";
        } catch (Exception e) {
            logger.error("Error getting value", e);
            return "";
        }
    }

    /**
     * Get named values from the sp
     * @return String[] array of named cells
     */
    public String[] getNamedValues() {
        return (String[]) sp.getCellNames().toArray(new String[0]);
    }

    /**
     * run Computation
     */
    public void run() {
        try {
            while (true) {
                try {
                    // An interrupt only cuts the pause short. The loop ends through stopThread,
                    // not through interruption.
                    Thread.sleep(rate);
                } catch (InterruptedException e) {
                }
                //Read data from Orb
                sp.sample();
                //Launch function compute
                try {
                    // Publishing happens only after a computation that threw nothing, and it uses
                    // a channel fetched anew each cycle.
                    sp.compute();
                    sp.publish(ServerProcess.getServerProcess().getChannel());
                } 
                catch (RuntimeException e) {
                    // Runtime and spreadsheet errors skip this cycle's publish, and the loop goes
                    // on.
                    logger.error("Runtime Exception ::" + e);
                }
                catch (SpreadsheetException e) {
                    logger.error(e.getMessage(), e);
                }
                catch (Throwable e) {
                    // Any other Throwable restarts the service: stop first, then start in the
                    // finally block.
                    logger.error("Fatal:Runtime: " + e);
                    logger.error("DEBUG: Stop/Start Service");
                    try {
                        stop();
                        // The restarted service runs its own thread, so this one ends
                        break;
                    } catch (Exception e2) {
                        logger.error(" Could not stop service: " + e2);
                    } finally {
                        try {
                            // This runs even after the break above. When stop() fails, the start
                            // still happens and this thread keeps looping.
                            start();
                        } catch (Exception e2) {
                            logger.error(" Could not start service: " + e2);
                        }
                    }

                }

                //If Computation has been stopped stop the thread
                if (stopThread)
                    break;
            }

            logger.debug(" Computation thread stopped!!!!!");
            Runtime.getRuntime().gc();

        }
        catch (Exception e2) {
            // An exception from sp.sample() lands here, because it sits outside the per-cycle try,
            // and it ends the thread without a restart.
            logger.error(" Uncaught calculation publisher: " + e2);
        } catch (Throwable e3) {
            logger.error("Fatal: -Runtime: " + e3);
        }

    }
}
