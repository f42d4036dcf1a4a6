/*
 * Saves edited chart settings to a temporary XML file and loads them onto a TSCreator that has
 * just opened the same datafile. It checks that these all come back: the ages, one column's width,
 * name, draw type, range order and label font, another column's selection and colour, the ruler's
 * mirroring and the sub-column order. It then spoils values in the saved text and loads again.
 * Each bad number must fall back to what the opened file gives, while the values around it still
 * load.
 */
package datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.FontManager;
import gui.TSCFont;
import gui.TSCreator;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Saving chart settings and loading them onto the datafile loaded afresh, as the File menu does. **/
public class SettingsFileTest {
	static final File CHART = new File("src/test/resources/window/chart.txt");

	/**
	 * Every TSCreator in the test opens the same file, so what the settings restore is measured
	 * against an untouched chart.
	 */
	static TSCreator open() {
		TSCreator tsc = new TSCreator();
		tsc.openDatafiles(new File[] { CHART });
		return tsc;
	}

	@Test
	public void savedSettingsComeBackAndAMalformedNumberSkipsOnlyItself() throws Exception {
		TSCreator tsc = open();
		tsc.settings.topAge = 2;
		tsc.settings.baseAge = 50;
		EventColumn fossils = (EventColumn) tsc.ds.getColumnByName("Fossils");
		fossils.setWidth(321);
		fossils.setName("Fossil ranges");
		fossils.type = EventColumn.DRAW_RANGES;
		fossils.rangeSort = EventColumn.RangeComparator.ALPHABETICAL;
		fossils.fonts.setFont(FontManager.EVENT_COL_LABEL_FONT, new TSCFont("Courier", Font.BOLD, 9));
		tsc.drawChart();
		DataColumn rocks = tsc.ds.getColumnByName("Rocks");
		rocks.setSelected(false);
		rocks.setColor(new Coloring(new Color(1, 2, 3)));
		((RulerColumn) tsc.ds.getColumnByName("Age")).mirrored = true;
		((MetaColumn) tsc.ds.getColumnByName("Chart")).moveColumn(rocks, -1);
		// Moving Rocks by -1 puts it before Fossils, which the loaded tree must show as [Rocks,
		// Fossil ranges]; the renamed column is looked up by its new name.
		File file = File.createTempFile("settings", ".xml");
		file.deleteOnExit();
		tsc.settings.saveSettings(file);

		TSCreator fresh = open();
		fresh.settings.loadSettings(file);
		assertEquals(2, fresh.settings.topAge, 0);
		assertEquals(50, fresh.settings.baseAge, 0);
		EventColumn f = (EventColumn) fresh.ds.getColumnByName("Fossil ranges");
		assertEquals(321, f.getMyWidth(), 0);
		assertEquals(EventColumn.DRAW_RANGES, f.type);
		assertEquals(EventColumn.RangeComparator.ALPHABETICAL, f.rangeSort);
		TSCFont font = f.fonts.getFont(FontManager.EVENT_COL_LABEL_FONT);
		assertTrue(font.getFamily().equals("Courier") && font.isBold() && font.getSize() == 9);
		DataColumn r = fresh.ds.getColumnByName("Rocks");
		assertFalse(r.isSelected());
		assertEquals(new Color(1, 2, 3), r.color.oneColor);
		assertTrue(((RulerColumn) fresh.ds.getColumnByName("Age")).mirrored);
		assertEquals("[Rocks, Fossil ranges]", ((MetaColumn) fresh.ds.getColumnByName("Chart")).subColumns.toString());

		// The saved file holds numbers as element text such as 321.0. Because 3x1 and 5O cannot be
		// parsed, the width stays 200 and the base age 41, as on opening, while topAge 2 and the
		// draw type still load.
		Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath())).replace(">321.0<", ">3x1<").replace(">50.0<", ">5O<").replace(">1/2/3<", ">lightblue<").getBytes());
		TSCreator damaged = open();
		damaged.settings.loadSettings(file);
		f = (EventColumn) damaged.ds.getColumnByName("Fossil ranges");
		assertEquals(200, f.getMyWidth(), 0);
		assertEquals(EventColumn.DRAW_RANGES, f.type);
		assertEquals(41, damaged.settings.baseAge, 0);
		assertEquals(2, damaged.settings.topAge, 0);
	}
}
