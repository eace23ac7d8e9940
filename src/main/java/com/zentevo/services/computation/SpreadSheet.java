package com.zentevo.services.computation;

import com.zentevo.data.Data;
import com.zentevo.data.IData;
import com.zentevo.framework.IHandler;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.TechnicalException;
import com.zentevo.orb.space.AbstractListener;
import com.zentevo.orb.space.IChannel;
import com.zentevo.orb.space.ISubscriber;
import com.zentevo.orb.space.Topic;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * The SpreadSheet computes the information in a set of Cells. Every Cell 
 * has an expression which can be calculated to produce a value.<br>
 * Cells may reference subscribed data; sampled changes of that data are 
 * propagated to the referencing cells.<br>
 * Computed values are either published on the channel or written to the 
 * device handler of a fully qualified control.
 */
public class SpreadSheet 
  implements Externalizable, ISpreadSheetRuntime, ISpreadSheetConfig {

  /**
   * Shared by every SpreadSheet in the process, because these counters are static and only
   * incremented.
   */
  private static final long serialVersionUID = 10000L;
  protected final Category logger;
  
  private static final transient String SERVICE = "calculation";
  
  protected transient String instance;
  private transient Vector cells;
  protected transient Vector subscribeds;
  private transient Map objTable;           // associates Cell/Variable's name with object.
  private transient boolean  isOrdered;     // True when cells are ordered.

  private transient ExpressionParserCalculatorVisitor calculator;
  private transient Dispatcher dispatcher;
  protected transient Computation computation;
  private transient Publisher publisher;
  private transient boolean forceCompute; 

  /**
   * Running totals reported through computation.addStatistic; they are never reset here.
   */
  protected static long nbReceivedMessages = 0;
  protected static long nbSendedMessages   = 0;
  protected static long nbWriteErrors      = 0;

  public SpreadSheet(){
    this.logger = Category.getInstance(Computation.class.getName());
    // The default instance is SERVICE plus "1", so unqualified names resolve as
    // "calculation.calculation1.<name>" until setInstance is called.
    instance = SERVICE+"1";
    cells = new Vector();
    subscribeds = new Vector();
    objTable = new HashMap();
    isOrdered = false;
    calculator = new ExpressionParserCalculatorVisitor(this);
    dispatcher = new Dispatcher();
    publisher = new Publisher();
    forceCompute = false;
  }

  public void start(IChannel broker){
    dispatcher.start(broker);
  }
  
  public void setComputation(Computation computation){  
    this.computation = computation;
  }

  public void stop(IChannel broker){
    dispatcher.stop(broker);
  }
  
  public void toPublish(String name){
    publisher.toPublish(name);
  }
  
  /**
   * 
   * @param broker
   * @throws RuntimeException wrapping any failure of the publication
   */
  public void publish(IChannel broker) throws RuntimeException {
    try {
      publisher.publish(broker);
    }
    catch(Throwable e) {
      throw new RuntimeException("Computation Publish "+e);
    }
  }
  
  public void setInstance (String name){
    instance = name;
  }
  
  public ExpressionParserVisitor getCalculatorVisitor (){
    return calculator;
  }

  /**
   *
   * This operation always creates a valid full-length name. 
   * 
   * @param name
   * @return the full name and the short name
   *
   */
  public String[] getSynonymous(String name)
    throws SpreadsheetException {
    // Worked example with instance "calculation1": "x" gives {"calculation.calculation1.x", "x"};
    // "calculation1.x" gives {"calculation.calculation1.x", "x"}; "other.x" gives
    // {"calculation.other.x", "calculation.other.x"}.
    StringTokenizer st = new StringTokenizer(name, ".");
    String fullName;
    String shortName;
    switch(st.countTokens()){
      //short name
      case 1:         
        // create full name
        fullName = SERVICE+"."+instance+"."+name;
        // shortName is name
        shortName = name;
        break;
        
      case 2:
        // name without the service part: instance.name
        fullName = SERVICE+"."+name;
        // Is it this calculation instance?
        if (instance.equals(st.nextToken()))
          shortName = st.nextToken();
        else
          shortName = fullName;
        break;
      
      // With three or more tokens only the third is taken as the short name, so in
      // "calculation.calculation1.a.b" the short name is "a". Any name from another service or
      // instance keeps its full name as the short name.
      default:
        // full name
        fullName = name;
        if (SERVICE.equals(st.nextToken())) {
          // short name will be used
          if (instance.equals(st.nextToken()))
            shortName = st.nextToken();
          else
            shortName = fullName;
        }
        else{
          // qual in which the name is used is not calculation service
          // plc name - full name
          shortName = fullName;
        }
        break;
    }
    
    String[] ret = {fullName, shortName};
    return ret;
  }
  
  public Set getCellNames(){
    return objTable.keySet();
  }
 
  public boolean isNameOk (String name){
    // An empty firstPart marks a two-token name, which must then start with this instance.
    String firstPart = "";
    StringTokenizer st = new StringTokenizer(name, ".");
    // An empty name has zero tokens and falls to the default case, so it is rejected.
    switch (st.countTokens()){
    case 1:
      break;
    case 3:
    case 4:
    case 5:    // first part of full name
      firstPart = st.nextToken();
      if  (!(firstPart.equals(SERVICE) ||
            firstPart.equals("plc")||
            firstPart.equals("device")))
        return false;
    // Cases 3 to 5 fall through into this case on purpose. Because firstPart is then not empty,
    // the instance token is not checked for "plc", "device" or other instances.
    case 2: // probably full name, it should be /calculation/ <this> /
      if (!st.nextToken().equals(instance) && firstPart.equals(""))
        return false;
      break;
    default:
      return false;
    }
    
    return true;
  }
 
  public boolean isCellName(String name){
    String firstPart = null;
    StringTokenizer st = new StringTokenizer(name, ".");
    // Unlike isNameOk, a name here belongs to this spreadsheet only if its instance token matches;
    // cases 3 to 5 fall through into case 2 for that check.
    switch (st.countTokens()){
    case 1:
      break;
    case 3:
    case 4:
    case 5:    // first part of full name
      firstPart = st.nextToken();
      if (!firstPart.equals(SERVICE))    // /calculation/ in full name
        return false;
    case 2:
      if (!st.nextToken().equals(instance))
        return false;
      break;
    default:
      return false;
    }
    return true;
  }
  
  public ReferencedObject getReferencedObject (String name){
    return ((ReferencedObject)objTable.get(name));
  }

  public Cell getCell (String name){
    return (Cell)objTable.get(name);
  }
  
  /**
   *
   * This operation checks if the name is valid, and if the cell has already been
   created.<br>
   * @param name The name of the cell.<br>
   * @return A runtime object as a ICellConfig instance.<br>
   * @exception Raised when the cell already existed in the spreadsheet, or if the name was
   * invalid.<br>
   */
  public ICellConfig createCell (String name)
    throws SpreadsheetException {
    // The duplicate check runs before validation, so an existing name always gets "Cell already
    // exists".
    if (getCell(name)!= null) throw new SpreadsheetException("Cell already exists");
    if (!isNameOk(name)) throw new SpreadsheetException("Not a cell name");
    Cell cell = new Cell(name, this);
    addCell(cell);
    // A new cell invalidates the level order, and compute refuses to run until orderCells is
    // called again.
    isOrdered = false;
    return cell;
  }
  
  /**
   * Returns the subscribed data of the given name, creating it if unknown.
   */
  public SubscribedData getSubscribed (String name){
    // This casts whatever object is stored under the name, so the name must not already belong to
    // a Cell.
    SubscribedData ret = (SubscribedData)objTable.get(name);
    if (ret == null){
      ret = new SubscribedData(name, this );
      addSuscribed(ret);
    }
    return ret;
  }
  
  /**
   * Cells are kept in two places: the vector gives the compute order, and objTable gives lookup by
   * name. Both must be updated together.
   */
  private void addCell (ICellRuntime cell){
    cells.addElement(cell);
    objTable.put(cell.getName(), cell);
  }
   
  private void addSuscribed (SubscribedData suscribed){
    subscribeds.addElement(suscribed);
    objTable.put(suscribed.getName(), suscribed);
  }
   
  /**
   * Returns the value of the named cell or subscribed data.
   */
  public IData getValue(String name)
    throws SpreadsheetException {
    ReferencedObject ret = (ReferencedObject)objTable.get(name);
    if (ret == null) 
      throw new SpreadsheetException("Unknown variable");
    else
      return ret.getValue();
  }

  /**
   *
   * @exception raised when the cells are not ordered.<br>
   */
  public void compute ()
    throws SpreadsheetException {
    if ( !isOrdered ) 
      throw new SpreadsheetException("Cells are not ordered");
    int size = cells.size();
    ICellRuntime cell;
    // Cells run in the ascending-level order set by orderCells.
    for ( int i=0; i<size; i++ ){
      cell = (ICellRuntime)cells.elementAt(i);
      cell.compute();     //and recalculates
      // When forcing is on, every cell is flagged for update even if its value did not change.
      if(forceCompute) { 
        ((Cell)cell).toUpdate = true;  //force update anyway
      }
    }
  }
  
  /**
   * mark computed cells for update anyway, even if the value has not changed
   */
  public void forceCumpute (boolean yes){
    forceCompute = yes;
  }
  
  /**
   * Sorts the cells by ascending level.
   */
  public void orderCells(){
    // This is an O(n^2) exchange sort by getLevel. It is not stable, so cells with equal levels
    // may change their relative order.
    int size = cells.size();
    
    ICellConfig pc, nc, uc;
    for (int i=0; i<size; i++){
      pc = ((ICellConfig)cells.elementAt(i));
      for (int j=size-1; j>i; j--){
        nc = (ICellConfig)cells.elementAt(j);
        if (nc.getLevel() < pc.getLevel()){
          uc = pc;
          pc = nc;
          cells.setElementAt(pc, i);
          cells.setElementAt(uc, j); 
        }
      }
    } 
    isOrdered = true;
  }
  
  public void sample(){
    for(int i = 0, n = subscribeds.size(); i<n; i++) {
      ((SubscribedData)subscribeds.elementAt(i)).sample();
    }
  }
  
  public void writeExternal (ObjectOutput out)
    throws IOException {
    // The field order written here must match readExternal exactly.
    out.writeBoolean(isOrdered);
    // This is an empty placeholder string, which readExternal reads and discards.
    out.writeUTF("");

    SSVariable.writeExternal(out);    //Variables with calculator
    SSString.writeExternal(out);      //Strings with calculator
    SSInteger.writeExternal(out);     //Integers with calculator
    
    int size = cells.size();
    out.writeInt(size);

    Cell.setSerializeVisitor(new ExpressionParserSerializeVisitor(out));
    for (int i=0; i<size; i++) 
      ((ICellConfig) cells.elementAt(i)).writeExternal(out);
    size = subscribeds.size();
    out.writeInt(size);
    for (int i=0; i<size; i++) 
      ((ReferencedObject)subscribeds.elementAt(i)).writeExternal(out);
  }
 
  public void readExternal (ObjectInput in)
    throws IOException, ClassNotFoundException {
    isOrdered = in.readBoolean();
    in.readUTF();
    SSVariable.readExternal(in);
    SSString.readExternal(in);
    SSInteger.readExternal(in);
    int noOfCell = in.readInt();    
    // The deserialize visitor must be installed before any Cell reads its expression from the
    // stream.
    Cell.setSerializeVisitor(new ExpressionParserDeserializeVisitor(in));
    for (int i=0; i<noOfCell; i++){
      ICellRuntime aux = new Cell(null, this);
      aux.readExternal(in);
      addCell(aux);
    }
    int noOfSubscribed = in.readInt();
    for (int i=0; i<noOfSubscribed; i++){
      SubscribedData aux = new SubscribedData(null, this);
      aux.readExternal(in);
      addSuscribed(aux);
    }
    // References are built only after every cell and subscribed object is in objTable, since they
    // resolve other objects by name. Subscribed data is linked before the cells.
    for (int i=0; i<noOfSubscribed; i++){
      ((SubscribedData)subscribeds.elementAt(i)).buildReferences();
    }
    for (int i=0; i<noOfCell; i++){
      ((ICellRuntime)cells.elementAt(i)).buildReferences();
    }
  }

  public String toString(){
    return toString(false);
  }
  
  /**
   *
   * @param details boolean: also print referenced and referencing objects
   * @return java.lang.String:
   *
   */
  public String toString (boolean details){
    StringBuffer ret = new StringBuffer();
    int size = cells.size();    
    Cell cell;
    for(int i=0; i<size; i++){
      cell =  (Cell)cells.elementAt(i);
      ret.append(cell+
              "  level=" + cell.getLevel() +
              ", value=" + cell.getValue() + '\n');
      if (details){
        ret.append(" referenced: " + cell.printReferenced() + '\n');
        ret.append(" referencing: " + cell.printReferencing() + '\n');
      }
    }
    ret.append("Subscribed data:\n");
    size=subscribeds.size();
    SubscribedData subscribed;
    for (int i=0; i<size; i++){
      subscribed = (SubscribedData)subscribeds.elementAt(i);
      ret.append(subscribed +
                 ", value=" + subscribed.getValue() + '\n');
      if (details)
        ret.append(" referencing: " + subscribed.printReferencing() + '\n');
    }
    return ret.toString();
  }

  
  // ------------------------- Inner classes --------------------------
  
  /**
   * dispatches message to subscribeds info
   */
  public class Dispatcher implements AbstractListener {
    private ISubscriber subscriber;
    
    /**
     * Only the subscribed data that exists now is subscribed; entries added after start are not in
     * this subscription.
     */
    public void start(IChannel broker) {  
      int size = subscribeds.size();
      String names[] = new String[size];
      for (int i=0; i<size; i++){
        names[i] =((SubscribedData)subscribeds.elementAt(i)).name;
      }
      subscriber = broker.subscribe(names, 0, this);
    }
    
    public void stop(IChannel broker) {
      broker.unSubscribe(subscriber);
    }
        
    public void notify(Object obj, String varName){
      if(logger.isDebugEnabled()) 
        logger.debug("notification for: "+varName+" value: "+obj);
      // getSubscribed creates an entry for a name it does not know, so ref is never null here.
      SubscribedData ref = getSubscribed(varName);
      if (ref != null) {
        try {
          Data data = (Data)obj;
            computation.addStatistic(Computation.STATISTIC_RECEIVED_MESSAGES_NB,
                Computation.STATISTIC_RECEIVED_MESSAGES_NAME, Long.toString(++nbReceivedMessages));
          // This only stores the value; it reaches the cells at the next sample().
          ref.update(data);
        }
        catch(Exception e){
          logger.error("Error on notification for " + varName + ": " + e);
        }
      } 
    }
      
  }  
  
  /**
   * Publish new variables value in data services
   *
   */
  public class Publisher {
    private transient Vector toBePublished = new Vector();
    
    /**
     * toPublish and publish share the Publisher lock, so names queued while a publish runs wait
     * until the queue has been cleared.
     */
    public synchronized void toPublish(String name){
      toBePublished.addElement(name);
    }
    
    /**
     * Publishes the pending cells: fully qualified names are written to the
     * device handler, the others are published on the channel.
     */
    public synchronized void publish(IChannel broker){
      // compose prefix
      String prefix = SERVICE+"."+instance+".";
      //control keeps the device name
      String control = null;
      //controlServedName keeps the device served name name
      String controlServedName = null;
      //controlName keeps device variable name
      String controlName = null;
      
      if(logger.isDebugEnabled() && toBePublished.size()>0)
        logger.debug("publishing "   +
                     toBePublished.size() +
                     " values in " +
                     instance);
      ICellRuntime cell;
      Data data;
      boolean different, integer;
      String name;
      
      for (Enumeration names = toBePublished.elements(); names.hasMoreElements();){
        name = (String)names.nextElement();
        cell = getCell(name);
        // The value is cloned so that the quality and republished flags are set on the copy, not
        // on the cell's own value.
        data = (Data)cell.getValue().clone();
        data.setQuality(cell.getValue().getQuality());
        data.setRepublished(cell.getValue().isRepublished());
        
        if (logger.isDebugEnabled())
          logger.debug (" Publishing : CellName " + name + " value " + data); 
        
        // fully qualified variable
        if (name.indexOf(".") >=0){
          // control doesn't distinguish between long and float
          float aux = data.getFloat();
          aux = aux - (long) aux;
          different = cell.getValue().getLong() != (long)data.getFloat();
          integer = aux == 0;
          // the cell.value was of type long
          if (integer && different) 
            data.setLong(cell.getValue().getLong());
          else  data.setFloat(cell.getValue().getFloat());
          // name of fully qualified control
          control = name;
          controlServedName = Topic.deviceTopicOfControl(control);
          if(controlServedName == null){
            logger.error("Can't find service in " + control);
            // The entry is skipped; it is still dropped from the queue when the queue is cleared
            // at the end.
            continue;
          }
          controlName = Topic.controlNameOfControl(control);
          if (controlName == null) {
            logger.error("Can't find variable in " + control);
            continue;
          }
          try {
            IHandler device = 
              TFProcess.getProcess().getFinder().getObject(controlServedName);
            if (device != null){
              // set data value
              device.setStringValue(controlName ,data.getString());
              computation.addStatistic(Computation.STATISTIC_WRITED_MESSAGES_NB,
                  Computation.STATISTIC_WRITING_MESSAGES_NAME, Long.toString(++nbSendedMessages));
            }
            else  {
              computation.addStatistic(Computation.STATISTIC_WRITED_MESSAGES_NB,
                  Computation.STATISTIC_WRITING_MESSAGES_ERR, Long.toString(++nbWriteErrors));
              // This exception is caught by the generic handler below and only logged.
              throw new Exception("Calculation::Unable to find variable's device handler");
            }
          }
          // catch exceptions
          catch (NullPointerException nullPointer){
            logger.error(" Invalid Handle to device: " + nullPointer);
          }
          catch (NumberFormatException numberFormat){
            logger.error(" Number Format Exception: " + numberFormat);
          }
          catch (RuntimeException runtime){
            logger.error(" Runtime exception: " + runtime);
          }
          catch (TechnicalException technical){
            logger.error(" Technical Exception: " + technical);
          }
          catch (Exception e){
            logger.error("Error writing value", e);
          }
        }
        else { // published in  whiteboard
          // Unqualified names are published as floats under "calculation.<instance>.<name>".
          data.setFloat(cell.getValue().getFloat());
          try {
            // publish data
            if(!broker.publish(data, prefix+name))
              logger.error("DEBUG: COULD NOT PUBLISH!!!!");
          }
          catch(Exception e){
            logger.error("Error publishing var-value: " + e);
          }
        }
      }  //next to publish
      // Every queued name is discarded, including those whose write or publish failed; nothing is
      // retried.
      toBePublished.removeAllElements();
    }
  }
}
