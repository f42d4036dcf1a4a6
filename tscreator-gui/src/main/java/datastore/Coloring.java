package datastore;

import gui.FontManager;
import gui.ImageGenerator;
import gui.Settings;
import gui.StringWrappingInfo;
import gui.TSCFont;
import gui.TSCreator;

import java.awt.Color;
import java.util.Scanner;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The colouring of a column: one colour, or coloured by geologic time. **/
public class Coloring {
	/** Markers for "coloured by geologic time" in a scheme; the named ones write each unit's name. **/
	public static final Coloring USGS = new Coloring("USGS", false);
	public static final Coloring UNESCO = new Coloring("UNESCO", false);
	public static final Coloring NAMED_USGS = new Coloring("USGS", true);
	public static final Coloring NAMED_UNESCO = new Coloring("UNESCO", true);

	/** The single colour, null for a geologic-time colouring. **/
	public Color oneColor;
	/** The geologic-time scheme, "USGS" or "UNESCO", and whether unit names are written. **/
	String scheme;
	boolean named;

	public Coloring(Color c) {
		oneColor = c;
	}

	Coloring(String scheme, boolean named) {
		this.scheme = scheme;
		this.named = named;
	}

	/** The text of a colour: r/g/b, or USGS, UNESCO, named USGS, named UNESCO. **/
	public String toString() {
		if (oneColor != null) {
			return oneColor.getRed() + "/" + oneColor.getGreen() + "/" + oneColor.getBlue();
		}
		return (named ? "named " : "") + scheme;
	}

	/**
	 * Reads the text of a colour, as toString writes it (words in any case): null for an empty
	 * text; NumberFormatException, as for a bad number, for one that is not a colour.
	 */
	static Coloring parse(String text) {
		text = text.trim();
		if (text.length() == 0) {
			return null;
		}
		Coloring[] markers = { USGS, UNESCO, NAMED_USGS, NAMED_UNESCO };
		for (int i = 0; i < markers.length; i++) {
			if (markers[i].toString().equalsIgnoreCase(text)) {
				return markers[i];
			}
		}
		String[] rgb = text.split("/");
		if (rgb.length != 3) {
			throw new NumberFormatException("unknown colour: " + text);
		}
		return new Coloring(new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim())));
	}

	/** A geologic-time unit: level (1 eon, 2 era, 3 period), name, top and base age, colour per scheme. **/
	static class Unit {
		int level;
		String name;
		double top, base;
		Color usgs, unesco;
	}

	/** The units of GeologicTimeColors.txt, coarser ones first; read on first use. **/
	static Vector units;

	static synchronized Vector getUnits() {
		if (units == null) {
			units = new Vector();
			Scanner in = new Scanner(TSCreator.getInputStream("GeologicTimeColors.txt"), "UTF-8");
			in.nextLine();
			while (in.hasNextLine()) {
				String[] f = in.nextLine().split("\t");
				Unit u = new Unit();
				u.level = Integer.parseInt(f[0]);
				u.name = f[1];
				u.top = Double.parseDouble(f[2]);
				u.base = Double.parseDouble(f[3]);
				u.usgs = new Color(Integer.parseInt(f[4]), Integer.parseInt(f[5]), Integer.parseInt(f[6]));
				u.unesco = new Color(Integer.parseInt(f[7]), Integer.parseInt(f[8]), Integer.parseInt(f[9]));
				units.add(u);
			}
			in.close();
		}
		return units;
	}

	Color colorOf(Unit u) {
		return "UNESCO".equals(scheme) ? u.unesco : u.usgs;
	}

	/** oneColor, else the colour of the finest unit holding the interval, white where none. **/
	public Color getColor(double topAge, double baseAge) {
		if (oneColor != null) {
			return oneColor;
		}
		Unit found = null;
		Vector units = getUnits();
		for (int i = 0; i < units.size(); i++) {
			Unit u = (Unit) units.get(i);
			if (u.top <= topAge && baseAge <= u.base && (found == null || u.level > found.level)) {
				found = u;
			}
		}
		return found == null ? Color.white : colorOf(found);
	}

	/**
	 * Fills the box with the colour, or with one band per unit of level up to maxChronostratLevel
	 * in the shown ages; the named colourings write a unit's name where no finer unit covers it.
	 */
	public void drawColoring(ImageGenerator ig, double x, double y, double w, double h, Settings settings, int maxChronostratLevel) {
		if (oneColor != null) {
			ig.drawRect(x, y, w, h, fill(oneColor));
			return;
		}
		drawDefaultColoring(ig, x, y, w, h, settings);
		Vector units = getUnits();
		for (int i = 0; i < units.size(); i++) {
			Unit u = (Unit) units.get(i);
			double top = Math.max(u.top, settings.topAge), base = Math.min(u.base, settings.baseAge);
			if (u.level > maxChronostratLevel || top >= base) {
				continue;
			}
			double ytop = ImageGenerator.getYFromYear(top, y, settings);
			double yh = ImageGenerator.getYFromYear(base, y, settings) - ytop;
			Color c = colorOf(u);
			ig.drawRect(x, ytop, w, yh, fill(c));
			boolean covered = !named;
			for (int j = 0; named && j < units.size(); j++) {
				Unit v = (Unit) units.get(j);
				covered |= v.level > u.level && v.level <= maxChronostratLevel && v.top < base && v.base > top;
			}
			if (!covered) {
				TSCFont font = FontManager.defaultFonts[FontManager.ZONE_COL_LABEL_FONT];
				ig.drawString(ig.getSWIOneLine(u.name, font, StringWrappingInfo.NORMAL), x, ytop, w, yh, 3, 0, font.getSizeInt(), getStyle(c));
			}
		}
	}

	/** The plain white box of a column without a colour. **/
	public static void drawDefaultColoring(ImageGenerator ig, double x, double y, double w, double h, Settings settings) {
		ig.drawRect(x, y, w, h, fill(Color.white));
	}

	static String fill(Color c) {
		return "stroke-width: 0; fill: rgb(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ");";
	}

	/** The SVG text style readable on the background: white text on dark colours, else black. **/
	public static String getStyle(Color background) {
		double luma = 0.299 * background.getRed() + 0.587 * background.getGreen() + 0.114 * background.getBlue();
		return luma < 128 ? "fill: white;" : "fill: black;";
	}

	/** The colour written as the text of the setting element; null when it has none. **/
	public static Coloring readSettings(Element setting, Settings settings) {
		return parse(Settings.getNodeTextContent(setting));
	}

	public void writeSettings(Element element, Document doc) {
		Settings.setNodeTextContent(element, toString(), doc);
	}
}
