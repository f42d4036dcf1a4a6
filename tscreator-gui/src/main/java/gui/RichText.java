package gui;

import datastore.ParseException;
import datastore.RichTextParser;
import datastore.RichTextParserTokenManager;
import datastore.SimpleCharStream;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * RichText is an object that represents a one line of text that can
 * contain HTML- and SVG-like formatting tags
 */

public class RichText {
  String orig;
  boolean parsed;
  List lines = new Vector(); // a line is a list of elements

  /** Creates a new instance of RichText */

  public RichText(String s) {
    this(s,false);
  }

  public RichText(String s, boolean parse) {
    // A null string is stored as empty, so orig is never null.
    orig = s == null ? "" : s;
    parsed = parse;
    restore();
  }

  /** Constructor to create a copy of an existing text object */

  public RichText(RichText other) {
    this(other.orig,other.parsed);
  }

  /** Re-parses and reconstructs the formatted text that had been
   * passed in the constructor (useful if the RichText refers to a live
   * value that might have been changed)
   */

  public void restore() {
    // Rebuilding discards any earlier splits into several lines.
    lines = new Vector();
    // Unparsed or empty text becomes one line with a single StringElement holding orig verbatim,
    // tags included.
    if (parsed && orig.length() > 0) {
      // getBytes uses the platform default charset.
      ByteArrayInputStream in = new ByteArrayInputStream
                                    (orig.getBytes());
      SimpleCharStream jcs = new SimpleCharStream(in);
      RichTextParserTokenManager lexer
          = new RichTextParserTokenManager(jcs);
      try {
        RichTextParser parser = new RichTextParser(lexer);
        // The parser fills this object through addElement, which puts every element on line 0, the
        // only line matchTags reads.
        parser.parseRichText(this);
        matchTags();
      }
      catch (ParseException pe) {
        // On failure the text is kept verbatim on one line, as unparsed text is.
        lines = new Vector();
        addElement(new StringElement(orig));
        TSCreator.log("parse failed:\n" + pe.toString());
        TSCreator.log("string:\n" + orig);
        TSCreator.log("endstring\n");
      }
    }
    else {
      Line l = new Line();
      l.addElement(new StringElement(orig));
      lines.add(l);
    }
  }

  /** For each begin tag in this RichText that must end normally, make sure
   * it is attached to an end tag.  For each end tag, make sure is attached
   * to a begin tag of the same type.  Reflect unpaired begin and end tags
   * back to the original input as text bits.
   * If we see a begin existing, push it on the stack.  If we see an end,
   * pop off the stack.  Otherwise, attach the current items on the stack
   * to a StringElement as the open tags for that string element.
   */

  protected void matchTags() {
    // First pass: each needsEnd begin is pushed on a stack for its exact tag name, case included,
    // and each end pops the nearest open begin of that name. Tags without needsEnd are not paired.
    Line l = getLine(0);
    Map types = new HashMap();
    for (int i = 0; i < l.elements.size(); ++i) {
      Element e = (Element) l.elements.get(i);
      if (e instanceof BeginTagElement) {
        BeginTagElement begin = (BeginTagElement) e;
        if (begin.needsEnd) {
          Stack s = (Stack) types.get(begin.tagName);
          if (s == null) {
            s = new Stack();
            types.put(begin.tagName,s);
          }
          s.push(begin);
        }
      }
      else if (e instanceof EndTagElement) {
        EndTagElement end = (EndTagElement) e;
        Stack s = (Stack) types.get(end.tagName);
        // An end with no earlier open begin of its name, as the first tag in "</a>x<a>", is
        // written back as text.
        if (s == null || s.size() == 0) {
  // unmatched end tag - remove and make into string element
          l.elements.set(i,new StringElement(end.codeString()));
        }
        else {
  // matched end tag with begin - record
          BeginTagElement begin = (BeginTagElement)
                  s.pop();
          begin.endTag = end;
        }
      }
    }
    // Second pass: one stack over all names holds the begins open at each position. Only paired
    // ends are still EndTagElements, and each follows its begin, so the pop never finds the stack
    // empty.
    Stack s = new Stack();
    for (int i = 0; i < l.elements.size(); ++i) {
      Element e = (Element) l.elements.get(i);
      if (e instanceof BeginTagElement) {
        BeginTagElement begin = (BeginTagElement) e;
        if (begin.needsEnd && begin.endTag == null) {
// unmatched begin tag - remove and make into string element
          l.elements.set(i,new StringElement(begin.codeString()));
        }
        else if (begin.needsEnd) s.push(begin);
      }
      else if (e instanceof EndTagElement) {
        s.pop();
      }
      else if (e instanceof StringElement) {
        StringElement string = (StringElement) e;
        // Stack iterates bottom to top, so openTags lists the outermost tag first.
        string.openTags.addAll(s);
      }
    }
  }

  /** @returns the indexed line
   */

  public Line getLine(int i) {
    return (Line) lines.get(i);
  }

  /** @returns the visible string on the indexed line
   */

  public String getVis(int i) {
    return ((Line) lines.get(i)).getVisibleString();
  }

  /** @returns the number of lines (# of newlines+1)
   */

  public int getNumLines() {
    return lines.size();
  }

  /** Performs an inline split of the text on newlines, up to
   * maxLines total lines
   */

  public void splitOnNewlines(int maxLines) {
    // The size is rechecked each pass, so lines inserted by a split are visited too. A negative
    // maxLines means no limit. The newline is not removed but starts the later line: "a\nb"
    // becomes "a" and "\nb", so getNewline looks past a line's first character.
    for (int i = 0; i < lines.size() &&
          (maxLines < 0 || lines.size() < maxLines); ++i) {
      Line l = (Line) lines.get(i);
      int newline = l.getNewline();
      l = l.splitVisibleLine(newline,false);
    }
  }

  /** Action on a line that inserts another line after the first line;
   * used by splitVisibleLine
   */

  void insertAfter(Line curLine, Line newLine) {
    // Lines are found by identity. If curLine is absent, indexOf gives -1 and newLine goes first.
    int i = lines.indexOf(curLine);
    lines.add(i+1, newLine);
  }

  /** Adds an element to this rich text.  This is probably only
   * useful in the code parser.
   */

  public void addElement(Element e) {
    // Elements always go to the last line. The first call on an empty text creates it.
    if (lines.size() == 0) lines.add(new Line());
    Line l = (Line) lines.get(lines.size()-1);
    l.addElement(e);
  }

  /** Find the first break-ish character in a string. **/

  protected static char[] breakChars = { ' ', '-', ',', '/', '\\' };

  /**
   * Returns the earliest break position, or -1. A space counts at its own index; other break
   * characters count one past it and are skipped when last in the string. Example: "ab-cd" gives
   * 3, "ab cd" gives 2.
   */
  public static int getBreak(String s, int start) {
    int ret = s.indexOf(breakChars[0],start);
    for (int i = 1; i < breakChars.length; ++i) {
      int index = s.indexOf(breakChars[i],start);
      if (index >= 0 && index <= s.length() - 2)
        ret = ret < 0 ? index+1 : Math.min(ret,index+1);
    }
    return ret;
  }

  /**
   * Same rules, searching backwards from start; the largest position wins. Example: "ab-cd ef"
   * gives 5 from the space, not 3 from the hyphen.
   */
  public static int getLastBreak(String s, int start) {
    int ret = s.lastIndexOf(breakChars[0],start);
    for (int i = 1; i < breakChars.length; ++i) {
      int index = s.lastIndexOf(breakChars[i],start);
      if (index >= 0 && index <= s.length() - 2)
        ret = Math.max(ret,index + 1);
    }
    return ret;
  }

  /** A line contains a list of elements, each of which could be
   * a section of straight text, or a piece of formatting code
   */

  public class Line {
    /**
     * Elements are in display order. cachedVisible must be reset whenever the elements or their
     * text change.
     */
    List elements = new Vector(5);
    String cachedVisible = null;

    /** Splits the line at the specified visible character breakpoint into two lines.
     * @returns the new line (everything after the breakpoint)
     */

    public Line splitVisibleLine(int where, boolean trim) {
      // A split point of zero or less, including -1 from getNewline, leaves the line unchanged and
      // returns null.
      if (where <= 0) return null;
      cachedVisible = null;
      int splitStartIndex = 0;
      String vis = "";
      int lastVisLength = 0;
      Iterator iter = elements.iterator();
      while (iter.hasNext()) {
        Element e = (Element) iter.next();
        ++splitStartIndex;
        lastVisLength = vis.length();
        vis += e.visibleString();
        // Position where lies inside this element's text. The element keeps the head and its tail
        // is inserted just after it. Example: elements "ab","cd" split at 3 become "ab","c" and a
        // new line "d".
        if (vis.length() - 1 >= where) {
          e = e.splitVisible(where - lastVisLength,trim);
          if (e != null) elements.add(splitStartIndex,e);
          break;
        }
        else if (vis.length() == where) {
          trim = false;
          break;
        }
      }
      // A split point at or past the end of the visible text makes no new line.
      if (splitStartIndex >= elements.size()) return null;
      Line rest = new Line();
      while (splitStartIndex < elements.size()) {
        rest.addElement((Element)
                 elements.remove(splitStartIndex));
      }
      // The new line goes right after this one in the enclosing RichText.
      insertAfter(this,rest);
      return rest;
    }

    /** @returns the index into the visible string of the first newline char
     * after the first char, which is the newline a split line starts with */

    public int getNewline()  {
      String s = getVisibleString();
      // '\n' is preferred. '\r' counts only when no '\n' exists, so "a\r\nb" gives 2.
      int i = s.indexOf('\n', 1);
      if (i < 0) i = s.indexOf('\r', 1);
      return i;
    }

    /** @returns the index into the visible string just before the position
     * of the next break char */

    public int getBreak() {
      return RichText.getBreak(getVisibleString(),0);
    }

    /** @returns the index into the visible string just before the position
     * of the next break char */

    public int getBreak(int start) {
      return RichText.getBreak(getVisibleString(),start);
    }

    public int getLastBreak() {
      String s = getVisibleString();
      return RichText.getLastBreak(s, s.length());
    }

    public int getLastBreak(int start) {
      String s = getVisibleString();
      return RichText.getLastBreak(s,start);
    }

    /** @returns the string to display, with all formatting
     * code removed
     */

    public String getVisibleString() {
      // Cached until addElement or splitVisibleLine clears it.
      if (cachedVisible != null) return cachedVisible;
      Iterator iter = elements.iterator();
      String ret = "";
      while (iter.hasNext()) {
        Element e = (Element) iter.next();
        ret += e.visibleString();
      }
      cachedVisible = ret;
      return ret;
    }

    /** @returns the canonical code representation of the rich text,
     * including formatting commands
     */

    public String getCodeString() {
      Iterator iter = elements.iterator();
      String ret = "";
      while (iter.hasNext()) {
        Element e = (Element) iter.next();
        ret += e.codeString();
      }
      return ret;
    }

  /** Add an element to the end of this line */

    public void addElement(Element e) {
      elements.add(e);
      cachedVisible = null;
    }
  }

  /** A base class to represent everything inside a line */

  public static class Element {
    /**
     * Tag elements inherit empty visible text, so they take up no visible positions, and they
     * cannot be split.
     */
    double width = 0;
    public String visibleString() { return ""; }
    public String codeString() { return ""; }
    public Element splitVisible(int where,boolean trim) {
      return null;
    }
  }

  /** An element representing a plain old string **/

  public static class StringElement extends Element {
    public String s;
    public List openTags = new Vector();

    public StringElement(String s) {
      this.s = s;
    }

    public String visibleString() { return s; }
    public String codeString() { return s; }

    public Element splitVisible(int where, boolean trim) {
      // There is nothing to split off at or past the end. This element keeps the head and the tail
      // is returned.
      if (where >= s.length()) return null;
      String rest = s.substring(where);
      s = s.substring(0,where);
      // Only spaces are trimmed, from both sides of the cut: "ab  cd" at 3 gives "ab" and "cd".
      if (trim) { // do we need to trim spaces?
        while (s.length() > 0 && s.charAt(s.length() - 1) == ' ') {
          s = s.substring(0,s.length()-1);
        }
        while (rest.length() > 0 && rest.charAt(0) == ' ') {
          rest = rest.substring(1);
        }
      }
      StringElement ret = new StringElement(rest);
      ret.openTags.addAll(openTags);
      return ret;
    }
  }

  /** An element representing the beginning of a formatting tag, or
   * tags of unknown types, which should be ignored.  If it represents a
   * known attribute not matching anything on the parser's stack of open
   * tags, then it should be made into a string element.
   */

  public static class BeginTagElement extends Element {
    String tagName;
    boolean meaningful = false;
    boolean needsEnd = false; // if true and endTag is null, then convert to text
    EndTagElement endTag = null;
    Map attributes = new HashMap();
    String styleChanges = null;

    public BeginTagElement(String tag) {
      tagName = tag;
      // Only "a", in any case, is meaningful and needs an end. Other tags are left in place and
      // never become text. The default attributes can be replaced by later setAttribute calls.
      if (tagName.compareToIgnoreCase("a") == 0) {
        meaningful = true;
        needsEnd = true;
        styleChanges = "text-decoration: underline;";
        setAttribute("xlink:show", "other");
        setAttribute("visibility","visible");
      }
    }

    public boolean isMeaningful() {
      return meaningful;
    }

    public void setAttribute(String attrib, String value) {
      attributes.put(attrib,value);
    }

    public String codeString() {
      // Attributes come out in hash map order, not input order.
      String ret = "<" + tagName;
      Iterator iter = attributes.keySet().iterator();
      while (iter.hasNext()) {
        Object key = iter.next();
        Object value = attributes.get(key);
        ret = ret + " " + key.toString() + "=\"" + value.toString() + "\"";
      }
      ret = ret + ">";
      return ret;
    }
  }

  /** An element representing a formatting tag that ends a region */

  public static class EndTagElement extends Element {
    String tagName;

    public EndTagElement(String tag) {
      tagName = tag;
    }

    public String codeString() {
      return "</" + tagName + ">";
    }
  }
}
