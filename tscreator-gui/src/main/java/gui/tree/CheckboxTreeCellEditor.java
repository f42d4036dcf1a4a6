/*
 * Lets the user toggle a data column's checkbox in a JTree with a single click, editing each node
 * through its own DataColumn panel. When a one-click mouse event arrives, the click point is
 * shifted into the clicked row's coordinates and passed to the node's willThisCheck. If that
 * accepts the point, isCellEditable reports true and shouldSelectCell reports false, so the click
 * edits without changing selection. Stopping always succeeds, cancelling does nothing, and
 * listeners are not kept.
 */
package gui.tree;

import datastore.DataColumn;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * This class is responsible for controlling editing of the
 * data columns' checkboxes in the tree
 */
public class CheckboxTreeCellEditor implements TreeCellEditor
{
    /**
     * Tree used to map mouse positions to rows; set once by the constructor.
     */
    JTree tree;

    public CheckboxTreeCellEditor(JTree t) {
        super();
        tree = t;
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object obj,
                                                boolean selected,
                                                boolean expanded,
                                                boolean leaf, int row) {
        // Every node in this tree must be a DataColumn, otherwise this cast throws
        // ClassCastException.
        DataColumn node = (DataColumn) obj;
        return node.panel;
    }

    public void cancelCellEditing() {
    }

    public boolean stopCellEditing() {
        return true;
    }

    public Object getCellEditorValue() {
        // Returns the editor itself, not a new value for the node.
        return this;
    }

    public boolean isCellEditable(EventObject evt) {
        if (evt instanceof MouseEvent) {
            MouseEvent mevt = (MouseEvent) evt;
            // trick to edit line using one click
            if (mevt.getClickCount() == 1) {
                // A click below the last row gives -1 here, and getPathForRow then returns null,
                // which the check below handles.
                int row = tree.getRowForLocation(mevt.getX(), mevt.getY());
                TreePath path = tree.getPathForRow(row);
                if (path != null) {
                    DataColumn node = (DataColumn) path.getLastPathComponent();
                    Rectangle nodeBounds = tree.getRowBounds(row);
                    Point p = mevt.getPoint();
                    // Example: a click at (120, 45) on a row whose bounds start at (40, 36)
                    // becomes (80, 9), relative to the node's panel.
                    p.x -= nodeBounds.x;
                    p.y -= nodeBounds.y;
                    // check whether mouse was over rec or cb
                    if(node.willThisCheck(p)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean shouldSelectCell(EventObject evt) {
        if (evt instanceof MouseEvent) {
            MouseEvent mevt = (MouseEvent) evt;
            // use only one click to trigger a change
            if (mevt.getClickCount() == 1) {
                int row = tree.getRowForLocation(mevt.getX(), mevt.getY());
                TreePath path = tree.getPathForRow(row);
                if (path != null) {
                    DataColumn node = (DataColumn) path.getLastPathComponent();
                    Rectangle nodeBounds = tree.getRowBounds(row);
                    Point p = mevt.getPoint();
                    p.x -= nodeBounds.x;
                    p.y -= nodeBounds.y;
                    // check whether mouse was over rec or cb
                    if(node.willThisCheck(p)) {
                        // Same hit test as isCellEditable; a hit returns false so the checkbox
                        // click does not also change the tree selection.
                        return false;
                    }
                }
            }

        }

        // default
        return true;
    }

    /**
     * Listeners are discarded, so nothing is told when editing stops or is cancelled.
     */
    public void addCellEditorListener(CellEditorListener cl) {
    }

    public void removeCellEditorListener(CellEditorListener cl) {
    }
}
