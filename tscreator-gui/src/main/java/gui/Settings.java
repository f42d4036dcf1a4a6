package gui;

import datastore.Coloring;
import datastore.DataColumn;
import datastore.Datapoint;
import datastore.Datastore;

import gui.tree.CheckboxTreeCellEditor;
import gui.tree.CheckboxTreeCellRenderer;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Controls all aspects of the settings panel: the shown ages, the scale, popups and the columns. **/
public class Settings {
	/** The border styles draw 3 wide. **/
	public static final double BORDER_WIDTH = 3;

	/** The age interval shown, and the vertical scale in units per million years. **/
	public double topAge = 0, baseAge = 100, unitsPerMY = 30;
	public boolean doPopups = true;
	/** What the columns coloured by geologic time draw with, for the datastore's scheme. **/
	public Coloring variableColoring = Coloring.USGS, variableNamedColoring = Coloring.NAMED_USGS;

	/** The datastore whose columns the panel shows. **/
	public Datastore ds;

	/** The panel and its parts, once built. **/
	JPanel panel;
	JTextField topAgeField, baseAgeField, scaleField;
	JCheckBox popupsBox;
	JTree tree;
	DefaultTreeModel treeModel;
	JPanel optionsArea;
	/** The selected column, whose options are shown. **/
	DataColumn selected;
	/** Each column's font options panel, built once. **/
	Map fontOptions = new HashMap();

	/**
	 * Shows a newly loaded datastore: the shown interval starts 1 million years beyond its youngest
	 * and oldest data, so those are drawn, and the geologic-time colourings follow its scheme.
	 */
	public void setDatastore(Datastore ds) {
		this.ds = ds;
		double top = Double.POSITIVE_INFINITY, base = Double.NEGATIVE_INFINITY;
		for (Enumeration e = ds.rootColumn.depthFirstEnumeration(); e.hasMoreElements();) {
			DataColumn col = (DataColumn) e.nextElement();
			top = Math.min(top, col.minAge);
			base = Math.max(base, col.maxAge);
		}
		if (top <= base) {
			topAge = top - 1;
			baseAge = base + 1;
		}
		setColorScheme(ds.defaultColorScheme);
		fontOptions.clear();
		selected = null;
		showValues(true);
	}

	/** The settings panel: ages, scale, popups, the column tree and the selected column's options. **/
	public JPanel getPanel() {
		if (panel == null) {
			JPanel fields = new JPanel(new RiverLayout());
			topAgeField = new JTextField(8);
			baseAgeField = new JTextField(8);
			scaleField = new JTextField(8);
			popupsBox = new JCheckBox("Show popups");
			fields.add("p left", new JLabel("Top age:"));
			fields.add("tab", topAgeField);
			fields.add("br", new JLabel("Base age:"));
			fields.add("tab", baseAgeField);
			fields.add("br", new JLabel("Units per million years:"));
			fields.add("tab", scaleField);
			fields.add("br", popupsBox);
			treeModel = new DefaultTreeModel(ds.rootColumn);
			tree = new JTree(treeModel);
			tree.setCellRenderer(new CheckboxTreeCellRenderer());
			tree.setCellEditor(new CheckboxTreeCellEditor(tree));
			tree.setEditable(true);
			tree.addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					selected = e.getNewLeadSelectionPath() == null ? null : (DataColumn) e.getNewLeadSelectionPath().getLastPathComponent();
					showOptions();
				}
			});
			optionsArea = new JPanel(new BorderLayout());
			JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(tree), new JScrollPane(optionsArea));
			split.setDividerLocation(250);
			panel = new JPanel(new BorderLayout());
			panel.add(fields, BorderLayout.NORTH);
			panel.add(split, BorderLayout.CENTER);
			showValues(true);
		}
		return panel;
	}

	/** The column selected in the tree, null when none. **/
	public DataColumn getSelectedColumn() {
		return selected;
	}

	/** Shows the selected column's options panel and its font options. **/
	void showOptions() {
		optionsArea.removeAll();
		if (selected != null) {
			JPanel both = new JPanel(new BorderLayout());
			both.add(selected.getOptionsPanel(this), BorderLayout.NORTH);
			if (!fontOptions.containsKey(selected)) {
				fontOptions.put(selected, selected.getFontOptionsPanel());
			}
			both.add((JPanel) fontOptions.get(selected), BorderLayout.CENTER);
			optionsArea.add(both, BorderLayout.NORTH);
		}
		optionsArea.revalidate();
		optionsArea.repaint();
	}

	/** Puts the values into the panel, and the datastore's columns into the tree if newTree, else repaints its rows. **/
	void showValues(final boolean newTree) {
		if (panel == null) {
			return;
		}
		// the fields at once (setText may be called from any thread), so that applyAges reads them
		topAgeField.setText("" + topAge);
		baseAgeField.setText("" + baseAge);
		scaleField.setText("" + unitsPerMY);
		popupsBox.setSelected(doPopups);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// the row ticked last is still being edited; its panel would stay drawn where the row was
				tree.cancelEditing();
				if (newTree) {
					treeModel.setRoot(ds.rootColumn);
				} else {
					for (Enumeration e = ds.rootColumn.depthFirstEnumeration(); e.hasMoreElements();) {
						treeModel.nodeChanged((DataColumn) e.nextElement());
					}
				}
				showOptions();
			}
		});
	}

	/**
	 * Takes the panel's ages, scale and popups (a number that does not read keeps the old value),
	 * then grays out the columns without data in the interval.
	 */
	public void applyAges() {
		if (panel != null) {
			topAge = readNumber(topAgeField, topAge);
			baseAge = readNumber(baseAgeField, baseAge);
			unitsPerMY = readNumber(scaleField, unitsPerMY);
			doPopups = popupsBox.isSelected();
		}
		ds.rootColumn.grayOutIfEmpty(topAge, baseAge, true);
		showValues(false);
	}

	static double readNumber(JTextField field, double old) {
		try {
			return Double.parseDouble(field.getText().trim());
		} catch (NumberFormatException e) {
			return old;
		}
	}

	/** Saves the panel's values and the root column's settings (its columns, as the tree) to an XML file. **/
	public void saveSettings(File file) throws Exception {
		applyAges();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("settings");
		doc.appendChild(root);
		root.appendChild(createSimpleSetting(doc, "topAge", "" + topAge));
		root.appendChild(createSimpleSetting(doc, "baseAge", "" + baseAge));
		root.appendChild(createSimpleSetting(doc, "unitsPerMY", "" + unitsPerMY));
		root.appendChild(createSimpleSetting(doc, "doPopups", "" + doPopups));
		Element columnE = doc.createElement("column");
		ds.rootColumn.writeSettings(columnE, doc);
		root.appendChild(columnE);
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(new DOMSource(doc), new StreamResult(file));
	}

	/** Loads a settings file onto the loaded datastore; a setting that does not read is skipped. **/
	public void loadSettings(File file) throws Exception {
		NodeList nl = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement().getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element) nl.item(i);
			String name = e.getAttribute("name"), value = getNodeTextContent(e).trim();
			try {
				if (e.getNodeName().equals("column")) {
					ds.rootColumn.setLoaded(false);
					ds.rootColumn.readSettings(e, this);
				} else if (name.equals("topAge")) {
					topAge = Double.parseDouble(value);
				} else if (name.equals("baseAge")) {
					baseAge = Double.parseDouble(value);
				} else if (name.equals("unitsPerMY")) {
					unitsPerMY = Double.parseDouble(value);
				} else if (name.equals("doPopups")) {
					doPopups = Boolean.valueOf(value);
				}
			} catch (NumberFormatException ex) {
			}
		}
		fontOptions.clear();
		showValues(false);
	}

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
