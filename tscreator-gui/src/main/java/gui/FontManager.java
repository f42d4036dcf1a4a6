/*
 * Holds the font for each text role and lets the settings panels and the display share it.
 * Managers form a chain: a null slot in chosenFonts defers to the parent manager and, at the root,
 * to the built-in defaults, so a child can override a single role. Roles are indices into the
 * parallel defaultFonts and fontFunctions arrays; getRelevantFonts picks the roles a column class
 * uses, and readSettings and writeSettings persist the chosen fonts as font elements keyed by role
 * name.
 */
package gui;

import datastore.AgeAgeColumn;
import datastore.BlockSeriesMetaColumn;
import datastore.ChronColumn;
import datastore.EventColumn;
import datastore.MetaColumn;
import datastore.PointColumn;
import datastore.RulerColumn;
import datastore.SequenceColumn;
import datastore.ZoneColumn;

import java.awt.Font;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * FontManager
 * 
 * This provides a shared way to retrieve set fonts between the settings
 * and the display engine.  
 * 
 *
 */

public class FontManager {
	
	/**
	 * Order must match fontFunctions and the index constants below, and chosenFonts is sized from
	 * this array, so the three must keep the same length and order.
	 */
	public static final TSCFont[] defaultFonts = {
		new TSCFont("Arial", Font.PLAIN, 14),
		new TSCFont("Arial", Font.PLAIN, 6),
		new TSCFont("Arial", Font.PLAIN, 12),
		new TSCFont("Arial", Font.PLAIN, 12),
		new TSCFont("Arial", Font.ITALIC, 7),
		new TSCFont("Arial", Font.PLAIN, 12),
		new TSCFont("Arial", Font.PLAIN, 12),
		new TSCFont("Arial", Font.PLAIN, 6),
		new TSCFont("Arial", Font.PLAIN, 7),
		new TSCFont("Arial", Font.PLAIN, 12),
	};	
	
	public static final String[] fontFunctions = {
		"Column Header",
		"Age Label",
		"Zone Column Label",
		"Sequence Column Label",
		"Event Column Label",
		"Popup Body",
		"Ruler Label",
		"Point Column Scale Label",
		"Range Label",
		"AgeAge Item Label"
	};
	
	/*
	 * Indices of the font functions above.
	 */
	public static final int COLUMN_HEADER_FONT = 0;
	public static final int AGE_LABEL_FONT = 1;
	public static final int ZONE_COL_LABEL_FONT = 2;
	public static final int SEQUENCE_COL_LABEL_FONT = 3;
	public static final int EVENT_COL_LABEL_FONT = 4;
	public static final int POPUP_FONT = 5;
	public static final int RULER_LABEL_FONT = 6;
	public static final int POINT_COL_SCALE_LABEL_FONT = 7;
	public static final int RANGE_LABEL_FONT = 8;
	public static final int AGEAGE_ITEM_LABEL_FONT = 9;
	
	/**
	 * Lists the font indices a column of exactly this class uses. Slot 0 is never assigned, so it
	 * stays 0, the column header font, in every result. The test is by identity, so a subclass of
	 * a listed class falls through to the full list.
	 */
	public static int[] getRelevantFonts( Class column ) {
		if( column == ChronColumn.class ){		
			int[] fonts = new int[2];
			fonts[1] = AGE_LABEL_FONT;
			return fonts; 
		}
	
		if( column == PointColumn.class ){		
			int[] fonts = new int[2];
			fonts[1] = POINT_COL_SCALE_LABEL_FONT;
			return fonts; 
		}
		
		if( column == EventColumn.class ){		
			int[] fonts = new int[4];
			fonts[1] = AGE_LABEL_FONT;
			fonts[2] = EVENT_COL_LABEL_FONT;
			fonts[3] = RANGE_LABEL_FONT;
			return fonts; 
		}
	
		if( column == SequenceColumn.class ){		
			int[] fonts = new int[3];
			fonts[1] = AGE_LABEL_FONT;
			fonts[2] = SEQUENCE_COL_LABEL_FONT;
			return fonts; 
		}
		
		if( column == ZoneColumn.class ) {		
			int[] fonts = new int[3];
			fonts[1] = AGE_LABEL_FONT;
			fonts[2] = ZONE_COL_LABEL_FONT;
			return fonts; 
		}
	
		if( column == RulerColumn.class ){		
			int[] fonts = new int[2];
			fonts[1] = RULER_LABEL_FONT;
			return fonts; 
		}
		
		if( column == AgeAgeColumn.class ){		
			int[] fonts = new int[3];
			fonts[1] = AGEAGE_ITEM_LABEL_FONT;
			fonts[2] = RULER_LABEL_FONT;
			return fonts; 
		}
		
		if( column != MetaColumn.class ){
			if( column != BlockSeriesMetaColumn.class ){
				int[] fonts = new int[10];
				fonts[1] = AGE_LABEL_FONT;
				fonts[2] = RULER_LABEL_FONT;
				fonts[3] = ZONE_COL_LABEL_FONT; 
				fonts[4] = SEQUENCE_COL_LABEL_FONT;
				fonts[5] = EVENT_COL_LABEL_FONT;
				fonts[6] = RANGE_LABEL_FONT;
				fonts[7] = POPUP_FONT; 
				fonts[8] = POINT_COL_SCALE_LABEL_FONT;
				fonts[9] = AGEAGE_ITEM_LABEL_FONT;
				return fonts;
			}
		}
	
		// MetaColumn or BlockSeriesMetaColumn
		return new int[1]; // returns the column header font, which is 0
	}

	/**
	 * Returns a followed by each value of b that a lacks, in b's order; e.g. a={0,1}, b={1,6}
	 * gives {0,1,6}. Duplicates inside b that are absent from a are each kept, so b={6,6} gives
	 * {0,1,6,6}.
	 */
	public static int[] uniqueArrayUnion( int[] a, int[] b ){
		int length = a.length;
		boolean[] bAdditions = new boolean[b.length];
		
		for(int i = 0; i < b.length; i++){
			int j;
			for(j = 0; j < a.length && a[j] != b[i]; j++);
			if( j == a.length ){
				length++;
				bAdditions[i] = true;
			} else
				bAdditions[i] = false;
		}
		
		// The first loop has already counted the additions, so ret is sized exactly.
		int[] ret = new int[length];
		int i;
		for(i = 0; i < a.length; i++)
			ret[i] = a[i];
		for(int j = 0; j < bAdditions.length; j++)
			if( bAdditions[j] ){
				ret[i] = b[j];
				i++;
			}
		
		return ret;
	}
	
	/**
	 * Keeps the elements of a that appear nowhere in b, in their order; e.g. a={0,1,4,6}, b={1,6}
	 * gives {0,4}. A first pass marks and counts survivors so the result is sized exactly.
	 */
	public static int[] uniqueArraySubtract( int[] a, int[] b ){
		int length = 0;
		boolean[] aKeep = new boolean[a.length];
		
		for(int i = 0; i < a.length; i++){
			int j;
			for(j = 0; j < b.length && a[i] != b[j]; j++);
			if( j == b.length ){ // not a match
				length++;
				aKeep[i] = true;
			} else {
				aKeep[i] = false;
			}
		}
		
		int[] ret = new int[length];
		int retIndex = 0;
		for(int i = 0; i < aKeep.length; i++)
			if( aKeep[i] ){
				ret[retIndex] = a[i];
				retIndex++;
			}
		
		return ret;
	}
	
	/**
	 * Next manager consulted by getFont when a slot is null; null makes this the root.
	 */
	public FontManager parent = null;
	
	// Fonts chosen for each function; null falls back to the parent or the default.
	public TSCFont[] chosenFonts;
	
	/**
	 * Slots start null, so even a root built this way answers with the defaults through getFont
	 * until a font is set.
	 */
	public FontManager() {
		chosenFonts = new TSCFont[defaultFonts.length];
	}
	
	public FontManager( FontManager parent ){
		chosenFonts = new TSCFont[defaultFonts.length];
		this.parent = parent;
	}
	
	public void setParent( FontManager parent ) {
		this.parent = parent;
	}
	
	public FontManager getParent() {
		return this.parent;
	}
	
	public void setFont( int which, TSCFont newFont ){
		chosenFonts[ which ] = newFont;
	}
	
	/**
	 * A root stores the default itself, while a child clears the slot so it follows its parent
	 * again.
	 */
	public void resetFont( int which ) {
		if( parent == null )
			chosenFonts[which] = defaultFonts[which];
		else
			chosenFonts[which] = null;
	}
	
	/**
	 * readSettings calls this first, so roles missing from the element end up reset instead of
	 * keeping earlier choices.
	 */
	public void resetFonts() {
		if( parent == null )
			for(int i = 0; i < chosenFonts.length; i++)
				chosenFonts[i] = defaultFonts[i];
		else
			for(int i = 0; i < chosenFonts.length; i++)
				chosenFonts[i] = null;
	}
	
	/**
	 * Walks up the parent chain until a slot is set; e.g. a child with slot 4 null asks its
	 * parent, and a root with slot 4 null returns Arial italic 7.
	 */
	public TSCFont getFont( int which ){
		if( chosenFonts[ which ] != null )
			return chosenFonts[ which ];
		
		if( parent != null )
			return parent.getFont( which );
		
		return defaultFonts[ which ];
	}
	
	/**
	 * Gives the font this manager would show if its own slot were cleared: the parent's effective
	 * font, or the built-in default at the root.
	 */
	public TSCFont getDefaultFont( int which ) {
		if( parent == null )
			return defaultFonts[ which ];
		else
			return parent.getFont(which);
	}
	
	public String getFontSVGStyle( int which ) {
		return getFont(which).getSVGStyle();
	}
	
	/**
	 * Matches role names ignoring case, so "age label" maps to 1; -1 means no role has that name.
	 */
	public static int getIndexByFunction( String func ){
		for(int i = 0; i < fontFunctions.length; i++)
			if( fontFunctions[i].compareToIgnoreCase(func) == 0 )
				return i;
		
		return -1;
	}
	
	public void readSettings( Element element ){
		resetFonts();
		NodeList nl = element.getElementsByTagName("font");
		for( int elementIndex = 0; elementIndex < nl.getLength(); ++elementIndex ) {
			Element font = (Element) nl.item(elementIndex);
			
			String function = font.getAttribute("function");
			if( function == null )
				continue;
			
			// Unknown role names are skipped, leaving that slot as resetFonts left it.
			int fontIndex = getIndexByFunction(function);
			if( fontIndex < 0 )
				continue;
			
			String fontSVGStyle = Settings.getNodeTextContent(font).trim();
			// An empty font element clears the slot, so a child follows its parent for that role.
			if(fontSVGStyle == null || fontSVGStyle.length() == 0){
				setFont(fontIndex, null);
			} else {
				setFont( fontIndex, new TSCFont(fontSVGStyle) );
			}
		}
	}
	
	/**
	 * Writes one font element per role, with no text for null slots, so reading it back clears
	 * those slots again.
	 */
	public void writeSettings( Element element, Document doc ){
		for( int i = 0; i < chosenFonts.length; ++i ) {
			Element cf = doc.createElement("font");
			cf.setAttribute( "function", fontFunctions[i] );
			if( chosenFonts[i] != null )
				Settings.setNodeTextContent(cf, chosenFonts[i].getSVGStyle(), doc);
			element.appendChild(cf);
		}
	}
}
