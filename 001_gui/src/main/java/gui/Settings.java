package gui;

import datastore.Coloring;
import datastore.DataColumn;
import datastore.Datapoint;

import javax.swing.tree.DefaultTreeModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Controls all aspects of the settings panel: the shown ages, the scale, popups and the columns. **/
public class Settings {
	/** The border styles draw 3 wide. **/
	public static final double BORDER_WIDTH = 3;

	/** The age interval shown, and the vertical scale in units per million years. **/
	public double topAge = 0, baseAge = 100, unitsPerMY = 30;
	public boolean doPopups = true;
	/** What the columns coloured by geologic time draw with, for the datastore's scheme. **/
	public Coloring variableColoring = Coloring.USGS, variableNamedColoring = Coloring.NAMED_USGS;

	/** The column tree's model, once the panel has been built. **/
	DefaultTreeModel treeModel;

	/** Makes the geologic-time colourings follow the scheme (a datastore's defaultColorScheme). **/
	public void setColorScheme(Coloring scheme) {
		boolean unesco = scheme == Coloring.UNESCO || scheme == Coloring.NAMED_UNESCO;
		variableColoring = unesco ? Coloring.UNESCO : Coloring.USGS;
		variableNamedColoring = unesco ? Coloring.NAMED_UNESCO : Coloring.NAMED_USGS;
	}

	/** Tells the column tree that the column changed, as its name. **/
	public void nodeChanged(DataColumn col) {
		if (treeModel != null) {
			treeModel.nodeChanged(col);
		}
	}

	/** Tells the column tree that the column's children changed. **/
	public void nodeStructureChanged(DataColumn col) {
		if (treeModel != null) {
			treeModel.nodeStructureChanged(col);
		}
	}

	/** The SVG dash style appended to a line style for a Datapoint line type. **/
	public static String getStroke(int lineType) {
		if (lineType == Datapoint.DASHED_LINE) {
			return " stroke-dasharray: 6, 3;";
		} else if (lineType == Datapoint.DOTTED_LINE) {
			return " stroke-dasharray: 1, 2;";
		}
		return "";
	}

	/** True when value is a whole multiple of interval, up to rounding error. **/
	public static boolean isMultiple(double value, double interval) {
		double times = value / interval;
		return Math.abs(times - Math.rint(times)) < 0.000001;
	}

	/** A setting element: <setting name="name">value</setting>, no text for a null value. **/
	public static Element createSimpleSetting(Document doc, String name, String value) {
		Element e = doc.createElement("setting");
		e.setAttribute("name", name);
		if (value != null) {
			e.appendChild(doc.createTextNode(value));
		}
		return e;
	}

	/** The text inside the element, "" when it has none. **/
	public static String getNodeTextContent(Element e) {
		StringBuffer text = new StringBuffer();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			}
		}
		return text.toString();
	}

	/** Replaces the text inside the element. **/
	public static void setNodeTextContent(Element e, String text, Document doc) {
		while (e.getFirstChild() != null) {
			e.removeChild(e.getFirstChild());
		}
		e.appendChild(doc.createTextNode(text));
	}
}
