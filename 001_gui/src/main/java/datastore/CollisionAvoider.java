package datastore;

import gui.StringWrappingInfo;

/** Places labels in a vertical strip so that none overlap. **/
public class CollisionAvoider {
	static final String TODO = "issue 5: draw the chart";

	public class Node {
		public Datapoint dp;
		public StringWrappingInfo swi;
		public double origBase, origBaseAge, calcTop, calcBase;

		public double getCalcHeight() {
			return calcBase - calcTop;
		}
	}

	public CollisionAvoider(double top, double bottom, double minHeight, double width, double maxWidth) {
	}

	public void setWidths(double width, double maxWidth) {
		throw new UnsupportedOperationException(TODO);
	}

	public void setPrefBorrowDir(int dir) {
		throw new UnsupportedOperationException(TODO);
	}

	public void add(Datapoint dp, double topUnits, double baseUnits, double topAge, double baseAge, StringWrappingInfo swi) {
		throw new UnsupportedOperationException(TODO);
	}

	public int getNumNodes() {
		throw new UnsupportedOperationException(TODO);
	}

	public Node getAt(int i) {
		throw new UnsupportedOperationException(TODO);
	}

	public void fillHoles() {
		throw new UnsupportedOperationException(TODO);
	}

	public void pack() {
		throw new UnsupportedOperationException(TODO);
	}
}
