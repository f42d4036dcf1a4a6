/*
 * Stand-in for the third-party RiverLayout layout manager, which no package registry serves:
 * written from the program's callers (EncryptionOptions, DecryptionOptions), with only the
 * constraints they use.
 */
package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Lays components out like text, for add("constraints", component). The constraints are words:
 * "p" starts a new paragraph, "br" a new line, "tab" moves to the next tab stop (the stops are
 * shared by all lines, so fields line up), "left" or "center" aligns the line, "hfill" stretches
 * the component to the right edge, "vfill" gives its line the height left over and stretches it,
 * and "vtop" sets it at the top of its line rather than in the middle.
 */
public class RiverLayout implements LayoutManager {
	public int hgap = 5, vgap = 5;
	Map constraints = new HashMap();

	public void addLayoutComponent(String name, Component comp) {
		constraints.put(comp, name == null ? "" : name.toLowerCase());
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	boolean has(Component comp, String word) {
		String s = (String) constraints.get(comp);
		if (s == null) {
			return false;
		}
		StringTokenizer st = new StringTokenizer(s);
		while (st.hasMoreTokens()) {
			if (st.nextToken().equals(word)) {
				return true;
			}
		}
		return false;
	}

	/** The visible components, one list per line. **/
	List getLines(Container parent) {
		List lines = new Vector();
		List line = null;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (!c.isVisible()) {
				continue;
			}
			if (line == null || has(c, "br") || has(c, "p")) {
				line = new Vector();
				lines.add(line);
			}
			line.add(c);
		}
		return lines;
	}

	/** The x of each tab stop from the line start: each stop follows the widest text before it. **/
	double[] getTabStops(List lines) {
		double[] stops = new double[1];
		for (int l = 0; l < lines.size(); l++) {
			List line = (List) lines.get(l);
			int seg = 0;
			double segWidth = 0;
			for (int i = 0; i < line.size(); i++) {
				Component c = (Component) line.get(i);
				if (i > 0 && has(c, "tab")) {
					if (stops.length < seg + 2) {
						double[] more = new double[seg + 2];
						System.arraycopy(stops, 0, more, 0, stops.length);
						stops = more;
					}
					stops[seg + 1] = Math.max(stops[seg + 1], segWidth + hgap);
					seg++;
					segWidth = 0;
				} else if (i > 0) {
					segWidth += hgap;
				}
				segWidth += c.getPreferredSize().width;
			}
		}
		for (int i = 1; i < stops.length; i++) {
			stops[i] += stops[i - 1];
		}
		return stops;
	}

	/** Lays the line out from x 0; returns its width. positions gets each component's x. **/
	double placeLine(List line, double[] stops, double[] positions) {
		double x = 0;
		int seg = 0;
		for (int i = 0; i < line.size(); i++) {
			Component c = (Component) line.get(i);
			if (i > 0 && has(c, "tab")) {
				seg++;
				x = Math.max(x + hgap, stops[seg]);
			} else if (i > 0) {
				x += hgap;
			}
			positions[i] = x;
			x += c.getPreferredSize().width;
		}
		return x;
	}

	int getLineHeight(List line) {
		int h = 0;
		for (int i = 0; i < line.size(); i++) {
			h = Math.max(h, ((Component) line.get(i)).getPreferredSize().height);
		}
		return h;
	}

	boolean lineHas(List line, String word) {
		for (int i = 0; i < line.size(); i++) {
			if (has((Component) line.get(i), word)) {
				return true;
			}
		}
		return false;
	}

	public Dimension preferredLayoutSize(Container parent) {
		List lines = getLines(parent);
		double[] stops = getTabStops(lines);
		double width = 0;
		int height = vgap;
		for (int l = 0; l < lines.size(); l++) {
			List line = (List) lines.get(l);
			width = Math.max(width, placeLine(line, stops, new double[line.size()]));
			height += getLineHeight(line) + vgap;
			if (l > 0 && has((Component) line.get(0), "p")) {
				height += vgap;
			}
		}
		Insets in = parent.getInsets();
		return new Dimension((int) Math.ceil(width) + 2 * hgap + in.left + in.right, height + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		List lines = getLines(parent);
		double[] stops = getTabStops(lines);
		Insets in = parent.getInsets();
		int left = in.left + hgap;
		int right = parent.getWidth() - in.right - hgap;
		int spare = parent.getHeight() - preferredLayoutSize(parent).height;
		int y = in.top + vgap;
		for (int l = 0; l < lines.size(); l++) {
			List line = (List) lines.get(l);
			if (l > 0 && has((Component) line.get(0), "p")) {
				y += vgap;
			}
			int lineHeight = getLineHeight(line);
			if (spare > 0 && lineHas(line, "vfill")) {
				lineHeight += spare;
				spare = 0;
			}
			double[] positions = new double[line.size()];
			double width = placeLine(line, stops, positions);
			int x0 = left;
			if (lineHas(line, "center")) {
				x0 += Math.max(0, (int) ((right - left - width) / 2));
			}
			for (int i = 0; i < line.size(); i++) {
				Component c = (Component) line.get(i);
				Dimension d = c.getPreferredSize();
				int x = x0 + (int) positions[i];
				int w = has(c, "hfill") ? Math.max(d.width, right - x) : d.width;
				int h = has(c, "vfill") ? lineHeight : d.height;
				int cy = (has(c, "vtop") || has(c, "vfill")) ? y : y + (lineHeight - h) / 2;
				c.setBounds(x, cy, w, h);
			}
			y += lineHeight + vgap;
		}
	}
}
