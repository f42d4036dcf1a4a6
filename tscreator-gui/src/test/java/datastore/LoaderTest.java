/*
 * Tests how Datastore reads datafiles: the column tree it builds, datapoint fields, freehand
 * drawings on columns, error messages with their line numbers, adding a second file to what is
 * loaded, and byte-order marks. The helpers flatten loaded structures into strings, so each check
 * is a single assertEquals. load() does not clear ds, so successive calls add up.
 */
package datastore;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.stream.Collectors;

import org.junit.Test;

public class LoaderTest {
	Datastore ds = new Datastore();

	/** The column tree by name and type, checking that the drawn and the shown children agree. **/
	static String tree(DataColumn c) {
		// Every column in the tree must be a real one, and a meta column's subColumns must equal
		// its children() in order; the result reads "name:Type[child, child]".
		assertFalse(c.placeHolder);
		String s = c.name + ":" + c.getClass().getSimpleName();
		if (c instanceof MetaColumn) {
			assertEquals(((MetaColumn) c).subColumns, Collections.list(c.children()));
			s += ((MetaColumn) c).subColumns.stream().map(d -> tree((DataColumn) d)).collect(Collectors.toList());
		}
		return s;
	}

	static String points(DataColumn c) {
		String s = "";
		for (Iterator i = c.getData(); i.hasNext();) {
			Datapoint p = (Datapoint) i.next();
			// One "label/age/value/lineType/popup; " entry per datapoint, with "/breaker" only on
			// breakers; an absent popup prints as null.
			s += p.label + "/" + p.baseAge + "/" + p.value + "/" + p.lineType + "/" + p.popup + (p.breaker ? "/breaker" : "") + "; ";
		}
		return s;
	}

	static String shapes(FreehandColumn c) {
		String s = "";
		for (Object o : c.primitives) {
			FreehandColumn.Polygon p = (FreehandColumn.Polygon) o;
			s += p.closed + " " + p.stroke + " " + p.fill + " " + p.faciesFill + " " + p.popup;
			for (Object q : p.points) {
				FreehandColumn.Polygon.Point pt = (FreehandColumn.Polygon.Point) q;
				// A "!" after a point marks it as not smooth.
				s += " " + pt.x + "," + pt.y + (pt.smooth ? "" : "!");
			}
		}
		return s;
	}

	void load(String text) throws Exception {
		ds.load(new ByteArrayInputStream(text.getBytes("UTF-8")));
	}

	@Test
	public void loadsDatafile() throws Exception {
		ds.clear();
		ds.load("src/test/resources/datafiles/Chart.txt", false);
		assertNull(ds.errors);
		assertEquals("Chart title:MetaColumn[Age:RulerColumn, Chart:MetaColumn[Rocks:MetaColumn[Lithology:FaciesColumn], Fossils:EventColumn]]", tree(ds.rootColumn));
		assertEquals("Ma", ds.units);
		assertEquals(new SimpleDateFormat("M/d/yyyy").parse("3/15/2001"), ds.oldestDataDate);
		assertSame(Coloring.UNESCO, ds.defaultColorScheme);

		DataColumn fossils = ds.getColumnByName("Fossils");
		assertEquals("Species A/12.5/FAD/2/first seen; Species A/30.0/LAD/1/null; Impact/66.0/EVENT/3/null; ", points(fossils));
		assertEquals("200/220/255 Fossil events 200.0", fossils.color + " " + fossils.popup + " " + fossils.getMyWidth());
		FreehandColumn sketch = (FreehandColumn) fossils.underlays.get(0);
		// Both the underlay and, below, the overlay point back to the column they belong to
		// through their underlay field.
		assertSame(fossils, sketch.underlay);
		assertEquals("false blue none null null 10.0,20.0 20.0,30.0", shapes(sketch));

		DataColumn lithology = ds.getColumnByName("Lithology");
		assertEquals("Sand/10.0/sandstone/0/null; /20.0/TOP/0/null/breaker; Mud/40.0/shale/0/muddy; ", points(lithology));
		FreehandColumn drawing = (FreehandColumn) lithology.overlays.get(0);
		assertSame(lithology, drawing.underlay);
		assertSame(Coloring.USGS, drawing.color);
		assertEquals("true black red limestone a shape 0.0,10.0 50.0,60.0!", shapes(drawing));
		// The test expects 60, older than the oldest lithology datapoint at 40.0; the drawing's
		// last point has y 60.0.
		assertEquals(60, lithology.maxAge, 0);
	}

	@Test
	public void reportsMistakesAndLoadsTheRest() throws Exception {
		ds.clear();
		ds.load("src/test/resources/datafiles/Chart.txt", false);
		load("\nformat version:\t1.0\nage units:\tMyr\n\tstray\t1\tFAD\nBad\tdiagram\n\tx\t1\tFAD\nMore\tevent\n\tNo age\t\tFAD\n\tKept\t5\tLAD\n");
		assertEquals("line 3: age units Myr do not match Ma\nline 4: data row without a column header\nline 5: unknown column type: diagram\nline 8: bad age: ''", ds.errors);
		assertEquals("Kept/5.0/LAD/1/null; ", points(ds.getColumnByName("More")));
	}

	@Test
	public void groupsWithColumnsAreListedFromEveryFile() throws Exception {
		ds.clear();
		// "Missing" names no column and is left out of the tree; the second file extends the group
		// "Other", adding "Sub" after "Col".
		load("format version:\t1.0\nChart\t:\tMissing\nOther\t:\tCol\nCol\tevent\n");
		assertEquals("Chart title:MetaColumn[Age:RulerColumn, Other:MetaColumn[Col:EventColumn]]", tree(ds.rootColumn));
		load("format version:\t1.0\nOther\t:\tSub\nSub\t:\tSea\nSea\tfacies\n");
		assertEquals("Chart title:MetaColumn[Age:RulerColumn, Other:MetaColumn[Col:EventColumn, Sub:MetaColumn[Sea:FaciesColumn]]]", tree(ds.rootColumn));
	}

	@Test(expected = ParseException.class)
	public void rejectsOtherText() throws Exception {
		// Text with no format line is rejected by a ParseException rather than an error entry.
		load("Dear reader,\n\tthis is a letter.\n");
	}

	@Test
	public void readsByteOrderMark() throws Exception {
		// The leading U+FEFF becomes each encoding's byte-order mark, so "Zürich" loads intact
		// only if the mark picks the decoding.
		String text = "\ufeffformat version:\t1.0\nPlaces\tevent\n\tZ\u00fcrich\t1\tEVENT\n";
		for (String encoding : new String[] { "UTF-8", "UTF-16LE" }) {
			ds.clear();
			ds.load(new ByteArrayInputStream(text.getBytes(encoding)));
			assertNull(ds.errors);
			assertEquals("Z\u00fcrich/1.0/EVENT/1/null; ", points(ds.getColumnByName("Places")));
		}
	}

	@Test
	public void loadsExampleDatafile() throws Exception {
		ds.clear();
		// The same datafile the program loads and draws at start.
		ds.load(Datastore.class.getResourceAsStream("/ExampleDatafile.txt"));
		assertNull(ds.errors);
	}
}
