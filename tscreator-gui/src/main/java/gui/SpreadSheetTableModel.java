/*
 * Swing table model that keeps column names in columnNames and each row as a Row holding a Vector
 * of cells in data. A JTable reads it through getValueAt and getColumnClass and writes edits
 * through setValueAt; each change fires the matching table event. Rows must first be created with
 * addRows, which sizes every row to the current column count.
 */
package gui;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A TableModel for the spreadsheet type of object, holding rows of cells.
 */

public class SpreadSheetTableModel extends AbstractTableModel {

  public static class Row {
    public Vector cells = new Vector();
    public Object getCol(int c) {
      // A column past this row's cell count reads as null instead of throwing.
      if (c >= cells.size()) return null;
      return cells.get(c);
    }
    /**
     * Vector.set throws when c is not below the number of cells, so it cannot grow a row.
     */
    public void setCol(int c, Object o) {
      cells.set(c,o);
    }
  }

  public static class EmptyTableCellRenderer extends DefaultTableCellRenderer
                                        implements TableCellRenderer {
    final SpreadSheetTableModel tableModel;

    public EmptyTableCellRenderer(SpreadSheetTableModel model) {
      this.tableModel = model;
    }

    @Override
    public void setValue(Object value) {
      // Whatever value is passed, the cell shows empty text.
      setText("");
    }
  }
  EmptyTableCellRenderer emptyRend = new EmptyTableCellRenderer(this);

  protected Vector columnNames = new Vector();
  protected Vector data = new Vector();

  public Row getRow(int r) {
    return (Row) data.get(r);
  }

  public SpreadSheetTableModel() {}

  public SpreadSheetTableModel(String... names) {
    Collections.addAll(columnNames, names);
  }

  /** Appends numRows rows of empty cells, one per column, so setValueAt can fill them. */
  public void addRows(int numRows) {
    int first = data.size();
    for (int i = 0; i < numRows; ++i) {
      Row row = new Row();
      row.cells.setSize(columnNames.size());
      data.add(row);
    }
    // The event covers only the appended range: adding 3 rows to 5 existing ones reports rows 5 to
    // 7.
    fireTableRowsInserted(first, data.size()-1);
  }

  public String addRows(int numRows, int startRow) {
    return null;
  }

  public String removeRows(int[] rows) {
    int i;
    // Indices are removed from the last one back, so with ascending input such as {1, 3}, row 3
    // goes before row 1 and removing one row does not shift the other index.
    for (i = rows.length-1; i >= 0; --i) {
      data.removeElementAt(rows[i]);
      fireTableRowsDeleted(rows[i],rows[i]);
    }
    return null;
  }

  public int getColumnCount() { return columnNames.size(); }

  public int getRowCount() { return data.size(); }

  public String getColumnName(int col) { return columnNames.get(col).toString(); }

  public Object getValueAt(int row, int col) {
    return getRow(row).getCol(col);
  }

  /*
   * JTable uses this method to determine the default renderer
   * and editor for each cell.
   */

  public Class getColumnClass(int c) {
    // The column class comes from the value in row 0; an empty first cell makes the column
    // Object.class.
    return getValueAt(0,c) != null ?
                  getValueAt(0,c).getClass() :
                  Object.class;
  }

  public TableCellRenderer getTableCellRenderer(int row,int column) {
    return null;
  }

  public TableCellEditor getTableCellEditor(int row, int column) {
    return null;
  }

  public boolean isCellEditable(int row, int col)
   { return true; }

  /*
   * Don't need to implement this method unless your table's
   * data can change.
   */

  public void setValueAt(Object value, int row, int col) {
    getRow(row).setCol(col,value);
    fireTableCellUpdated(row, col);
  }

  /**
   * Iterates the Row objects in table order.
   */
  public Iterator iterator() { return data.iterator(); }
}
