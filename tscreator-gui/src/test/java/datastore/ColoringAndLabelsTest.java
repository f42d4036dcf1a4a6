/*
 * Tests drawing by putting one selected event column into a fresh datastore, drawing it with
 * ImageGenerator and reading the SVG document's text and rect elements. chart() rebuilds the
 * datastore on every call, so a test can change the column's data, colouring or the default scheme
 * and draw again. find and rectStyles then read back label positions, label styles and fills.
 */
package datastore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gui.FontManager;
import gui.ImageGenerator;
import gui.Settings;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Column colourings and event labels as the chart draws them. **/
public class ColoringAndLabelsTest {
	Settings settings = new Settings();
	Datastore ds = new Datastore();
	EventColumn col = new EventColumn("Fossils");

	Document chart() {
		// Saving the scheme before clear() and setting it back afterwards keeps a scheme chosen
		// with setDefaultColorScheme for the drawing, whatever clear() does to it.
		Coloring scheme = ds.defaultColorScheme;
		ds.clear();
		ds.setDefaultColorScheme(scheme);
		col.setSelected(true);
		ds.addColumn(col);
		ds.rootColumn.clearPlaceholders();
		return new ImageGenerator(settings).drawChart(ds);
	}

	/** The first element of the tag whose text starts so, else null. **/
	static Element find(Document doc, String tag, String text) {
		// Matching is by prefix and returns the first in document order; with labels "Species 0"
		// to "Species 9" no label is a prefix of another.
		NodeList l = doc.getElementsByTagName(tag);
		for (int i = 0; i < l.getLength(); i++) {
			if (l.item(i).getTextContent().startsWith(text)) {
				return (Element) l.item(i);
			}
		}
		return null;
	}

	static String rectStyles(Document doc) {
		StringBuffer s = new StringBuffer();
		// Styles are joined with no separator, so a test can only ask whether a fragment such as a
		// fill appears on some rect.
		NodeList l = doc.getElementsByTagName("rect");
		for (int i = 0; i < l.getLength(); i++) {
			s.append(((Element) l.item(i)).getAttribute("style"));
		}
		return s.toString();
	}

	@Test
	public void closeFadLabelsAreStackedInOrderWithoutOverlapping() {
		// Ten FAD points at ages 10.00, 10.05, ... 10.45; their labels must come out in this
		// order, each at least one label line below the one before.
		for (int i = 0; i < 10; i++) {
			Datapoint p = new Datapoint(10 + i * 0.05);
			p.label = "Species " + i;
			p.value = "FAD";
			col.addData(p);
		}
		settings.baseAge = 20;
		Document doc = chart();
		double height = new ImageGenerator(settings).getSWIOneLine("Species 0", FontManager.defaultFonts[FontManager.EVENT_COL_LABEL_FONT], 1).getHeight();
		// Starting at negative infinity lets the first label pass; the 0.000001 below absorbs
		// rounding in the y values.
		double last = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < 10; i++) {
			double y = Double.parseDouble(find(doc, "text", "Species " + i).getAttribute("y"));
			assertTrue(y - last >= height - 0.000001);
			last = y;
		}
	}

	@Test
	public void geologicTimeColoringFollowsTheSchemeAndNamesTheFinestUnits() {
		settings.baseAge = 300;
		col.setColor(Coloring.USGS);
		// The column keeps USGS colouring and only the datastore's default scheme changes to
		// UNESCO between the two drawings; the fill named paleogene is expected in the second
		// only.
		String usgs = rectStyles(chart());
		ds.setDefaultColorScheme(Coloring.UNESCO);
		String unesco = rectStyles(chart());
		String paleogene = "fill: rgb(253,154,82)";
		assertTrue(unesco.contains(paleogene));
		assertFalse(usgs.contains(paleogene));

		// With NAMED_USGS the test expects no "Cenozoic" text, but Neogene and Triassic labels, in
		// black and white text respectively.
		col.setColor(Coloring.NAMED_USGS);
		Document doc = chart();
		assertNull(find(doc, "text", "Cenozoic"));
		assertTrue(find(doc, "text", "Neogene").getAttribute("style").contains("fill: black"));
		assertTrue(find(doc, "text", "Triassic").getAttribute("style").contains("fill: white"));
	}
}
