/*
 * Loads a small datafile from memory and checks the table model each column gives per series
 * index, flattened by table() into its header cells and then its rows.
 */
package datastore;

import static org.junit.Assert.assertEquals;

import gui.SpreadSheetTableModel;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The tables of a column's raw data window (ColumnDataEditor), one per series. **/
public class SeriesModelTest {

	static String table(SpreadSheetTableModel model) {
		String s = "";
		for (int c = 0; c < model.getColumnCount(); ++c) {
			s += model.getColumnName(c) + "|";
		}
		for (int r = 0; r < model.getRowCount(); ++r) {
			s += "; ";
			for (int c = 0; c < model.getColumnCount(); ++c) {
				s += model.getValueAt(r, c) + "|";
			}
		}
		return s;
	}

	@Test
	public void eachSeriesShowsItsDatapointsAsInTheDatafile() throws Exception {
		Datastore ds = new Datastore();
		ds.load(new ByteArrayInputStream(("format version:\t1.0\nChart\t:\tFossils\tRocks\n"
				+ "Fossils\tevent\n\tOld\t30\tFAD\n\tYoung\t10\tFAD\tdashed\tfirst seen\n\tGone\t20\tLAD\n"
				+ "Rocks\tfacies\n\tshale\tUnit 2\t40\tmarine\n\tTOP\t\t5\n").getBytes("UTF-8")));
		DataColumn fossils = ds.getColumnByName("Fossils");
		// Series 0 holds the FAD points in datafile order and series 1 the LAD point; a missing
		// line type shows as solid.
		assertEquals("Label|Age|Line type|Popup|; Old|30.0|solid|null|; Young|10.0|dashed|first seen|",
				table(fossils.getSeriesModel(0)));
		assertEquals("Label|Age|Line type|Popup|; Gone|20.0|solid|null|", table(fossils.getSeriesModel(1)));
		// The datafile's first field (shale) fills Value and its second (Unit 2) fills Label, and
		// the TOP row at 5.0 comes before the one at 40.0, though the datafile lists it after.
		assertEquals("Label|Age|Value|Popup|; |5.0|TOP|null|; Unit 2|40.0|shale|marine|",
				table(ds.getColumnByName("Rocks").getSeriesModel(0)));
	}
}
