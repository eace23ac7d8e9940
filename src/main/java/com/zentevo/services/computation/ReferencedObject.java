package com.zentevo.services.computation;

import com.zentevo.data.Data;
import com.zentevo.data.IData;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import org.apache.log4j.Category;

/**
  * An object referencing - that is to say an object present in the expressions
  * outlining the <code>SpreadSheet</code>.
  *
  */
public abstract class ReferencedObject implements Externalizable {

  /**
   * The version identifier for this Serializable class.
   * Increment only if the <i>serialized</i> form of the
   * class changes.
   */
  private static final long serialVersionUID = 10000L;

  /**
    * Name of the item (function, variable, etc ...) used within the expressions.
    */
  protected String name;

  /**
    * Runtime of the <code>SpreadSheet</code> embedding this object.
    */
  protected ISpreadSheetRuntime sp;

  /**
    * Objects to be notified with a change of value due to an update of the value
    * of this object.
    */
  protected transient Vector referencing;

  /**
    * Current value of the referenced object.
    */
  protected transient IData value;

  /**
    * Flag to be used for computation optimisation.
    */
  protected transient boolean toUpdate;

  /**
    * Logger (Log4j) used for <code>SpreadSheet</code> attached unexpected exceptions.
    */
  protected final Category logger;


  /**
    * Constructs a new referenced object.
    *
    * @param name name of the object.
    * @param sp runtime ti which the object will be attached.
    */
  public ReferencedObject(String name, ISpreadSheetRuntime sp) {

    logger = Category.getInstance(ReferencedObject.class.getName());
    referencing = new Vector();
    value = new Data();
    value.setObject(null);
    // A new object holds a null payload with quality 1 and starts flagged toUpdate.
    value.setQuality(1);
    toUpdate = true;
    this.name = name;
    this.sp = sp;

  }

  /**
    * Returns the name of the referencedObject.
    * @return name of the <code>ReferencedObject</code>.
    */
  public String getName() {

    return name;

  }

  /**
    * Sets the value of the referenced object.
    *
    * @param val new value of object.
    */
  public void setValue(IData val) {

    value = val;
  }

  /**
    * Retrieves the value of the referenced object.
    *
    * @return <code>IData</code> object.
    */
  public IData getValue() {

    return value;
  }

  public String toString() {

    return name;

  }

  public boolean equals(Object obj) {

    // Identity matches first. Otherwise two referenced objects are equal when their names match,
    // whatever their subclass.
    boolean res = super.equals(obj);
    if (!res) {
      if (obj == null || !(obj instanceof ReferencedObject)) {
        res = false;
      }
      else {
        ReferencedObject ro = (ReferencedObject) obj;
        res = name.equals(ro.name);
      }
    }
    return res;

  }

  /**
    * Obtains all referenced object to be notified with a modification of the
    * object.
    *
    * @return concatenation of the <code>String</code> names of the objects
    * to be notified.
    */
  public String printReferencing() {

    return referencing.toString();

  }


  /**
   * Registers this object as a dependant of target, so that changes in target reach it. Duplicates
   * are not filtered, so calling this twice adds it twice.
   */
  protected void reference(ReferencedObject target) {

    target.referencing.addElement(this);

  }

  /**
   * Flags every dependant, transitively, as needing an update. Objects already flagged are not
   * revisited, which ends the walk even when the references form a cycle. This object's own flag
   * is left as it is.
   */
  protected void propagateNotification() {

    int n = referencing.size();
    for (int i=0; i<n; i++) {
      ReferencedObject ro = (ReferencedObject) referencing.elementAt(i);
      if (!ro.toUpdate) {
        ro.toUpdate = true;
        ro.propagateNotification();
      }
    }

  }

  /**
    * Writes out the name of the object followed by the names of the
    * objects to be notified, each name ended by a newline.
    */
  public void writeExternal(ObjectOutput out) throws IOException {

    // writeBytes keeps only the low byte of each char, and readExternal reads the names back line
    // by line. Names must therefore be single-byte text without a newline.
    out.writeBytes(name);
    out.writeByte('\n');
    int size = referencing.size();
    // The count comes before the names, and readExternal reads them in that order.
    out.writeInt(size);

    for (int i=0; i<size; i++) {
      out.writeBytes(((ReferencedObject) referencing.elementAt(i)).name);
      out.writeByte('\n');
    }

  }


  /**
    * Reads the name of the object and the names of the objects to be
    * notified; the names are resolved later by <code>buildReferences</code>.
    */
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

    name = in.readLine();
    int size = in.readInt();

    for (int i=0; i<size; i++) {
      // Until buildReferences runs, referencing holds names, not objects. Calling
      // propagateNotification or writeExternal before then fails on the cast.
      referencing.addElement(in.readLine());
    }

  }

  void buildReferences() {

    int size = referencing.size();
    for (int i=0; i<size; i++) {
      // Each stored name is looked up in the runtime and replaced in place by the object found.
      referencing.setElementAt(sp.getReferencedObject((String) referencing.elementAt(i)), i);
    }

  }

}
