/*
 * Holds a font as family, fractional size and AWT style bits, and converts it both ways with
 * SVG-style text such as "font-family: Arial; font-size: 14; font-weight: bold;". Callers change
 * it through the setters, parse a style string with setSVGStyle and read it back as an AWT Font or
 * a style string. The size stays a double, and getSizeInt turns it into the whole point size that
 * both getFont and the SVG text use.
 */
package gui;

import java.awt.Font;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class TSCFont {

  protected String family;
  protected double size;
  protected int style;

  public TSCFont(String family, int style, double size)
  {
    this.family = family;
    this.size = size;
    this.style = style;

  }
    
  public TSCFont(TSCFont f)
  { this(f.family, f.style, f.size); }
  public TSCFont(TSCFont f, double scale)
  { this(f.family, f.style, f.size*scale); }
  
  /**
   * Starts from Arial, 12, plain, so any key the style string leaves out keeps that default.
   */
  public TSCFont(String a_svg_font_style)
  {
    this.family = "Arial";
    this.size = 12;
    this.style = Font.PLAIN;
    setSVGStyle(a_svg_font_style);
  }

  public Font getFont()
  { return new Font(family, style, getSizeInt()); }
  
  public boolean equals(TSCFont b)
  { if (family.equals(b.family) && size == b.size && style == b.style) return true; return false; }

  
  
  public String getSVGStyle()
  {
    return getSVGStyleNoColor()+ " color: black;";
  }

  /**
   * The size is written as getSizeInt, so 12.7 gives "font-size: 12;".
   */
  public String getSVGStyleNoColor()
  {
    String ret = "font-family: "+family+"; font-size: "+getSizeInt()+";";
    if (isItalic()) ret += " font-style: italic;";
    if (isBold()) ret += " font-weight: bold;";
    return ret;
  }

  /**
   * Splits on ";" into pairs and each pair on ":" into key and value, with keys matched ignoring
   * case. A pair without a value throws NoSuchElementException and is skipped. A size that is not
   * a whole number, such as "12.5" or "12pt", throws NumberFormatException and is skipped too, so
   * the size is left as it was. Italic and bold are only OR-ed into the style, never cleared.
   */
  public void setSVGStyle(String svgstyle)
  {
    StringTokenizer st = new StringTokenizer(svgstyle, ";");
    while(st.hasMoreTokens())
    {
      String style = st.nextToken();
      StringTokenizer st2 = new StringTokenizer(style, ":");
      try
      {
        String key = st2.nextToken().trim();
        String value = st2.nextToken().trim();
        if (key.compareToIgnoreCase("font-family") == 0)
          family = value;
        else if (key.compareToIgnoreCase("font-size") == 0)
          size = Integer.parseInt(value);
        else if (key.compareToIgnoreCase("font-style") == 0)
        {
          if (value.compareToIgnoreCase("italic") == 0)
            this.style |= Font.ITALIC;
        }
        else if (key.compareToIgnoreCase("font-weight") == 0)
        {
          if (value.compareToIgnoreCase("bold") == 0)
            this.style |= Font.BOLD;
        }
        else if (key.compareToIgnoreCase("color") == 0)
        {
          // color is ignored
        }
      }
      catch(NoSuchElementException e) {}
      catch(NumberFormatException e) {}
    }

  }

  public String getFamily()
  { return family; }

  public int getStyle()
  { return style; }
  public void setStyle(int newStyle)
  { style = newStyle; }
  public boolean isBold()
  { if ((style & Font.BOLD) == Font.BOLD) return true; return false; }
  public boolean isItalic()
  { if ((style & Font.ITALIC) == Font.ITALIC) return true; return false; }

  public double getSize()
  { return size; }

  public int getSizeInt()
  { 
    // Floors the size and clamps it to at least 1, so 0.4 becomes 1 and 12.9 becomes 12.
    int ret = (int) Math.floor(size);
    if (ret < 1) return 1;
    return ret;
  }

  public double scale(double s)
  {
    size *= s;
    // Only a negative result is replaced by 1.
    if (size < 0) size = 1;
    return size;
  }

  public double setSize(double s)
  {
    size = s;
    if (size < 0) size = 1;
    return size;
  }
  
}
