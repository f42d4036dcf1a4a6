/*
 * Keeps an ordered list of child columns, laid out side by side with border lines between the
 * visible ones. Lookup, layout, drawing, fonts, coloring, loading and settings all recurse through
 * the children. subColumns sets the drawing and saving order; addColumn, moveColumn and
 * stabilizePlaceHolder also update the tree node children to match. While files load, associate
 * and addColumn build placeholder columns, and clearPlaceholders then drops the ones left unused
 * or turns them into real columns. drawHeader and drawData compute width and header height
 * themselves only when myWidth or myHeaderHeight is negative.
 */
package datastore;

import gui.FontManager;
import gui.FontOptions;
import gui.ImageGenerator;
import gui.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A collection of subcolumns.  Is a column and can contain other columns.
 */

public class MetaColumn extends DataColumn {
	
	/**
	 * Return codes shared by associate and addColumn.
	 */
	public static final int ADDED=1, REPLACED=2, DIDNOTHING=3, CLAIMED=4;
	
	protected Vector subColumns=new Vector();
	/**
	 * Static, so the numbers Blank1, Blank2 and so on keep counting up across every MetaColumn.
	 */
	protected static int blankCount=1;
	
	
	public MetaColumn(String colName) {
		this(colName,false);
	}
	
	public MetaColumn(String colName, boolean placeHolder) {
		super(colName,placeHolder);
		this.setAllowsChildren(true);
	}
	
	public JPanel getOptionsPanel(final Settings s) {
		// Built once and then reused; each button adds a child and calls nodeStructureChanged so
		// the column tree view refreshes.
		if (optionsPanel==null) {
			optionsPanel = new JPanel();
			optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
			final MetaColumn thisMC=this;
			
			JButton addCol=new JButton("Add Blank Column");
			addCol.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					thisMC.addColumn(new DataColumn("Blank" + (blankCount++)),true);
					s.nodeStructureChanged(thisMC);
				}
			});
			
			JButton addRuler=new JButton("Add Age Column");
			addRuler.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					thisMC.addColumn(new RulerColumn("Age", true),true);
					s.nodeStructureChanged(thisMC);
				}
			});
			
			optionsPanel.add(addCol);
			optionsPanel.add(addRuler);
		}
		return optionsPanel;
	}
	
	/** adds a placeholder column named newColName below every column in own hierarchy named metaName
		returns CLAIMED if it was added somewhere, DIDNOTHING otherwise
	 */
	public int associate(String metaName, String newColName, boolean defaultHandler) {
		Iterator iter=subColumns.iterator();
		int ret=DIDNOTHING;
		while (iter.hasNext()) {
			DataColumn dc=(DataColumn) iter.next();
			if (dc instanceof MetaColumn) {
				MetaColumn mc=(MetaColumn) dc;
				// Recursive calls pass false, so only the outermost call may create a missing meta
				// column.
				int recurRec=mc.associate(metaName,newColName,false);
				if (recurRec==CLAIMED) {ret=CLAIMED;}
			}
		}
		
		// Matching is case-insensitive, and a match adds a placeholder child even when a
		// descendant has already claimed the name.
		if (name.compareToIgnoreCase(metaName)==0) {
			subColumns.add(new MetaColumn(newColName,true));
			ret=CLAIMED;
		}
		if (ret!=CLAIMED) { //no luck finding it
			if (defaultHandler) { //create the metaname
				// For example, if no column is named "Fossils", a placeholder "Fossils" is added
				// here; calling associate on it then matches its own name, adds newColName, and
				// returns CLAIMED.
				MetaColumn mc=new MetaColumn(metaName,true);
				subColumns.add(mc);
				ret=mc.associate(metaName,newColName,false);
			}
		}
		return ret;
	}
	
	
	/** adds newCol wherever a column with the same name exists in own hierarchy
		returns whether it was added, replaced, or did nothing
		Returns REPLACED if it replaced a non-placeholder column anywhere, ADDED if it only replaced placeholders.
	 **/
	public int addColumn(DataColumn newCol, boolean addNotClaimed) {
		Iterator iter=subColumns.iterator();
		int ret=DIDNOTHING;
		boolean needToAdd=false;
		while (iter.hasNext()) {
			DataColumn dc=(DataColumn) iter.next();
			// Case-insensitive match on the name, unlike getColumnByName.
			if (dc.name.compareToIgnoreCase(newCol.name)==0) {
				//we have a column with the same name to replace
				if (dc.placeHolder) {iter.remove();}
				needToAdd=true;
				if (!dc.placeHolder) {ret=REPLACED;}
				else {if (ret==DIDNOTHING) {ret=ADDED;}}
			}
			else if (dc instanceof MetaColumn) {
				MetaColumn mc=(MetaColumn) dc;
				// Nested calls pass false, so they append only where they find a same-name match.
				int recurRet=mc.addColumn(newCol,false);
				if (recurRet==REPLACED) {ret=REPLACED;}
				else if (recurRet==ADDED) {if (ret!=REPLACED) {ret=ADDED;}}
			}
		}
		// Appends when this level had a match, or when the outermost call found none anywhere; in
		// that case DIDNOTHING is still returned even though the column was appended.
		if (needToAdd || (addNotClaimed && ret==DIDNOTHING)) { //we didn't find it anywhere
			subColumns.add(newCol);
			// Adds the column to the tree node children as well, and its fonts inherit from this
			// column's fonts.
			super.add(newCol);
			newCol.fonts.setParent(fonts);
		}
		return ret;
	}
	
	/** removes placeholder columns.  Placeholder meta columns that still have
		subcolumns become regular columns instead.
	 **/
	public void clearPlaceholders() {
		// i counts the kept entries only, so it is the tree index of the next one. Metas are
		// cleared first so that emptiness is judged afterwards; real ones too, as a later file may
		// declare groups inside them.
		Iterator iter=subColumns.iterator();
		int i=0;
		while (iter.hasNext()) {
			DataColumn dc=(DataColumn) iter.next();
			if (dc instanceof MetaColumn) {((MetaColumn) dc).clearPlaceholders();}
			if (dc.placeHolder) {
				if (dc instanceof MetaColumn) {
					MetaColumn mc=(MetaColumn) dc;
					// The i-- cancels the i++ below, so i counts only the children that stay.
					if (mc.subColumns.size()==0) {iter.remove(); i--;}
					else {
						// A placeholder meta that has children becomes a real column at tree index
						// i.
						mc.stabilizePlaceHolder(this,i);
					}
				}
				else {
					iter.remove();
					i--;
				}
			}
			i++;
		}
	}
	
	protected void stabilizePlaceHolder(MetaColumn parent, int treeIndex) {
		placeHolder=false;
		// Inserts this column at treeIndex among the parent's tree children and makes its fonts
		// inherit from the parent's.
		parent.insert(this,treeIndex);
		fonts.setParent(parent.fonts);
	}
	
	public DataColumn getColumnByName(String searchName) {
		Iterator iter=subColumns.iterator();
		// Checks this column first, then searches depth-first in child order; the name match is
		// case-sensitive.
		if (name.compareTo(searchName)==0) {return this;}
		
		while (iter.hasNext()) {
			DataColumn dc=(DataColumn) iter.next();
			if (dc.name.compareTo(searchName)==0) {return dc;}
			else if (dc instanceof MetaColumn) {
				MetaColumn mc=(MetaColumn) dc;
				DataColumn recurRet=mc.getColumnByName(searchName);
				if (recurRet!=null) {return recurRet;}
			}
		}
		return null;
	}
	
	public DataColumn getColumnByID(String searchID, boolean recurse, boolean onlyNotLoaded) {
		Iterator iter=subColumns.iterator();
		while (iter.hasNext()) {
			DataColumn dc=(DataColumn) iter.next();
			// With onlyNotLoaded, loaded columns never match; with recurse false, only direct
			// children are searched.
			if (((onlyNotLoaded && !dc.isLoaded) || !onlyNotLoaded) && dc.id.compareTo(searchID)==0) {return dc;}
			else if (dc instanceof MetaColumn && recurse) {
				MetaColumn mc=(MetaColumn) dc;
				DataColumn recurRet=mc.getColumnByID(searchID,recurse,onlyNotLoaded);
				if (recurRet!=null) {return recurRet;}
			}
		}
		return null;
	}
	
	public void moveColumn(DataColumn col, int howFar) {
		int curI=subColumns.indexOf(col);
		if (curI<0) {return;}
		// Wraps around the list, and the loop fixes Java's negative remainders, e.g. size 5, curI
		// 1, howFar -3 gives -2, then 3.
		int newI=(curI+howFar)%subColumns.size();
		while (newI<0) {newI+=subColumns.size();}
		// The tree node and subColumns are moved to the same index, keeping both orders equal.
		col.removeFromParent();
		this.insert(col,newI);
		Object c=subColumns.remove(curI);
		subColumns.add(newI, c);
	}
	
	public void setParentFontManager(FontManager parentFM) {
		fonts.setParent(parentFM);
		Iterator iter=subColumns.iterator();
		int i=0;
		while (iter.hasNext()) {
			DataColumn dc=(DataColumn) iter.next();
			// Children inherit from this column's font manager, so font settings chain down the
			// hierarchy.
			dc.setParentFontManager(fonts);
			i++;
		}
	}
	
	public void setVariableColoring(Settings s) {
		super.setVariableColoring(s);
		Iterator iter=subColumns.iterator();
		int i=0;
		while (iter.hasNext()) {
			DataColumn dc=(DataColumn) iter.next();
			// Every child is recoloured, hidden ones included.
			dc.setVariableColoring(s);
			i++;
		}
	}
	
	public int[] getRelevantFonts() {
		int[] ret=gui.FontManager.getRelevantFonts(getClass());
		
		Iterator iter=subColumns.iterator();
		int i=0;
		while (iter.hasNext()) {
			DataColumn dc=(DataColumn) iter.next();
			// Union of this class's fonts and those of every child, visible or not.
			ret=FontManager.uniqueArrayUnion(ret, dc.getRelevantFonts());
			i++;
		}
		return ret;
	}
	
	public FontOptions getFontOptionsPanel() {
		FontOptions fo=super.getFontOptionsPanel();
		int[] relevantFonts=getRelevantFonts();
		// Only fonts that children need beyond MetaColumn's own set go into the extra nested
		// panel.
		int[] fontsToDo=gui.FontManager.uniqueArraySubtract(relevantFonts, gui.FontManager.getRelevantFonts(MetaColumn.class));
		if (fontsToDo.length>0) {
			JPanel p=fo.addNestedAddPanel();
			p.setBorder(BorderFactory.createTitledBorder("Additional fonts for child columns"));
			fo.addOptions(fontsToDo,true);
		}
		return fo;
	}
	
	public double getWidth(Settings settings, ImageGenerator ig) {
		Iterator iter=subColumns.iterator();
		double ret=0;
		DataColumn lastSelColumn=null;
		// The first pass finds the last visible child, so that no border is counted after it.
		while (iter.hasNext()) {
			DataColumn col=(DataColumn) iter.next();
			if (col.shouldDraw()) {
				lastSelColumn=col;
			}
		}
		
		iter=subColumns.iterator();
		
		while (iter.hasNext()) {
			DataColumn col=(DataColumn) iter.next();
			if (col.shouldDraw()) {
				ret+=col.getWidth(settings,ig);
				// For example, visible widths 50, 60 and 70 give 180 plus two BORDER_WIDTH.
				if (col!=lastSelColumn) {ret+=settings.BORDER_WIDTH;}
			}
		}
		
		// Cached for the drawing methods and for title wrapping in getHeaderHeight.
		myWidth=ret;
		return ret;
	}
	
	
	public double getHeaderHeight(Settings settings, ImageGenerator ig) {
		Iterator iter=subColumns.iterator();
		double maxSubHeight=0;
		while (iter.hasNext()) {
			DataColumn col=(DataColumn) iter.next();
			if (col.shouldDraw()) {
				maxSubHeight=Math.max(maxSubHeight, col.getHeaderHeight(settings,ig));
			}
		}
		
		iter=subColumns.iterator();
		while (iter.hasNext()) {
			DataColumn col=(DataColumn) iter.next();
			if (col.shouldDraw()) {
				// Every visible child is stretched to the tallest child header, so the child
				// headers end on one line.
				col.setHeaderHeight(maxSubHeight);
			}
		}
		
		
		// Wraps the title to the cached myWidth, so getWidth should have run first.
		nameWrap=ig.wrapString(name, myWidth, fonts.getFont(FontManager.COLUMN_HEADER_FONT));
		
		
		if (name.length()==0 || !drawTitle) {myOwnHeaderHeight=0;}
		else {
			Rectangle2D textBounds=ig.getStringBounds(nameWrap);
			myOwnHeaderHeight=textBounds.getHeight();
		}
		
		myHeaderHeight=maxSubHeight+myOwnHeaderHeight;
		return myHeaderHeight;
	}
	
	public void setHeaderHeight(double newHeight) {
		// Extra height goes to this column's own title strip and pushes the child headers down,
		// e.g. total 40 with own 10, set to 55, makes own 25.
		myOwnHeaderHeight=myOwnHeaderHeight+(newHeight-myHeaderHeight); //move text down
		myHeaderHeight=newHeight;
	}
	
	public static final double HEADER_BORDER_WIDTH=Settings.BORDER_WIDTH;
	public static final double COLUMN_BORDER_WIDTH=Settings.BORDER_WIDTH;
	public static final String HEADER_BORDER_STYLE="stroke-width: 3; stroke: black; shape-rendering: geometricPrecision; ";
	public static final String COLUMN_BORDER_STYLE="stroke-width: 3; stroke: black; shape-rendering: geometricPrecision; ";
	
	
	public void drawHeader(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings) {
		if (myWidth<0) {myWidth=getWidth(settings,ig);}
		if (myHeaderHeight<0) {myHeaderHeight=getHeaderHeight(settings,ig);}
		
		
		Iterator iter=subColumns.iterator();
		
		if (name.length()!=0 && drawTitle) {
			// The title fills the top strip of height myOwnHeaderHeight, and the children's
			// headers are drawn below it.
			ig.drawString(nameWrap, startx, starty, width, myOwnHeaderHeight, 3);
		}
		if (popup!=null && settings.doPopups) {
			ig.pushGrouping();
			ig.doPopupThings(popup);
			ig.drawRect(startx,starty,width,myOwnHeaderHeight,"stroke-width: 0; opacity: 0.5; fill: red;");
			ig.popGrouping();
		}
		
		double saveStartx=startx;
		
		DataColumn lastSelColumn=null;
		while (iter.hasNext()) {
			DataColumn col=(DataColumn) iter.next();
			if (col.shouldDraw()) {
				// Children are drawn at their cached myWidth, not at a share of the width
				// argument.
				col.drawHeader(ig, startx, starty+myOwnHeaderHeight, col.myWidth, height-myOwnHeaderHeight, settings);
				startx+=col.myWidth;
				startx+=Settings.BORDER_WIDTH;
				lastSelColumn=col;
			}
		}
		
		startx=saveStartx;
		iter=subColumns.iterator();
		while (iter.hasNext()) {
			DataColumn col=(DataColumn) iter.next();
			if (col.shouldDraw()) {
				startx+=col.myWidth;
				if (col!=lastSelColumn) {
					// The divider runs from the middle of the child's header to the bottom, offset
					// by half a border width so it is centred in the gap.
					ig.drawLine(startx+HEADER_BORDER_WIDTH/2,(starty+myOwnHeaderHeight+col.myHeaderHeight/2), startx+HEADER_BORDER_WIDTH/2,(starty+height+HEADER_BORDER_WIDTH/2), HEADER_BORDER_STYLE);
				}
				startx+=Settings.BORDER_WIDTH;
			}
		}
		
	}
	
	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings) {
		if (myWidth<0) {myWidth=getWidth(settings,ig);}
		if (myHeaderHeight<0) {myHeaderHeight=getHeaderHeight(settings,ig);}
		
		
		Iterator iter=subColumns.iterator();
		
		
		double saveStartx=startx;
		
		DataColumn lastSelColumn=null;
		iter=subColumns.iterator();
		while (iter.hasNext()) {
			DataColumn col=(DataColumn) iter.next();
			if (col.shouldDraw()) {
				// Each child gets the full height and its own cached width.
				col.drawData(ig, startx, starty, col.myWidth, height, settings);
				startx+=col.myWidth;
				startx+=Settings.BORDER_WIDTH;
				lastSelColumn=col;
			}
		}
		
		startx=saveStartx;
		iter=subColumns.iterator();
		while (iter.hasNext()) {
			DataColumn col=(DataColumn) iter.next();
			if (col.shouldDraw()) {
				startx+=col.myWidth;
				if (col!=lastSelColumn) {
					ig.drawLine(startx+COLUMN_BORDER_WIDTH/2, (starty-COLUMN_BORDER_WIDTH/2), startx+COLUMN_BORDER_WIDTH/2, (starty+height+COLUMN_BORDER_WIDTH/2), COLUMN_BORDER_STYLE);
					startx+=Settings.BORDER_WIDTH;
				}
			}
			// cleanupDrawing runs for every EventColumn child after the divider pass, visible or
			// not.
			if (col instanceof EventColumn) {
				((EventColumn)col).cleanupDrawing();
			}
		}
		
	}
	
	public boolean grayOutIfEmpty(double topAge, double baseAge, boolean enabled) {
		boolean lastGO=grayedOut;
		// Starts grayed out, except for the root; any child that is not grayed out clears it.
		if (isRoot()) {grayedOut=false;} //never gray out the root
		else {grayedOut=true;}
		
		Iterator iter=subColumns.iterator();
		
		while (iter.hasNext()) {
			DataColumn dc=(DataColumn) iter.next();
			// Each child is visited with no early exit, so all of them update their own state.
			if (!dc.grayOutIfEmpty(topAge, baseAge, enabled)) {grayedOut=false;}
		}
		// setName is called again with the same name only when the grayed state changed.
		if (lastGO!=grayedOut) {setName(name);} //Force renaming if we gray out
		return grayedOut;
	}
	
	public boolean shouldDraw() {
		// A meta column with no visible child is not drawn, even when its own flag allows it.
		boolean superDraw=super.shouldDraw();
		if (!superDraw) {return superDraw;}
		Iterator iter=subColumns.iterator();
		while (iter.hasNext()) {
			DataColumn dc=(DataColumn) iter.next();
			if (dc.shouldDraw()) {return true;}
		}
		return false;
	}
	
	public void setLoaded(boolean loaded) {
		// Sets the flag on this column and every descendant.
		isLoaded=loaded;
		Iterator iter=subColumns.iterator();
		while (iter.hasNext()) {
			DataColumn dc=(DataColumn) iter.next();
			dc.setLoaded(loaded);
		}
	}
	
	public void readSettings(org.w3c.dom.Element element, Settings settings) {
		super.readSettings(element,settings);
		
		org.w3c.dom.NodeList nl=element.getChildNodes();
		
		
		int numReadColumns=0;
		
		//load the columns
		for (int nodeIndex=0; nodeIndex<nl.getLength(); nodeIndex++) {
			org.w3c.dom.Node node=nl.item(nodeIndex);
			if (node.getNodeType()==org.w3c.dom.Node.ELEMENT_NODE) {
				if (node.getNodeName().compareToIgnoreCase("column")==0) { //Reading in a column
					org.w3c.dom.Element column=(org.w3c.dom.Element) node;
					try {
						String colID=column.getAttribute("id");
						// Reuses a direct child with this id that is not yet loaded.
						DataColumn loadee=getColumnByID(colID,false,true); //only search one level down and not loaded
						if (loadee==null) { //create it from the type and name stored in the id
							// Otherwise the id is split on ':' into a type and a name; only
							// DataColumn and RulerColumn types are created, matched against
							// Class.toString(). An id with a missing part is skipped.
							StringTokenizer st=new StringTokenizer(colID,":");
							try {
								String colType=st.nextToken();
								String colName=st.nextToken();
								if (colType.compareTo(DataColumn.class.toString())==0) {
									loadee=new DataColumn(colName);
								}
								else if (colType.compareTo(RulerColumn.class.toString())==0) {
									loadee=new RulerColumn(colName);
								}
								if (loadee!=null) {
									addColumn(loadee,true);
									settings.nodeStructureChanged(this);
								}
							}
							catch (java.util.NoSuchElementException e) {
							}
						}
						if (loadee!=null) { //We can reuse the old column
							loadee.readSettings(column,settings);
							//reparent it
							loadee.fonts.setParent(fonts);
							int curIndex=subColumns.indexOf(loadee);
							if (curIndex>=0) { //reorder to follow the columns read so far
								// The column moves to index numReadColumns. For example, the
								// first column read, at index 4, lands at index 0.
								moveColumn(loadee,numReadColumns-curIndex);
								// Counts only the columns placed so far, so the columns read from
								// the element come first, in the element's order.
								numReadColumns++;
								settings.nodeStructureChanged(this);
							}
						}
					}
					catch (NumberFormatException e) {
					}
					catch (NullPointerException e) {
					}
				}
			}
		}
	}
	
	public void writeSettings(org.w3c.dom.Element element, org.w3c.dom.Document doc) {
		super.writeSettings(element,doc);
		Iterator iter=subColumns.iterator();
		int i=0;
		while (iter.hasNext()) {
			DataColumn dc=(DataColumn) iter.next();
			// One "column" element per child, hidden ones included, in subColumns order, which
			// readSettings follows when it reorders the children.
			org.w3c.dom.Element dcE=doc.createElement("column");
			dc.writeSettings(dcE,doc);
			element.appendChild(dcE);
			i++;
		}
	}
	
}
