/*
 * Draws a facies column as a stack of pattern-filled rectangles and keeps the table of SVG fill
 * patterns those rectangles point to. setupPatterns parses the patterns XML into the static
 * patterns table, keyed by each pattern element's id, then passes every stored element to the
 * image generator under the id "FaciesColumn_" plus that name. getPatternStyle and getPatternFill
 * build the matching url references after turning spaces in a facies name into underscores. The
 * table is shared by every facies column, and until it is filled every interval is drawn with a
 * plain white fill.
 */
package datastore;

import gui.FontManager;
import gui.ImageGenerator;
import gui.Settings;
import gui.StringWrappingInfo;
import gui.TSCreator;

import java.awt.Color;
import java.awt.FontMetrics;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JPanel;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** This is an actual DataColumn instantiated for every facies column. **/
public class FaciesColumn extends DataColumn {
    /////////////////////////
    //// Static stuff
    /////////////////////////
    public static String patternsFilename = "FaciesPatterns.xml";
    public static final Color defaultBackground = new Color(255, 255, 255);

    /**
     * Maps a pattern id to its DOM element; the key stays the id read from the file even after
     * writePatterns rewrites the element's own id attribute.
     */
    public static Hashtable patterns = new Hashtable();

    /////////////////////////
    //// Constructors and such
    /////////////////////////
    public FaciesColumn(String colName) {
        super(colName);
        setWidth(60);
        color = new Coloring(defaultBackground);
    }


    /////////////////////////
    //// Drawing methods
    /////////////////////////
    public JPanel getOptionsPanel(Settings s) {
        // The panel is created on first request and the same empty panel is returned afterwards.
        if (optionsPanel == null) {
            optionsPanel = new JPanel();
        }

        return optionsPanel;
    }

    /** Reads the facies patterns and writes them into the image generator. **/
    public static void setupPatterns(ImageGenerator ig) {
        readPatterns(TSCreator.getURL(patternsFilename).toString());
        writePatterns(ig);
    }


    /**
     * Each non-breaker point closes an interval that began at the previous point's base, or at the
     * chart's top age. With topAge 10, baseAge 20 and points 12, 15 (breaker), 18, this draws
     * 10–12, leaves 12–15 empty, then draws 15–18.
     */
    public void drawData(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings) {
        super.drawData(ig, startx, starty, width, height, settings);
        Iterator iter = getData();
        double curTop = settings.topAge, curBase = settings.baseAge;
        double ageLabelHeight = 0;
        if (drawAgeLabel) {
            FontMetrics fm = ig.getFontMetrics(fonts.getFont(FontManager.AGE_LABEL_FONT));
            ageLabelHeight = fm.getAscent();
        }
        // The 0.000001 tolerance stops the loop once the current top has reached the chart's base.
        while (iter.hasNext() && (curTop + 0.000001 < settings.baseAge)) {
            Datapoint p = (Datapoint) iter.next();
            // Points at or above the top age are skipped without moving curTop, so the first drawn
            // interval starts at the chart's top.
            if (p.baseAge - 0.000001 < settings.topAge) {
                continue;
            }
            if (p.breaker) {
                curTop = p.baseAge;
                continue;
            }
            curBase = p.baseAge;
            // An interval running past the chart's base is cut off there.
            if (curBase + 0.000001 > settings.baseAge) {
                curBase = settings.baseAge;
            }
            // The point's value must be non-null; its text names the facies pattern.
            String styleToUse = getPatternStyle(p.value.toString());
            ig.drawRectYear(startx, curTop, width, curBase - curTop, styleToUse, starty);
            if (drawAgeLabel) {
                // The label's bottom sits at the interval's base: its y is the base's offset from
                // the top age times unitsPerMY, plus starty, minus the font ascent.
                ig.drawString(ig.getSWIOneLine(getAgeLabel(p.baseAge), fonts.getFont(FontManager.AGE_LABEL_FONT), StringWrappingInfo.NORMAL), startx + AGE_LABEL_MARGIN, (curBase - settings.topAge) * settings.unitsPerMY + starty - ageLabelHeight, AGE_LABEL_WIDTH, ageLabelHeight, 3, 0, 12, Coloring.getStyle(color.getColor(p.baseAge, p.baseAge)));
            }
            if ((p.popup != null) && settings.doPopups) {
                // The popup is attached to a half-transparent red rectangle over the same
                // interval, inside its own grouping.
                ig.pushGrouping();
                ig.doPopupThings(p.popup);
                ig.drawRectYear(startx, curTop, width, curBase - curTop, "stroke-width: 0; opacity: 0.5; fill: red;", starty);
                ig.popGrouping();
            }
            curTop = curBase;
        }
        drawOverlays(ig, startx, starty, width, height, settings);
    }

    /** Get the SVG fill value for this pattern. **/
    public static String getPatternFill(String name) {
        // For example "fine sand" is looked up as "fine_sand" and gives
        // "url(#FaciesColumn_fine_sand)"; an unknown name gives white.
        name = name.replace(' ', '_');
        Object p = patterns.get(name);
        if (p == null) {
            return "white";
        }
        return "url(#FaciesColumn_" + name + ")";
    }

    public static String getPatternStyle(String name) {
        name = name.replace(' ', '_');
        Object p = patterns.get(name);
        if (p == null) {
            return "stroke-width: 0.5; stroke: black; fill: white;";
        }
        return "stroke-width: 0.5; stroke: black; fill: url(#FaciesColumn_" + name + ");";
    }

    //////////////////
    //// Other methods
    //////////////////

    public static void readPatterns(String filePath) {
        DOMParser parser = new DOMParser();
        try {
            // These two features stop the parser from loading external entities; a parse or read
            // error is printed and leaves the table as it was.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.parse(filePath);
        } catch (SAXException se) {
            se.printStackTrace();
            return;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return;
        }
        Document document = parser.getDocument();
        Element root = document.getDocumentElement();
        NodeList nl = root.getChildNodes();
        // Only pattern elements that are children of a lithologyPatterns element directly under
        // the root are stored.
        for (int nodeIndex = 0; nodeIndex < nl.getLength(); nodeIndex++) {
            Node node = nl.item(nodeIndex);
            short type = node.getNodeType();
            if (type != Node.ELEMENT_NODE) {
                continue;
            }
            String name = node.getNodeName();
            if (name.compareToIgnoreCase("lithologyPatterns") != 0) {
                continue;
            }
            NodeList pat_nl = node.getChildNodes();
            for (int patIndex = 0; patIndex < pat_nl.getLength(); patIndex++) {
                Node pat_node = pat_nl.item(patIndex);
                type = pat_node.getNodeType();
                if (type != Node.ELEMENT_NODE) {
                    continue;
                }
                String pat_name = pat_node.getNodeName();
                if (pat_name.compareToIgnoreCase("pattern") != 0) {
                    continue;
                }
                readPattern((Element) pat_node);
            }
        }
    }

    public static void readPattern(Element p) {
        String name = p.getAttribute("id");
        // A later pattern with the same id replaces the earlier one; an element without an id
        // attribute is stored under the empty string, which writePatterns skips.
        patterns.put(name, p);
    }

    public static void writePatterns(ImageGenerator ig) {
        Enumeration e = patterns.elements();
        while (e.hasMoreElements()) {
            Element p = (Element) e.nextElement();
            if (p.getTagName().compareToIgnoreCase("pattern") != 0) {
                continue;
            }
            String name = p.getAttribute("id");
            if ((name == null) || (name.length() == 0)) {
                continue;
            }
            // The id is changed in place so that it matches the url references built by
            // getPatternFill and getPatternStyle.
            p.setAttribute("id", "FaciesColumn_" + name);
            ig.pushPatternCopy(p);
            ig.popPattern();
        }
    }
}
