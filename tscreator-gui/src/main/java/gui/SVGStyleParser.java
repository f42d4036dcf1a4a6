/*
 * Converts between style strings of semicolon-separated "name: value" declarations and maps from
 * names to values, and reads single values out of such a map as strings or numbers with a
 * caller-supplied default. parseSVGStyle builds the map that getString, getDouble and getInt read,
 * and getStyleString turns a map back into text.
 */
package gui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * A class to do little bits of style parsing, and ignore everything else
 */

public class SVGStyleParser {

  public static Map parseSVGStyle(String svgStyle) {
    Map ret = new HashMap();
    if (svgStyle == null) return ret;
    // Each ';' piece is split on ':' and only its first two parts are kept; a piece with no colon
    // makes the second nextToken throw and is skipped. So "fill: red;bold;a:b:c" gives {fill=red,
    // a=b}, and a repeated key keeps its last value.
    StringTokenizer st = new StringTokenizer(svgStyle,";");
    String key,value;
    while (st.hasMoreTokens()) {
      try {
        String style = st.nextToken();
        StringTokenizer st2 = new StringTokenizer(style,":");
        key = st2.nextToken().trim();
        value = st2.nextToken().trim();
        ret.put(key,value);
      } catch (NoSuchElementException ex) {}
    }
    return ret;
  }

  public static String getStyleString(Map style) {
    String ret = "";
    if (style == null) return ret;
    String key,value;
    Iterator iter = style.keySet().iterator();
    while (iter.hasNext()) {
      key = iter.next().toString();
      value = style.get(key).toString();
      // The single leading space goes only before the first pair, and pairs are joined with no
      // separator: {fill=red} gives " fill: red;". Pair order follows the HashMap's iteration.
      if (ret.length() == 0) ret += " ";
      ret += key + ": " + value + ";";
    }
    return ret;
  }

  public static String getStyleString(String key,String value) {
    return key + ": " + value + ";";
  }

  public static String getString(Map style, Object key, String dflt) {
    Object oVal = style.get(key);
    if (oVal == null) return dflt;
    return oVal.toString();
  }

  public static double getDouble(Map style, Object key, double dflt) {
    Object oVal = style.get(key);
    if (oVal == null) return dflt;
    String value = oVal.toString();
    try {
      return Double.parseDouble(value);
    }
    catch (NumberFormatException e) { return dflt; }
  }

  /**
   * The result is a double even though the value is parsed as an int, so "2.5" fails
   * Integer.parseInt and returns dflt.
   */
  public static double getInt(Map style, Object key, int dflt) {
    Object oVal = style.get(key);
    if (oVal == null) return dflt;
    String value = oVal.toString();
    try {
      return Integer.parseInt(value);
    }
    catch (NumberFormatException e) { return dflt; }
  }
}
