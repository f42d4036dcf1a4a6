/*
 * Loads a small datafile into a shared Datastore, draws it to an SVG Document with ImageGenerator
 * and inspects the SVG-namespace elements by tag name. draw() clears and reloads the store and
 * resets the shared Settings before each drawing. That lets a test draw, change a column or a
 * setting, and redraw with the same objects. The tests cover titles and ruler labels, column
 * widths, facies patterns in defs, clipped freehand paths, overlay colours, range bars with arrow
 * heads and popup titles.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import datastore.Datapoint;
import datastore.Datastore;
import datastore.EventColumn;
import datastore.RulerColumn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Draws the small datafile in test/resources/chart as the program does. **/
public class ChartDrawingTest {
	Datastore ds = new Datastore();
	Settings settings = new Settings();

	/**
	 * ranges switches Fossils from single events to range drawing, and popups sets whether popup
	 * texts are drawn.
	 */
	Document draw(boolean ranges, boolean popups) throws Exception {
		ds.clear();
		ds.load("src/test/resources/chart/chart.txt", false);
		EventColumn fossils = (EventColumn) ds.getColumnByName("Fossils");
		fossils.setSelected(true);
		fossils.type = ranges ? EventColumn.DRAW_RANGES : EventColumn.DRAW_EVENTS;
		settings.topAge = 0;
		settings.baseAge = 40;
		settings.unitsPerMY = 10;
		settings.doPopups = popups;
		return new ImageGenerator(settings).drawChart(ds);
	}

	/**
	 * Returns the matching elements in document order, so callers can take the last one or compare
	 * positions.
	 */
	static List elements(Document doc, String name) {
		List list = new ArrayList();
		NodeList nl = doc.getElementsByTagNameNS(ImageGenerator.SVG_NS, name);
		for (int i = 0; i < nl.getLength(); i++) {
			list.add(nl.item(i));
		}
		return list;
	}

	static List texts(Document doc) {
		List list = new ArrayList();
		for (Object o : elements(doc, "text")) {
			list.add(((Element) o).getTextContent());
		}
		return list;
	}

	@Test
	public void theChartShowsEveryTitleAndRulerLabelsOnlyAtLabelMultiples() throws Exception {
		List texts = texts(draw(false, true));
		for (String title : new String[] { "Age", "Chart", "Fossils", "Rocks", "Sketch", "Species A", "Species B" }) {
			assertTrue(title + " in " + texts, texts.contains(title));
		}
		double interval = ((RulerColumn) ds.getColumnByName("Age")).labelInterval;
		List labels = new ArrayList();
		for (Object t : texts) {
			// Only all-digit texts count as ruler labels. From 0 to 40 Ma they run every 5, and 40
			// itself is not among them.
			if (((String) t).matches("\\d+")) {
				assertTrue(t + " not a multiple of " + interval, Settings.isMultiple(Double.parseDouble((String) t), interval));
				labels.add(t);
			}
		}
		assertEquals("[0, 5, 10, 15, 20, 25, 30, 35]", labels.toString());
	}

	@Test
	public void closeRulerLabelsAndFractionalColumnWidthsAreDrawnWhole() throws Exception {
		draw(false, true);
		// The 60.5 stays fractional in the Chart column's width, which is checked against a sum
		// that includes two borders.
		ds.getColumnByName("Rocks").setWidth(60.5);
		settings.topAge = 100;
		settings.baseAge = 110;
		settings.unitsPerMY = 20;
		String texts = texts(new ImageGenerator(settings).drawChart(ds)).toString();
		// At 20 units per MY over a 10 Myr span, every whole age from 100 to 109 gets a label.
		assertTrue(texts, texts.contains("100, 101, 102, 103, 104, 105, 106, 107, 108, 109"));
		assertEquals(250 + 60.5 + 100 + 2 * Settings.BORDER_WIDTH, ds.getColumnByName("Chart").getMyWidth(), 0);
		// a top above 0, as the starting margin gives: the steps added up from -1 label 0, not -0
		settings.topAge = -1;
		settings.baseAge = 2;
		settings.unitsPerMY = 30;
		texts = texts(new ImageGenerator(settings).drawChart(ds)).toString();
		assertTrue(texts, texts.contains(", 0, 1,"));
	}

	@Test
	public void faciesUnitsAreFilledWithPatternsInDefsAndFreehandShapesAreClipped() throws Exception {
		Document doc = draw(false, true);
		boolean shale = false;
		for (Object o : elements(doc, "rect")) {
			shale |= ((Element) o).getAttribute("style").contains("fill: url(#FaciesColumn_shale)");
		}
		assertTrue(shale);
		Element pattern = doc.getElementById("FaciesColumn_shale");
		assertEquals("pattern", pattern.getLocalName());
		assertEquals("defs", pattern.getParentNode().getLocalName());
		List paths = elements(doc, "path");
		// The last path in document order is the freehand shape. Its clip-path value url(#id) is
		// cut down to the id so the referenced element can be looked up.
		Element path = (Element) paths.get(paths.size() - 1);
		Element group = (Element) path.getParentNode();
		String clip = group.getAttribute("clip-path").replaceAll("url\\(#(.*)\\)", "$1");
		assertEquals("clipPath", doc.getElementById(clip).getLocalName());
		assertTrue(path.getAttribute("style").contains("stroke: blue"));
		// The d string must be a move, exactly three cubic curve segments and a close, shaped like
		// M a C b C c C d Z.
		assertTrue(path.getAttribute("d"), path.getAttribute("d").matches("M[^C]*( C[^C]*){3} Z"));
	}

	@Test
	public void anOverlayWithoutAColourLeavesItsHostVisible() throws Exception {
		String shaleX = null;
		List coverings = new ArrayList();
		for (Object o : elements(draw(false, true), "rect")) {
			Element r = (Element) o;
			// Rects that come after the shale rect, share its x and have a solid rgb fill would
			// hide the pattern, and none may exist.
			if (r.getAttribute("style").contains("#FaciesColumn_shale")) {
				shaleX = r.getAttribute("x");
			} else if (r.getAttribute("x").equals(shaleX) && r.getAttribute("style").contains("fill: rgb(")) {
				coverings.add(r.getAttribute("style"));
			}
		}
		assertEquals("[]", coverings.toString());
	}

	/** The lengths of the range bars, then the number of arrow head strokes. **/
	static String bars(Document doc) {
		List bars = new ArrayList(), heads = new ArrayList();
		for (Object o : elements(doc, "line")) {
			Element l = (Element) o;
			// Vertical lines, where x1 equals x2, are bars and are recorded by rounded length.
			// Other lines in the range style are arrow head strokes, of which only the count is
			// returned.
			if (l.getAttribute("style").equals(EventColumn.RANGE_LINE_STYLE)) {
				double length = Math.abs(Double.parseDouble(l.getAttribute("y1")) - Double.parseDouble(l.getAttribute("y2")));
				(l.getAttribute("x1").equals(l.getAttribute("x2")) ? bars : heads).add(Math.round(length));
			}
		}
		return bars + " " + heads.size();
	}

	@Test
	public void rangesGiveOneBarPerPairAndAnArrowForAnOpenEnd() throws Exception {
		// draw() sets 10 units per MY, so Species A's range of 30 - 12.5 = 17.5 Myr becomes a 175
		// unit bar.
		Document doc = draw(true, true);
		// Species A from 30 to 12.5 Ma; Species B only a FAD, so a 10 unit stalk with a two-stroke head.
		assertEquals("[175, 10] 2", bars(doc));
		assertTrue(texts(doc).contains("Species B"));
		// a second FAD of Species A, at 35, stays open: the LAD at 12.5 ends one range only
		Datapoint fad = new Datapoint(35);
		fad.label = "Species A";
		fad.value = "FAD";
		ds.getColumnByName("Fossils").addData(fad);
		// The open FAD at 35 adds another 10 unit stalk and a second two-stroke head, making four
		// head strokes in all.
		assertEquals("[10, 175, 10] 4", bars(new ImageGenerator(settings).drawChart(ds)));
	}

	@Test
	public void popupsBecomeTitlesOnlyWhenTurnedOn() throws Exception {
		List titles = new ArrayList();
		for (Object o : elements(draw(false, true), "title")) {
			titles.add(((Element) o).getTextContent());
			// Each popup text becomes a title inside a g element. With popups off, the same chart
			// has no title element at all.
			assertEquals("g", ((Element) o).getParentNode().getLocalName());
		}
		assertTrue(titles.toString(), titles.contains("fossil popup") && titles.contains("mud popup"));
		assertEquals(0, elements(draw(false, false), "title").size());
	}
}
