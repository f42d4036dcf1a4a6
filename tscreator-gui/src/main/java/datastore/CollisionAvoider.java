package datastore;

import gui.StringWrappingInfo;

import java.util.Arrays;
import java.util.Vector;

/** Places labels in a vertical strip so that none overlap. **/
public class CollisionAvoider {
	/** A label at its point (origBase, units) and the box it was given; dp null: the gap between two labels. **/
	public class Node {
		public Datapoint dp;
		public StringWrappingInfo swi;
		public double origBase, origBaseAge, calcTop, calcBase;

		public double getCalcHeight() {
			return calcBase - calcTop;
		}
	}

	double top, bottom, minHeight, width, maxWidth;
	/** 2: a label sits above its point and moves up first; 3: below it, moving down first. **/
	int dir = 2;
	/** The nodes in top-to-bottom order. **/
	Vector nodes = new Vector();

	public CollisionAvoider(double top, double bottom, double minHeight, double width, double maxWidth) {
		this.top = top;
		this.bottom = bottom;
		this.minHeight = minHeight;
		setWidths(width, maxWidth);
	}

	/** The width labels are wrapped to when packed, and the most they may take. **/
	public void setWidths(double width, double maxWidth) {
		this.width = width;
		this.maxWidth = maxWidth;
	}

	public void setPrefBorrowDir(int dir) {
		this.dir = dir;
	}

	/** Adds the label of a point at baseUnits, after the labels of points above or at it. **/
	public void add(Datapoint dp, double topUnits, double baseUnits, double topAge, double baseAge, StringWrappingInfo swi) {
		Node n = new Node();
		n.dp = dp;
		n.swi = swi;
		n.origBase = baseUnits;
		n.origBaseAge = baseAge;
		int i = nodes.size();
		while (i > 0 && getAt(i - 1).origBase > baseUnits) {
			i--;
		}
		nodes.add(i, n);
	}

	public int getNumNodes() {
		return nodes.size();
	}

	public Node getAt(int i) {
		return (Node) nodes.get(i);
	}

	/** Puts a node without a label between each two labels, which pack gives the gap between them. **/
	public void fillHoles() {
		for (int i = nodes.size() - 1; i > 0; i--) {
			nodes.add(i, new Node());
		}
	}

	/**
	 * Wraps the labels and places them in order inside the strip, each box at least minHeight tall
	 * (all shrunk alike when they don't fit), minimizing the total distance of the boxes from their
	 * preferred places: groups of colliding labels pool at the median of their wishes (the one
	 * further in the preferred direction on a tie), clamped to the strip.
	 */
	public void pack() {
		Vector labels = new Vector();
		for (int i = 0; i < nodes.size(); i++) {
			if (getAt(i).dp != null) {
				labels.add(getAt(i));
			}
		}
		int n = labels.size();
		double[] h = new double[n], c = new double[n + 1], q = new double[n];
		for (int i = 0; i < n; i++) {
			Node node = (Node) labels.get(i);
			node.swi.wrap(Math.min(width, maxWidth));
			h[i] = Math.max(minHeight, node.swi.getHeight());
			c[n] += h[i];
		}
		double scale = Math.min(1, (bottom - top) / c[n]);
		// c[i]: the height of the labels above label i; the boxes touch when all tops less c are equal
		for (int i = 0; i < n; i++) {
			h[i] *= scale;
			c[i + 1] = c[i] + h[i];
			Node node = (Node) labels.get(i);
			q[i] = node.origBase - (dir == 3 ? 0 : h[i]) - c[i];
		}
		int[] start = new int[n];
		double[] val = new double[n];
		int nb = 0;
		for (int i = 0; i < n; i++) {
			start[nb] = i;
			val[nb++] = q[i];
			while (nb > 1 && val[nb - 2] > val[nb - 1]) {
				nb--;
				double[] m = Arrays.copyOfRange(q, start[nb - 1], i + 1);
				Arrays.sort(m);
				val[nb - 1] = m[(m.length - (dir == 3 ? 0 : 1)) / 2];
			}
		}
		for (int b = 0, i = 0; b < nb; b++) {
			double s = Math.max(top, Math.min(bottom - c[n], val[b]));
			for (int end = b + 1 < nb ? start[b + 1] : n; i < end; i++) {
				Node node = (Node) labels.get(i);
				node.calcTop = s + c[i];
				node.calcBase = node.calcTop + h[i];
			}
		}
		for (int i = 1; i < nodes.size() - 1; i++) {
			if (getAt(i).dp == null) {
				getAt(i).calcTop = getAt(i - 1).calcBase;
				getAt(i).calcBase = getAt(i + 1).calcTop;
			}
		}
	}
}
