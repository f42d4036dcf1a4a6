package gui;

import datastore.Datastore;

import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Builds the chart as an SVG document. **/
public class ImageGenerator {
	static final String TODO = "issue 5: draw the chart";

	public Settings settings;

	public ImageGenerator(Settings settings) {
		this.settings = settings;
	}

	/** Draws the whole chart of the datastore and returns its document. **/
	public Document drawChart(Datastore ds) {
		throw new UnsupportedOperationException(TODO);
	}

	public static double getYFromYear(double age, double starty, Settings settings) {
		return starty + (age - settings.topAge) * settings.unitsPerMY;
	}

	public StringWrappingInfo wrapString(String s, double width, TSCFont font) {
		throw new UnsupportedOperationException(TODO);
	}

	public StringWrappingInfo getSWI(String s, TSCFont font, int orientation) {
		throw new UnsupportedOperationException(TODO);
	}

	public StringWrappingInfo getSWIOneLine(String s, TSCFont font, int orientation) {
		throw new UnsupportedOperationException(TODO);
	}

	public Rectangle2D getStringBounds(StringWrappingInfo swi) {
		throw new UnsupportedOperationException(TODO);
	}

	public FontMetrics getFontMetrics(TSCFont font) {
		throw new UnsupportedOperationException(TODO);
	}

	public void drawString(StringWrappingInfo swi, double x, double y, double w, double h, int align) {
		throw new UnsupportedOperationException(TODO);
	}

	public void drawString(StringWrappingInfo swi, double x, double y, double w, double h, int align, int minFontSize, int maxFontSize, String textStyle) {
		throw new UnsupportedOperationException(TODO);
	}

	public void drawLine(double x1, double y1, double x2, double y2, String style) {
		throw new UnsupportedOperationException(TODO);
	}

	public void drawRect(double x, double y, double w, double h, String style) {
		throw new UnsupportedOperationException(TODO);
	}

	public void drawPolyline(double[] x, double[] y, String style) {
		throw new UnsupportedOperationException(TODO);
	}

	public void drawPolygon(double[] x, double[] y, String style) {
		throw new UnsupportedOperationException(TODO);
	}

	public void drawSmoothPolyline(double[] x, double[] y, boolean[] sharp, String style, boolean closed) {
		throw new UnsupportedOperationException(TODO);
	}

	public void drawLineYear(double x1, double age1, double x2, double age2, String style, double starty) {
		throw new UnsupportedOperationException(TODO);
	}

	public void drawRectYear(double x, double topAge, double w, double ageHeight, String style, double starty) {
		throw new UnsupportedOperationException(TODO);
	}

	public void pushGrouping() {
		throw new UnsupportedOperationException(TODO);
	}

	public void popGrouping() {
		throw new UnsupportedOperationException(TODO);
	}

	public void doPopupThings(String popup) {
		throw new UnsupportedOperationException(TODO);
	}

	public String pushClipPath() {
		throw new UnsupportedOperationException(TODO);
	}

	public void popClipPath() {
		throw new UnsupportedOperationException(TODO);
	}

	public void setClipPath(String id) {
		throw new UnsupportedOperationException(TODO);
	}

	public void pushPatternCopy(Element pattern) {
		throw new UnsupportedOperationException(TODO);
	}

	public void popPattern() {
		throw new UnsupportedOperationException(TODO);
	}
}
