package com.zentevo.services.computation;

import com.zentevo.data.IData;

public class SubscribedData 
  extends ReferencedObject {

  private static final long serialVersionUID = 10000L;
  private transient IData lastValue;

  /**
   *
   * @param name java.lang.String: 
   * @param sp com.zentevo.services.computation.ISpreadSheetRuntime: 
   *
   */
  public SubscribedData(String name, ISpreadSheetRuntime sp){
      super(name, sp);
  }

  /**
   *
   * @param value com.zentevo.data.IData: last received value
   *
   */
  public void update(IData value){
    // The value is only stored here; the referencing cells see it at the next sample().
    lastValue = value;
  }
  
  /**
   * Takes the last received value and notifies the referencing objects
   * when it differs from the current one.
   */
  void sample(){
    // The new value is copied into the current value, and referencing objects are notified, only
    // when it differs. Repeated identical samples therefore trigger nothing.
    if ((lastValue != null) && 
        !lastValue.equals(value)){
      value.setData(lastValue);
      propagateNotification();
    }
  }
   
}
