/*
 * Stand-in for the SpringUtilities helper of the Java tutorial's SpringLayout examples, which no
 * package registry serves: written from its one caller (FontOptions), with only makeCompactGrid.
 */
package gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/** Helpers for laying out the children of a container with a SpringLayout. **/
public class SpringUtilities {

	/**
	 * Lays out the first rows*cols children of parent, which must use a SpringLayout, as a grid
	 * in row order: each column as wide as its widest cell and each row as tall as its tallest.
	 * The container's right edge follows the last column; bindToBottom ties its bottom to the
	 * last row.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY,
			int xPad, int yPad, boolean bindToBottom) {
		SpringLayout layout = (SpringLayout) parent.getLayout();
		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++) {
				width = Spring.max(width, getCell(layout, parent, r, c, cols).getWidth());
			}
			for (int r = 0; r < rows; r++) {
				SpringLayout.Constraints cell = getCell(layout, parent, r, c, cols);
				cell.setX(x);
				cell.setWidth(width);
			}
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}
		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++) {
				height = Spring.max(height, getCell(layout, parent, r, c, cols).getHeight());
			}
			for (int c = 0; c < cols; c++) {
				SpringLayout.Constraints cell = getCell(layout, parent, r, c, cols);
				cell.setY(y);
				cell.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}
		SpringLayout.Constraints parentCons = layout.getConstraints(parent);
		parentCons.setConstraint(SpringLayout.EAST, x);
		if (bindToBottom) {
			parentCons.setConstraint(SpringLayout.SOUTH, y);
		}
	}

	static SpringLayout.Constraints getCell(SpringLayout layout, Container parent, int row, int col, int cols) {
		Component c = parent.getComponent(row * cols + col);
		return layout.getConstraints(c);
	}
}
