package gui;

import datastore.Datastore;
import datastore.FaciesColumn;
import datastore.MetaColumn;

import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Builds the chart as an SVG document, element by element, measuring text with an SVGGraphics2D on it. **/
public class ImageGenerator {
	static final String SVG_NS = SVGDOMImplementation.SVG_NAMESPACE_URI;
	static final String XLINK_NS = "http://www.w3.org/1999/xlink";

	public Settings settings;
	Document doc;
	SVGGraphics2D g;
	/** Where patterns and clip paths go; the element new elements are added to, and the ones it was pushed over. **/
	Element defs, current;
	Stack parents = new Stack();
	int clipCount = 0;

	public ImageGenerator(Settings settings) {
		this.settings = settings;
		doc = SVGDOMImplementation.getDOMImplementation().createDocument(SVG_NS, "svg", null);
		g = new SVGGraphics2D(doc);
		current = doc.getDocumentElement();
		current.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xlink", XLINK_NS);
		defs = add("defs", null);
	}

	/** Draws the whole chart of the datastore: the root column's header, its data below, and returns the document. **/
	public Document drawChart(Datastore ds) {
		settings.setColorScheme(ds.defaultColorScheme);
		FaciesColumn.setupPatterns(this);
		MetaColumn root = ds.rootColumn;
		root.setVariableColoring(settings);
		double w = root.getWidth(settings, this);
		double hh = root.getHeaderHeight(settings, this);
		double h = (settings.baseAge - settings.topAge) * settings.unitsPerMY;
		root.drawHeader(this, 0, 0, w, hh, settings);
		root.drawData(this, 0, hh, w, h, settings);
		double m = Settings.BORDER_WIDTH;
		Element svg = doc.getDocumentElement();
		svg.setAttribute("width", "" + (w + 2 * m));
		svg.setAttribute("height", "" + (hh + h + 2 * m));
		svg.setAttribute("viewBox", -m + " " + -m + " " + (w + 2 * m) + " " + (hh + h + 2 * m));
		return doc;
	}

	public static double getYFromYear(double age, double starty, Settings settings) {
		return starty + (age - settings.topAge) * settings.unitsPerMY;
	}

	/** The string wrapped to the width. **/
	public StringWrappingInfo wrapString(String s, double width, TSCFont font) {
		return new StringWrappingInfo(g).wrapString(new RichText(s, true), width, font);
	}

	/** The string measured with the font but not yet wrapped. **/
	public StringWrappingInfo getSWI(String s, TSCFont font, int orientation) {
		return new StringWrappingInfo(g, new RichText(s, true), font, orientation);
	}

	/** The string measured as one line. **/
	public StringWrappingInfo getSWIOneLine(String s, TSCFont font, int orientation) {
		StringWrappingInfo swi = getSWI(s, font, orientation);
		swi.makeOneLine();
		return swi;
	}

	public Rectangle2D getStringBounds(StringWrappingInfo swi) {
		return new Rectangle2D.Double(0, 0, swi.getWidth(), swi.getHeight());
	}

	public FontMetrics getFontMetrics(TSCFont font) {
		return g.getFontMetrics(font.getFont());
	}

	/** Draws the lines of the string inside the box, align 1 left, 2 right, 3 centred (along the text for rotated text). **/
	public void drawString(StringWrappingInfo swi, double x, double y, double w, double h, int align) {
		drawText(swi, x, y, w, h, align, "");
	}

	/** The same with the font sized, within the bounds (0: none below), so the string wrapped to the box fits in it. **/
	public void drawString(StringWrappingInfo swi, double x, double y, double w, double h, int align, int minFontSize, int maxFontSize, String textStyle) {
		double along = swi.isVertical() ? h : w, across = swi.isVertical() ? w : h;
		for (int size = maxFontSize; ; size--) {
			swi.setFontSize(size);
			swi.rewrap(w);
			if (size <= Math.max(minFontSize, 1) || (swi.getMaxStringWidth() <= along && textHeight(swi) <= across)) {
				break;
			}
		}
		drawText(swi, x, y, w, h, align, " " + textStyle);
	}

	/** The height of the lines as drawn: full lines and the ascent of the last. **/
	static double textHeight(StringWrappingInfo swi) {
		return (swi.getNumLines() - 1) * swi.fm.getHeight() + swi.fm.getAscent();
	}

	/** One text element per line, vertically centred in the box, rotated in a group for other orientations. **/
	void drawText(StringWrappingInfo swi, double x, double y, double w, double h, int align, String textStyle) {
		Element parent = current;
		int deg = swi.getRotateDegrees();
		double bw = w, bh = h;
		if (deg != 0) {
			current = add("g", null);
			current.setAttribute("transform", "translate(" + (deg == 270 ? x : x + w) + "," + (deg == 90 ? y : y + h) + ") rotate(" + deg + ")");
			x = y = 0;
			if (deg != 180) {
				bw = h;
				bh = w;
			}
		}
		String style = swi.font.getSVGStyle() + " text-anchor: " + (align == 1 ? "start" : align == 2 ? "end" : "middle") + ";" + textStyle;
		double tx = align == 1 ? x : align == 2 ? x + bw : x + bw / 2;
		double ty = y + (bh - textHeight(swi)) / 2 + swi.fm.getAscent();
		for (int i = 0; i < swi.getNumLines(); i++, ty += swi.fm.getHeight()) {
			Element text = add("text", style);
			text.setAttribute("x", "" + tx);
			text.setAttribute("y", "" + ty);
			for (Iterator it = swi.s.getLine(i).elements.iterator(); it.hasNext(); ) {
				Object o = it.next();
				if (o instanceof RichText.StringElement) {
					RichText.StringElement se = (RichText.StringElement) o;
					link(se.openTags, text).appendChild(doc.createTextNode(se.s));
				}
			}
		}
		current = parent;
	}

	/** An SVG link in the text for the innermost open a tag, with its attributes and style; else the text itself. **/
	Element link(List openTags, Element text) {
		for (int i = openTags.size() - 1; i >= 0; i--) {
			RichText.BeginTagElement tag = (RichText.BeginTagElement) openTags.get(i);
			if (tag.tagName.equalsIgnoreCase("a")) {
				Element a = doc.createElementNS(SVG_NS, "a");
				for (Iterator it = tag.attributes.entrySet().iterator(); it.hasNext(); ) {
					Map.Entry e = (Map.Entry) it.next();
					String k = e.getKey().equals("href") ? "xlink:href" : (String) e.getKey();
					a.setAttributeNS(k.startsWith("xlink:") ? XLINK_NS : null, k, (String) e.getValue());
				}
				Element span = doc.createElementNS(SVG_NS, "tspan");
				span.setAttribute("style", tag.styleChanges);
				a.appendChild(span);
				text.appendChild(a);
				return span;
			}
		}
		return text;
	}

	public void drawLine(double x1, double y1, double x2, double y2, String style) {
		Element e = add("line", style);
		e.setAttribute("x1", "" + x1);
		e.setAttribute("y1", "" + y1);
		e.setAttribute("x2", "" + x2);
		e.setAttribute("y2", "" + y2);
	}

	public void drawRect(double x, double y, double w, double h, String style) {
		Element e = add("rect", style);
		e.setAttribute("x", "" + x);
		e.setAttribute("y", "" + y);
		e.setAttribute("width", "" + w);
		e.setAttribute("height", "" + h);
	}

	public void drawPolyline(double[] x, double[] y, String style) {
		poly("polyline", x, y, style);
	}

	public void drawPolygon(double[] x, double[] y, String style) {
		poly("polygon", x, y, style);
	}

	void poly(String name, double[] x, double[] y, String style) {
		StringBuffer points = new StringBuffer();
		for (int i = 0; i < x.length; i++) {
			points.append(x[i]).append(',').append(y[i]).append(' ');
		}
		add(name, style).setAttribute("points", points.toString().trim());
	}

	/** A path of cubic curves through the points (Catmull-Rom), with corners at the sharp ones. **/
	public void drawSmoothPolyline(double[] x, double[] y, boolean[] sharp, String style, boolean closed) {
		int n = x.length;
		StringBuffer d = new StringBuffer("M").append(x[0]).append(',').append(y[0]);
		for (int i = 0; i < (closed ? n : n - 1); i++) {
			int j = (i + 1) % n;
			Vector2D a = tangent(x, y, sharp, i, closed), b = tangent(x, y, sharp, j, closed);
			d.append(" C").append(x[i] + a.x).append(',').append(y[i] + a.y).append(' ').append(x[j] - b.x).append(',').append(y[j] - b.y).append(' ').append(x[j]).append(',').append(y[j]);
		}
		if (closed) {
			d.append(" Z");
		}
		add("path", style).setAttribute("d", d.toString());
	}

	/** The control point offset at point i: a sixth of the step between its neighbours, none at a sharp point. **/
	static Vector2D tangent(double[] x, double[] y, boolean[] sharp, int i, boolean closed) {
		int n = x.length;
		if (sharp[i]) {
			return new Vector2D(0, 0);
		}
		int p = closed ? (i + n - 1) % n : Math.max(i - 1, 0), q = closed ? (i + 1) % n : Math.min(i + 1, n - 1);
		Vector2D t = new Vector2D(x[q] - x[p], y[q] - y[p]);
		t.mul(1 / 6d);
		return t;
	}

	public void drawLineYear(double x1, double age1, double x2, double age2, String style, double starty) {
		drawLine(x1, getYFromYear(age1, starty, settings), x2, getYFromYear(age2, starty, settings), style);
	}

	public void drawRectYear(double x, double topAge, double w, double ageHeight, String style, double starty) {
		drawRect(x, getYFromYear(topAge, starty, settings), w, ageHeight * settings.unitsPerMY, style);
	}

	/** A new element in the current one, with the style if there is one. **/
	Element add(String name, String style) {
		Element e = doc.createElementNS(SVG_NS, name);
		if (style != null) {
			e.setAttribute("style", style);
		}
		current.appendChild(e);
		return e;
	}

	void push(Element e) {
		parents.push(current);
		current = e;
	}

	void pop() {
		current = (Element) parents.pop();
	}

	/** Starts a group in the current element; what follows is drawn in it. **/
	public void pushGrouping() {
		push(add("g", null));
	}

	public void popGrouping() {
		pop();
	}

	/** Gives the current group the popup as its title, which the canvas shows as a tooltip. **/
	public void doPopupThings(String popup) {
		add("title", null).appendChild(doc.createTextNode(new RichText(popup, true).getVis(0)));
	}

	/** Starts a new clip path; what follows, up to popClipPath, is its shape. Returns its id. **/
	public String pushClipPath() {
		String id = "clip" + (++clipCount);
		Element cp = doc.createElementNS(SVG_NS, "clipPath");
		cp.setAttribute("id", id);
		defs.appendChild(cp);
		push(cp);
		return id;
	}

	public void popClipPath() {
		pop();
	}

	/** Clips the current group with the clip path of that id. **/
	public void setClipPath(String id) {
		current.setAttribute("clip-path", "url(#" + id + ")");
	}

	/** Copies the pattern into the document's defs and makes it the current element. **/
	public void pushPatternCopy(Element pattern) {
		Element p = (Element) doc.importNode(pattern, true);
		defs.appendChild(p);
		push(p);
	}

	public void popPattern() {
		pop();
	}
}
