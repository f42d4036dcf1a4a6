package datastore;

import gui.ImageGenerator;
import gui.Settings;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The colouring of a column: one colour, or coloured by geologic time. **/
public class Coloring {
	static final String TODO = "issue 5: draw the chart";

	public static final Coloring USGS = new Coloring((Color) null);
	public static final Coloring UNESCO = new Coloring((Color) null);
	public static final Coloring NAMED_USGS = new Coloring((Color) null);
	public static final Coloring NAMED_UNESCO = new Coloring((Color) null);

	public Color oneColor;

	public Coloring(Color c) {
		oneColor = c;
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

	public static Coloring readSettings(Element setting, Settings settings) {
		throw new UnsupportedOperationException("issue 7: save and load chart settings");
	}

	public void writeSettings(Element element, Document doc) {
		throw new UnsupportedOperationException("issue 7: save and load chart settings");
	}
}
