/*
 * Checks RichText, which splits a label's markup into lines of string and tag elements and gives
 * back the visible text of each line. Also checks StringWrappingInfo, which wraps a RichText to a
 * width measured with the font metrics of a Batik SVGGraphics2D.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.util.Arrays;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.junit.Test;

public class RichTextTest {

	@Test
	public void aLinkGivesTheVisibleTextAndATaggedStringElement() {
		RichText rt = new RichText("see <a href=\"http://example.org/x\">the site</a> now", true);
		assertEquals("see the site now", rt.getVis(0));
		// The linked text is a StringElement whose openTags list holds the a tag with its href
		// attribute.
		RichText.StringElement linked = (RichText.StringElement) rt.getLine(0).elements.get(2);
		assertEquals("the site", linked.s);
		RichText.BeginTagElement a = (RichText.BeginTagElement) linked.openTags.get(0);
		assertEquals("a", a.tagName);
		assertEquals("http://example.org/x", a.attributes.get("href"));
	}

	@Test
	public void unmatchedTagsAndLoneMarkupStayText() {
		assertEquals("x </a> y", new RichText("x </a> y", true).getVis(0));
		String begin = new RichText("<a href='u'>open", true).getVis(0);
		// A begin tag with no end stays visible, written back with double quotes around its
		// attribute value.
		assertTrue(begin, begin.startsWith("<a ") && begin.contains("href=\"u\"") && begin.endsWith(">open"));
		String plain = "a < b = c/d, \"don't\" > 'e in C:\\users\\me";
		RichText rt = new RichText(plain, true);
		assertEquals(plain, rt.getVis(0));
		// Text with stray brackets, quotes and backslashes stays a single string element.
		assertEquals(1, rt.getLine(0).elements.size());
	}

	@Test
	public void aLongLabelWrapsAtItsSpaces() {
		SVGGraphics2D g = new SVGGraphics2D(GenericDOMImplementation.getDOMImplementation().createDocument(null, "svg", null));
		TSCFont font = new TSCFont("Arial", Font.PLAIN, 12);
		String label = "alpha beta gamma delta epsilon";
		// The width fits alpha beta with 2 units to spare. The five words therefore need more than
		// one line, and each line's width must stay within that limit.
		double width = g.getFontMetrics(font.getFont()).stringWidth("alpha beta") + 2;
		StringWrappingInfo swi = new StringWrappingInfo(g).wrapString(new RichText(label, true), width, font);
		assertTrue(swi.getNumLines() > 1);
		StringBuffer words = new StringBuffer();
		for (int i = 0; i < swi.getNumLines(); i++) {
			assertTrue(swi.widths[i] <= width);
			words.append(' ').append(swi.s.getVis(i).trim());
		}
		assertEquals(Arrays.asList(label.split(" ")), Arrays.asList(words.toString().trim().split(" ")));
		// a run of spaces before a word too long for the width: cut inside the word, no letter lost
		swi = new StringWrappingInfo(g).wrapString(new RichText("ab   cdefg", true), 5, font);
		words.setLength(0);
		for (int i = 0; i < swi.getNumLines(); i++) {
			words.append(swi.s.getVis(i).trim());
		}
		assertEquals("abcdefg", words.toString());
	}

	@Test
	public void everyNewlineStartsALine() {
		RichText rt = new RichText("a\nb\nc", true);
		rt.splitOnNewlines(-1);
		assertEquals(3, rt.getNumLines());
		// splitOnNewlines(-1) starts a line at each newline, and the newline stays at the front of
		// the new line's visible text.
		assertEquals("\nc", rt.getVis(2));
	}
}
