package gui;

import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Vector;

import org.apache.batik.svggen.SVGGraphics2D;

/**
 * Information used for string wrapping
 */
public class StringWrappingInfo {

  public RichText s;
  
  public double[] widths;
  public double lineHeight;
  public double descent;
  public FontMetrics fm;
  public TSCFont font = null;
  public TSCFont origFont;
  protected SVGGraphics2D g;
  
  protected int orientation = NORMAL;
  
  public boolean cleanBreaks = false;
  
  /**
   * Leaves fm and widths null, so methods that measure text need wrapString first.
   */
  public StringWrappingInfo(SVGGraphics2D g)
  {
    this.g = g;
    this.s = new RichText("");
  }
  
  public StringWrappingInfo(SVGGraphics2D g, RichText s, TSCFont font, int orientation)
  {
    this.g = g;
    this.origFont = font;
    this.font = this.origFont;
    
    this.fm = g.getFontMetrics(this.font.getFont());
    
    this.s = s;
    this.orientation = orientation;
  }
  
  /**
   * Copies the text and starts again from origFont, so a resized font and the computed widths are
   * not carried over.
   */
  public StringWrappingInfo(StringWrappingInfo o)
  {
    this(o.g, new RichText(o.s), o.origFont, o.orientation);
  }
  
  public static final int DEG0   = 1;
  public static final int NORMAL = 1;

  /**
   * VERTICAL has the same value as DEG270, so it counts as vertical and rotates 270 degrees.
   */
  public static final int VERTICAL = 4;
  
  public static final int DEG90  = 2;

  public static final int DEG180 = 3;
  
  public static final int DEG270 = 4;


/**
 * A value outside 1 to 4 is neither horizontal nor vertical, yet getRotateDegrees gives 0 for it.
 */
public boolean isHorizontal() {
  if (orientation == DEG0 || orientation == DEG180)
    return true;
  else
    return false;
}

public boolean isVertical() {
  if (orientation == DEG90 || orientation == DEG270)
    return true;
  else
    return false;
}

public int getRotateDegrees() {
  switch (orientation) {
    case DEG90:
      return 90;
    case DEG180:
      return 180;
    case DEG270:
      return 270;
    default:
      return 0;
  }
}
  
public int getOrientation() { return orientation; }
public void setOrientation(int newOrientation) {
  orientation = newOrientation;
}
public void flipOrientation() {
  // Horizontal becomes DEG270; anything else, including DEG90, becomes DEG0.
  if (isHorizontal()) setOrientation(DEG270);
  else setOrientation(DEG0);
}

/**
 * Measures only the first visible line; needs fm to be set.
 */
public void makeOneLine()
{
  widths = new double[1];
  widths[0] = fm.getStringBounds(s.getVis(0), g).getWidth();
  lineHeight = fm.getHeight();
  descent = fm.getDescent();
}

/**
 * Lines are spaced by the full font height except the last, which uses its own bounds. For 3
 * lines, height 15 and last bounds 14: 15*2+14 = 44. Rotated text stacks its lines across, so
 * vertical height is the longest line width.
 */
public double getHeight() {
  if (s == null) return 0;
  if (isVertical()) {
    return getMaxStringWidth();
  } else
  {
    // A single blank line takes no height at all.
    if (s.getNumLines() == 1 && s.getVis(0).trim().length() == 0) return 0; // special case for empty lines
    if (s.getNumLines() == 0) return 0;
    
    Rectangle2D lastBounds = fm.getStringBounds(s.getVis(s.getNumLines()-1), g);
  
    return (fm.getHeight() * (s.getNumLines()-1)) + lastBounds.getHeight();
  }
}

public double getWidth() {
  if (s == null) return 0;
  if (isVertical()) {
    Rectangle2D lastBounds = fm.getStringBounds(s.getVis(s.getNumLines()-1), g);
    return (fm.getHeight() * (s.getNumLines()-1)) + lastBounds.getHeight();
  }
   else
    return getMaxStringWidth();
}

/**
 * Reads widths as set by rewrap or makeOneLine; an empty array gives 0.
 */
public double getMaxStringWidth() {
  if (s == null) return 0;
  double maxWidth = 0;
  for (int i = 0; i < widths.length; i++) {
    if (widths[i] > maxWidth)
      maxWidth = widths[i];
  }
  return maxWidth;
}
public int getNumLines() {
  if (s == null) return 0;
  return s.getNumLines();
}

/**
 * Obtain the set font size in points for this string
 */
public double getFontSize()
{ return font.getSize(); }

/**
 * Make a copy of the original font with a new size
 * @param newSize
 */
public void setFontSize(int newSize)
{
  // The copy is made only once, so origFont is never resized; later sizes change the copy.
  if (font == origFont) font = new TSCFont(origFont);
  
  font.setSize(newSize);
  fm = g.getFontMetrics(font.getFont());
  lineHeight = fm.getHeight();
  descent = fm.getDescent();
}

/**
 * Computes how to split the string given a specific width (in points) and the current font size.
 * Turn off cleanbreaks if we had to force a break like in the middle of a word.
 * 
 * @param windowWidth
 */
public void rewrap(final double windowWidth)
{
  if (isVertical()) {
    rewrapVertical(windowWidth);
    return;
  }
  s.restore(); // If any user added line breaks exist in s, remove them
    
  // For a width of about zero, one zero entry is stored and the text is left unsplit.
  if (windowWidth < 0.000001) {
    widths = new double[1];
    widths[0] = 0.0;
    cleanBreaks = false;
    return;
  }
  
  lineHeight = fm.getHeight();
  descent = fm.getDescent();
  
  s.splitOnNewlines(-1);
  
  // One line that already fits needs no breaking.
  if (s.getNumLines() == 1 && fm.stringWidth(s.getVis(0)) < windowWidth)
  {
    calcWidths();
    return;
  }
  
  
  // getNumLines is read again on each pass, so any line a split adds is visited too.
  for(int i=0;i<s.getNumLines();i++) {
    RichText.Line line = s.getLine(i);
    boolean allowEmptyLine = false;
    int cutPoint = line.getVisibleString().length();
    String cut = line.getVisibleString();
    int cutWidth = fm.stringWidth(cut);
    // Shrinks the candidate until it fits or is one character long. A break point is preferred;
    // without one a character is dropped and cleanBreaks is cleared.
    while(cutWidth > windowWidth && cutPoint > 1)
    {
      int lastIndex = RichText.getLastBreak(cut, cutPoint - 1);
      if (lastIndex < 0) {
        // no break point left, so cut in the middle of a word
        cutPoint--;
        allowEmptyLine = true;
        cleanBreaks = false;
      } else {
        cutPoint = lastIndex;
      }
      // cut stays the line's own head, so cutPoint indexes both; only its width is trimmed
      cut = line.getVisibleString().substring(0, cutPoint);
      
      cutWidth = fm.stringWidth(cut.trim());
    }
    // Splits only when the line was shortened and something is left before the cut.
    if (cutPoint != line.getVisibleString().length() && cutPoint > 0)
    {
      line.splitVisibleLine(cutPoint, true);
    } 
  }
  
  
 calcWidths();
  
}

/**
 * Stores each line's width and each StringElement's width from its visible string bounds.
 */
protected void calcWidths()
{
  widths = new double[s.getNumLines()];
  for(int i=0;i<s.getNumLines();i++) {
    RichText.Line line = s.getLine(i);
    Rectangle2D rect = fm.getStringBounds(line.getVisibleString(), g);
    widths[i] = rect.getWidth();
    Iterator iter = line.elements.iterator();
    while(iter.hasNext()) {
      Object o = iter.next();
      if (o instanceof RichText.StringElement) {
        RichText.StringElement se = (RichText.StringElement) o;
        rect = fm.getStringBounds(se.visibleString(), g);
        se.width = rect.getWidth();
      }
    }
  }
}

// only breaks at breaking points
protected void rewrapVertical(final double windowWidth)
{
  // make sure we have an accurate reading for max number of lines
  s.restore(); // If any user added line breaks exist in s, remove them
  lineHeight = fm.getHeight();
  descent = fm.getDescent();
  
  // In vertical mode the width limits how many lines can be stacked: 50 / 15 gives 3, and never
  // fewer than 1.
  int numLines = (int) Math.floor(windowWidth / lineHeight);
  if (numLines < 1) numLines = 1;

  s.splitOnNewlines(numLines);
  
  if (s.getNumLines() == 1 && fm.stringWidth(s.getVis(0)) < windowWidth)
  {
    calcWidths();
    return;
  }

  // One flag per line, marking lines that have no usable break point.
  Vector noSplit = new Vector(numLines);
  for(int i=0;i<s.getNumLines();i++)
    noSplit.add(new Boolean(false));

  while(s.getNumLines() < numLines) 
  {
    // split the longest line that can still be split
    int splitLine = -1;
    // Only lines longer than 2 characters are split.
    int maxLength = 2;
    for(int i=0;i<s.getNumLines();i++) {
      String l = s.getVis(i);
      if (l.length() > maxLength && !((Boolean) noSplit.get(i)).booleanValue()) {
        splitLine = i; maxLength = l.length();
      }
    }
    // Stops when no line can be split, so fewer than numLines lines may remain.
    if (splitLine == -1) break;
    
    RichText.Line line = s.getLine(splitLine);
    
    int cutPoint = line.getVisibleString().length()/2;
    
    // Tries the last break at or before the middle, then the first break after it.
    cutPoint = line.getLastBreak(cutPoint);
    if (cutPoint < 0) {
      cutPoint = line.getBreak(line.getVisibleString().length()/2 - 1);
    }
    
    if (cutPoint < 0) {
      noSplit.set(splitLine, new Boolean(true));
      continue;
    }
    
    // Adds a flag for the new line so noSplit stays as long as the line list.
    if (line.splitVisibleLine(cutPoint, true) != null)
      noSplit.add(new Boolean(false));
  }
  

 calcWidths();
 
}

/**
 * Rebreak with a new width
 * @param width
 */
public void wrap(final double width)
{
  rewrap(width);
}

/**
 * Convenience function to both make a copy of the original font and break
 * the string at the same time.
 * 
 * @param input The plain string to be broken.
 * @param width Window width in points.
 * @param font
 */
public StringWrappingInfo wrapString(RichText input, double width, TSCFont font)
{
  // Takes the given font unchanged, dropping any earlier resized copy; input itself is kept and
  // wrapped, not a copy.
  origFont = font;
  this.font = origFont;
  fm = g.getFontMetrics(font.getFont());
  s = input;
  
  rewrap(width);
  
  return this;
}

/**
 * Fully elaborated string representation, with line breaks and all.
 */
public String toString()
{
  String ret = "";
  if (s == null) return ret;
  for(int i=0;i<s.getNumLines();i++) {
    if (ret.length() > 0)
      ret += "\n";
    String l = s.getVis(i);
    // Lines are joined with single newlines, and CR or LF inside a line are removed.
    ret += l.replaceAll("\n", "").replaceAll("\r", "");
  }
  return ret;
}

}
