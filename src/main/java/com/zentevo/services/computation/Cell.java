package com.zentevo.services.computation;

import com.zentevo.data.IData;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Cell of a spreadseet containing data/functions...
 * @see com.zentevo.services.computation.SpreadSheet
 */

public class Cell extends ReferencedObject implements Externalizable, ICellRuntime, ICellConfig {

    private static final long serialVersionUID = 10000L;

    /**
	 * A category instance for logging
	 */
	protected final Category logger = Category.getInstance(Cell.class.getName());

    /**
     * List of cells referenced by this cell
     */
    private transient Vector referenced;

    /**
     * Formula of the cell
     */
    private transient String formula;

    /**
     * Sheet that contains the cell
     */
    private transient String sheet;

    /**
     * Level (Depth)of the cell in the spreadsheet
     */
    private int level;

    /**
     * The syntaxic tree of the cell
     */
    private Node rootNode;

    /**
     * Shared by every cell for both writeExternal and readExternal, so it has to be set through
     * setSerializeVisitor before any cell is written or read.
     */
    private static ExpressionParserVisitor serializeVisitor = null;

    //------------------------------------------------------------------------------------------
    // public
    //------------------------------------------------------------------------------------------

    /**
     * Cell constructor
     * @param name Cell name
     * @param sp reference to a SpreadSheet
     */
    public Cell(String name, ISpreadSheetRuntime sp) {
        super(name, sp);
        // Holds the cells this one uses. After readExternal it holds their names as Strings until
        // buildReferences swaps in the cell objects.
        referenced = new Vector();
    }

    /**
     * Store the cell's formula
     * @param formula formula
     */
    public void setFormula(String formula) {
        this.formula = formula;
    }

    /**
     * Get the cell's formula
     * @return String formula
     */
    public String getFormula() {
        return formula;
    }

    /**
     * Set the sheet that contains the cell
     * @param sheet Sheet name that contains the cell
     */
    public void setSheet(String sheet) {
        this.sheet = sheet;
    }

    /**
     * Get the sheet that contains the cell
     * @return String sheet
     */
    public String getSheet() {
        return sheet;
    }

    /**
     * Make a reference to a cell
     * @param cell Cell to reference
     * @throws SpreadsheetException
     */
    public void referenceCell(ICellConfig cell) throws SpreadsheetException {
        if (cell == null) {
            throw new SpreadsheetException("a cell could not reference null");
        }

        if (this.equals(cell)) {
            throw new SpreadsheetException("a cell could not be self referenced");
        }

        // A cell that is already referenced is skipped, so repeating a reference neither
        // duplicates the entry nor runs the cycle check again.
        if (!referenced.contains(cell)) {
            // The check walks the cells that use this one; if the new cell is among them, adding
            // the link would close a loop.
            if (isCyclicCell(cell)) {
                throw new SpreadsheetException(cell.getName()+" introduces a cycle in " + referencing);
            } else {
                reference(cell);
            }
        }
    }

    /**
     * Add a subscribed object. This mean that the object could accept some events from this cell
     * It is used to notify the current value of the cell to the subscribed object (on demand!)
     * @param subscribedData
     */
    public void addSubscribed(SubscribedData subscribedData) {
        reference(subscribedData);
    }

    /**
     * Detect cyclic function/data references
     * @param cell Cell:Function/Data to search for introducing a cyclic reference in the current cellModels
     * @return boolean True if cyclic detected, false otherwise
     */
    public boolean isCyclicCell(ICellConfig cell) {
        // True when cell is this one or any cell reached by following referencing from here.
        boolean isCycled = false;

        if (cell.equals(this)) {
            isCycled = true;
        }

        int size = referencing.size();
        for (int i = 0; i < size; i++) {
            if (((ICellConfig) referencing.elementAt(i)).isCyclicCell(cell)) {
                isCycled = true;
                break;
            }
        }

        return isCycled;
    }

    private void reference(ICellConfig cell) {
        super.reference((ReferencedObject) cell);
        referenced.addElement(cell);
        // Levels are recomputed after the new cell is added to referenced, so the new dependency
        // counts.
        computeLevels();
    }

    private void reference(SubscribedData subscribedData) {
        super.reference(subscribedData);
    }

    /**
     * Compute level.
     * The level is the depth of this cell in the sp.
     * The upper cells has a level of 0.
     * This mean that we can compute the cell which has a upper level before
     * the cell that use its results for computation.
     */
    private void computeLevels() {
        // The level is one more than the highest level among referenced cells, so a cell with no
        // references gets 1. Example: references at levels 1 and 3 give level 4.
        int newLevel = 0;

        int size = referenced.size();
        for (int i = 0; i < size; i++) {
            newLevel =
                Math.max(
                    ((ICellConfig) referenced.elementAt(i)).getLevel(),
                    newLevel);
        }
        level = newLevel + 1;

        // Cells in referencing depend on this level, so each one is recomputed in turn, cascading
        // down the chain.
        size = referencing.size();
        for (int i = 0; i < size; i++) {
            ((Cell) referencing.elementAt(i)).computeLevels();
        }

    }

    /**
     * Level getter method
     * @return int level
     */
    public int getLevel() {
        return level;
    }



    //debug
    /**
     * Prints referenced
     * @return String referenced
     */
    public String printReferenced() {
        return referenced.toString();
    }

    //------------------------------------------------------------------------------------------
    // public from ICellRuntime interface
   
    /**
     * Set the root node (the syntaxic tree)
     * @param node Root Node of the formula tree
     */
    public void setRootNode(Node node) {
        rootNode = node;
    }

    /**
     * Node root node getter
     * @return Node rootNode syntaxic tree
     */
    public Node getRootNode() {
        return rootNode;
    }

    /**
     * Compute the cell value if necessary.
     * The computation could be forced by setting the cell to be updated
     * The computing is done using the node root tree
     * @throws SpreadsheetException
     */
    public void compute() throws SpreadsheetException {

        // A cell is recomputed only when flagged for update or when its current value asks to be
        // republished; otherwise the previous value stays.
        if (rootNode != null && (toUpdate || (value != null && value.isRepublished()))) {
            
            IData newValue = (IData) rootNode.jjtAccept(sp.getCalculatorVisitor(), null);
            
            // An unchanged result is neither stored nor published unless a republish was
            // requested.
            if (value == null || !value.equals(newValue) || value.isRepublished()) {
                if(logger.isDebugEnabled()) {
                    logger.debug(this + "  new value to publish " + newValue);
                }

                setValue(newValue);
                sp.toPublish(name);
                // Guards against a null value before the republish flag is cleared.
                if(value != null)
                    value.setRepublished(false); // Once newly computed there is no need to republish
            }
            
            // Cleared even when the value did not change, so the cell waits for the next update
            // flag.
            toUpdate = false;

            
        }
    }

    /**
     * Used to serialise the cell (and all the nodes from referenced cells)
     * @param output the stream to write the object to
     * @throws IOException Includes ObjectStreamException
     */
    public void writeExternal(ObjectOutput output) throws IOException {
        super.writeExternal(output);
        // The order here must match readExternal: superclass data, level, reference count, the
        // names, then the tree.
        output.writeInt(level);

        int size = referenced.size();
        output.writeInt(size);

        for (int i = 0; i < size; i++) {
            // writeBytes keeps only the low byte of each char, and each name ends at '\n' for
            // readLine in readExternal. Names must therefore be single-byte and free of newlines.
            output.writeBytes(((ICellConfig) referenced.elementAt(i)).getName());
            output.writeByte('\n');
        }

        // Requires a non-null rootNode and a serialize visitor that is already set.
        rootNode.jjtAccept(serializeVisitor, null);
    }

    /**
     * Set a visitor to write the spreadsheet
     * @param visitor Visitor to write the spreadsheet
     */
    static public void setSerializeVisitor( ExpressionParserVisitor visitor) {
        serializeVisitor = visitor;
    }

    /**
     * Used to deserialise the struture
     * @param input the stream to read data from in order to restore the object
     * @throws IOException Any of the usual Input/Output related exceptions
     * @throws ClassNotFoundException Class of serialized object cannot be found
     */
    public void readExternal(ObjectInput input)
        throws IOException, ClassNotFoundException {
        super.readExternal(input);
        level = input.readInt();

        String cellName;
        int size = input.readInt();

        for (int i = 0; i < size; i++) {

            // Names stay Strings here. buildReferences must run before levels are recomputed or a
            // new reference is added, because computeLevels casts entries to ICellConfig.
            cellName = input.readLine();
            referenced.addElement(cellName);
        }

        // The root node is created from an int read from the stream, and then the shared serialize
        // visitor walks it, mirroring writeExternal.
        rootNode = SSStart.jjtCreate(input.readInt());
        rootNode.jjtAccept(serializeVisitor, null);

    }

    /**
     * Build the cell reference from a name to directly the cell object.
     * Using ExpressionVisitor a node has to know the relation (of reference)
     * to build up the tree before compute value.
     * The referenced cell should know all the cells they referenced.
     */
    public void buildReferences() {
        super.buildReferences();
        Cell cellReferenced;

        int size = referenced.size();
        for (int i = 0; i < size; i++) {
            // Each name is replaced in place, at the same index, by the cell object from the
            // spreadsheet.
            cellReferenced = sp.getCell((String) referenced.elementAt(i));
            referenced.setElementAt(cellReferenced, i);
        }
    }

}
