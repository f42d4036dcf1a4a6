package datastore;

import gui.ImageGenerator;
import gui.Settings;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The colouring of a column: one colour, or coloured by geologic time. **/
public class Coloring {
	static final String TODO = "issue 5: draw the chart";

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
	 * text; IllegalArgumentException for one that is not a colour.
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
			throw new IllegalArgumentException("unknown colour: " + text);
		}
		return new Coloring(new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim())));
	}

	public Color getColor(double topAge, double baseAge) {
		throw new UnsupportedOperationException(TODO);
	}

	public void drawColoring(ImageGenerator ig, double x, double y, double w, double h, Settings settings, int maxChronostratLevel) {
		throw new UnsupportedOperationException(TODO);
	}

	public static void drawDefaultColoring(ImageGenerator ig, double x, double y, double w, double h, Settings settings) {
		throw new UnsupportedOperationException(TODO);
	}

	public static String getStyle(Color background) {
		throw new UnsupportedOperationException(TODO);
	}

	/** The colour written as the text of the setting element; null when it has none. **/
	public static Coloring readSettings(Element setting, Settings settings) {
		return parse(Settings.getNodeTextContent(setting));
	}

	public void writeSettings(Element element, Document doc) {
		Settings.setNodeTextContent(element, toString(), doc);
	}
}
