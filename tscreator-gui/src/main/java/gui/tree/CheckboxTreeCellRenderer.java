/*
 * Draws each tree node as its DataColumn's own panel, recoloured with the renderer's selection or
 * non-selection colours and given the renderer's enabled state.
 */
package gui.tree;

import datastore.DataColumn;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * This class is responsible for taking care of drawing
 * the created data column panels into the tree
 */
@SuppressWarnings("serial")
public class CheckboxTreeCellRenderer extends DefaultTreeCellRenderer
        implements TreeCellRenderer {
    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean selected,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {
        DataColumn node = (DataColumn) value;
        // The editor returns this same panel, so the colours set here stay on it while it is being
        // edited.
        JPanel panel = node.panel;
        panel.setBackground(
                selected ? getBackgroundSelectionColor() :
                getBackgroundNonSelectionColor());
        panel.setForeground(
                selected ? getTextSelectionColor() :
                getTextNonSelectionColor());
        panel.setEnabled(isEnabled());
        return panel;
    }
}
