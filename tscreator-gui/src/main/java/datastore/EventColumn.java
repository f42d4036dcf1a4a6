package datastore;

import gui.FontManager;
import gui.ImageGenerator;
import gui.Settings;
import gui.SpreadSheetTableModel;
import gui.StringWrappingInfo;
import gui.TSCreator;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
* Column of FAD, LAD and EVENT datapoints, drawn either as events or as ranges.
*/

public class EventColumn extends DataColumn {
	public static String LINE_STYLE =  "stroke-width: 0.5; stroke: black; fill: none;";
	public static String ARROW_STYLE =  "stroke-width: 1; stroke: black; fill: black;";
	
	public static double LINE_WIDTH = 0.5; 
	
	public static int FAD_ARROW_HEIGHT = 5;
	public static int LAD_ARROW_HEIGHT = 5;
	
	public static double ARROW_FIRST_STEP = 6.0;
	public static double ARROW_SECOND_STEP = 12.0;
	public static double ARROW_EVENT_STEP = 13.0;
	public static double ARROW_WIDTH = 5.0;
	public static double ARROW_HEIGHT = 4.0;
	public static double TEXT_MARGIN_WIDTH = 18.0;
		
	public static int FAD = 1;
	public static int LAD = 2;
	public static int EVENT = 2;
	
	public static int DRAW_EVENTS = 1;
	public static int DRAW_RANGES = 2;
	

	/**
	 * Static, so one label orientation is shared by every EventColumn.
	 */
	public static int orientation = StringWrappingInfo.NORMAL;
	
	/** Display type. DRAW_EVENTS or DRAW_RANGES */
	public int type = DRAW_EVENTS;

	public double eventsWidthBackup;
	/**
	* @param colName - the name for the column
	*/
	public EventColumn(String colName){
		super(colName);
		// New columns start 250 units wide with a white background and unselected.
		setWidth(250.0);
		
		Coloring color = new Coloring(Color.white);
		
		setColor(color);
		
		setSelected(false);
	}

	public JPanel getOptionsPanel(Settings s){
		// The panel is built once and cached, so the listeners always act on this column.
		if (optionsPanel == null){
			optionsPanel = new JPanel();
			BoxLayout boxLayout = new BoxLayout(optionsPanel, BoxLayout.Y_AXIS);
			optionsPanel.setLayout(boxLayout);
			
			final EventColumn thisEC = this;

			URL imgURL = TSCreator.getURL("icons/events.gif");
			JRadioButton eventsR = new JRadioButton(
				"<html><table cellpadding=0><tr><td><img src=\""
				+ imgURL.toString()
				+ "\"></td><td width=5></td><td>Events</td></tr></table></html>");
			
			imgURL = TSCreator.getURL("icons/ranges.gif");
			JRadioButton rangesR = new JRadioButton(
				"<html><table cellpadding=0><tr><td><img src=\""
				+ imgURL.toString()
				+ "\"></td><td width=5></td><td>Ranges</td></tr></table></html>");

			ButtonGroup group = new ButtonGroup();
			group.add(eventsR);
			group.add(rangesR);
			optionsPanel.add(eventsR);
			optionsPanel.add(rangesR);

			JPanel sortPanel = new JPanel();
			boxLayout = new BoxLayout(sortPanel, BoxLayout.Y_AXIS);
			sortPanel.setLayout(boxLayout);
			sortPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));
			final JRadioButton firstR = new JRadioButton("First Occurrence");
			final JRadioButton lastR = new JRadioButton("Last Occurrence");
			final JRadioButton alphaR = new JRadioButton("Alphabetical");
			group = new ButtonGroup();
			group.add(firstR);
			group.add(lastR);
			group.add(alphaR);
			sortPanel.add(new JLabel("<html>sort by:</html>"));
			sortPanel.add(firstR);
			sortPanel.add(lastR);
			sortPanel.add(alphaR);

			optionsPanel.add(sortPanel);
			optionsPanel.add(new JLabel("<html>Note: Ranges will set column width automatically.</html>"));
			
			eventsR.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent ie) {
					if (((JRadioButton)ie.getItem()).isSelected()){
						thisEC.type = EventColumn.DRAW_EVENTS;
						firstR.setEnabled(false);
						lastR.setEnabled(false);
						alphaR.setEnabled(false);
					}
				 }
			});				

			rangesR.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent ie) {
					if (((JRadioButton)ie.getItem()).isSelected()){
						thisEC.type = EventColumn.DRAW_RANGES;
						firstR.setEnabled(true);
						lastR.setEnabled(true);
						alphaR.setEnabled(true);
					}
				 }
			});				

			firstR.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent ie) {
					if (((JRadioButton)ie.getItem()).isSelected()){
						thisEC.rangeSort = RangeComparator.FIRST_OCCURANCE;
					}
				 }
			});				
			lastR.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent ie) {
					if (((JRadioButton)ie.getItem()).isSelected()){
						thisEC.rangeSort = RangeComparator.LAST_OCCURANCE;
					}
				 }
			});				
			alphaR.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent ie) {
					if (((JRadioButton)ie.getItem()).isSelected()){
						thisEC.rangeSort = RangeComparator.ALPHABETICAL;
					}
				 }
			});				
			

			//select the current settings; the listeners above update the sort buttons
			if(type == DRAW_EVENTS)
				eventsR.setSelected(true);
			else
				rangesR.setSelected(true);
			
			// OTHER matches no case, so no sort button starts selected.
			switch(rangeSort){
			case RangeComparator.FIRST_OCCURANCE:
				firstR.setSelected(true);
				break;
			case RangeComparator.LAST_OCCURANCE:
				lastR.setSelected(true);
				break;
			case RangeComparator.ALPHABETICAL:
				alphaR.setSelected(true);
				break;
			}
		}
		
		return optionsPanel;
	}
	
	//because we have some extra stuff to do, we override this
	public double getHeaderHeight(Settings settings, ImageGenerator ig){
		super.getHeaderHeight(settings, ig);

		// Reset on every call, so in events mode no label strip is reserved. drawHeader subtracts
		// this value from the title height.
		maxRangeLabelHeight = 0.0;
		
		if (type == DRAW_RANGES){
			Iterator iter = ranges.iterator();
			int rangeCount = 0;
			while(iter.hasNext()){
				Range r = (Range)iter.next();
				StringWrappingInfo testLabelSWI = ig.getSWIOneLine(r.name, fonts.getFont(FontManager.RANGE_LABEL_FONT), StringWrappingInfo.VERTICAL);
				maxRangeLabelHeight = Math.max(maxRangeLabelHeight, testLabelSWI.getHeight());
				rangeCount++;
			}
			
			// Adds a strip below the title for the range labels. For example, a tallest label of
			// 10 adds 10 + 1 + 2 = 13.
			myOwnHeaderHeight += (maxRangeLabelHeight + RANGE_LABEL_BOTTOM_MARGIN + RANGE_LABEL_TOP_MARGIN);
		}
		
		myHeaderHeight = myOwnHeaderHeight;
		return myHeaderHeight;
	}
	
	/** Draw the header for the EventColumn: the title, and in range mode the
	* label of each range along with its popup.
	*/
	public void drawHeader(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings){
		//ensure these have been calculated
		if (myWidth < 0)
			myWidth = getWidth(settings, ig);
		
		if (myHeaderHeight < 0)
			myHeaderHeight = getHeaderHeight(settings, ig);
		
		if (name.length() > 0 && drawTitle){
			ig.drawString(nameWrap, startx, starty, width, height - maxRangeLabelHeight, 3);
		}
		
		if (type == DRAW_RANGES){
			Iterator iter = ranges.iterator();
			int rangeCount = 0;
			while(iter.hasNext()){
				Range r = (Range)iter.next();
				StringWrappingInfo labelSWI = ig.getSWIOneLine(r.name, fonts.getFont(FontManager.RANGE_LABEL_FONT), StringWrappingInfo.VERTICAL);
				// Labels sit in the same slots as the range bars in drawRange, bottom-aligned just
				// above the data area.
				ig.drawString(labelSWI, startx + rangeCount * rangeWidth, starty + height - RANGE_LABEL_BOTTOM_MARGIN - maxRangeLabelHeight, rangeWidth, maxRangeLabelHeight, 3);
				if (r.popup != null && settings.doPopups){
					ig.pushGrouping();
					ig.doPopupThings(r.popup);
					
					ig.drawRect(startx + rangeCount * rangeWidth, starty + height - RANGE_LABEL_BOTTOM_MARGIN - maxRangeLabelHeight, rangeWidth, maxRangeLabelHeight, "stroke-width: 0; opacity: 0.5; fill: red;");
					ig.popGrouping();
				}
				rangeCount++;
			}
		
		}
		
		if (popup != null && settings.doPopups){
			ig.pushGrouping();
			ig.doPopupThings(popup);
			
			ig.drawRect(startx, starty, width, height, "stroke-width: 0; opacity: 0.5; fill: red;");
			
			ig.popGrouping();
		}
	}
	

	/**
	* draw the contents of this column.
	* In range mode this draws the ranges, otherwise FADs on the left half
	* and LADs on the right half.
	* @param ig The ImageGenerator for the given report type
	* @param startx Where to start drawing horizontally.
	* @param starty Where to start drawing vertically.
	* @param width Width of the area to draw in
	* @param height Height of the area to draw in
	* @param settings Controls all aspects of the settings panel
	*/
	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings){
		super.drawData(ig, startx, starty, width, height, settings);

		if (type == DRAW_RANGES){
			drawRange(ig, startx, starty, width, height, settings);
			return;
		}
		
		Iterator iter = getData();

		//How big is each year?
		double unitToAgeFactor = height / (settings.baseAge - settings.topAge);
		
		// An event has one age, so it gets a spread of plus or minus 1e-6 to form a non-empty
		// interval for collision avoidance.
		double halfSpread = 0.000001;//used to build a minimum spread around each event
		
		//labels need some more room if they were drawn
		double ageLabelHeight = 0;
		if (drawAgeLabel){
			FontMetrics fm = ig.getFontMetrics(fonts.getFont(FontManager.AGE_LABEL_FONT));
			ageLabelHeight = fm.getAscent();
		}
			
		CollisionAvoider fad_ca = new CollisionAvoider(0, height, Math.max(FAD_ARROW_HEIGHT, ageLabelHeight), width / 2 - TEXT_MARGIN_WIDTH, width / 2 - TEXT_MARGIN_WIDTH);
		CollisionAvoider lad_ca = new CollisionAvoider(0, height, Math.max(LAD_ARROW_HEIGHT, ageLabelHeight), width / 2 - TEXT_MARGIN_WIDTH, width / 2 - TEXT_MARGIN_WIDTH);
		fad_ca.setPrefBorrowDir(2);
		lad_ca.setPrefBorrowDir(3);
		
		Datapoint p;
		CollisionAvoider cur_ca;
		while(iter.hasNext()){
			p = (Datapoint)iter.next();
			//skip points above the visible range; stop once past the bottom of it
			if (p.baseAge - halfSpread <= settings.topAge)
				continue;
			
			if (p.baseAge + halfSpread >= settings.baseAge){
				break;
			}

			// Only "LAD" goes to the right half. FAD, EVENT and any other value share the left
			// half.
			if ((((String)p.value).compareToIgnoreCase("LAD") == 0)) //LAD
				cur_ca = lad_ca;
			else
				cur_ca = fad_ca;

			cur_ca.add(p, 
				unitToAgeFactor * (p.baseAge - halfSpread - settings.topAge),
				unitToAgeFactor * (p.baseAge + halfSpread - settings.topAge), 
				p.baseAge - halfSpread, 
				p.baseAge + halfSpread, 
				ig.getSWI(p.label, fonts.getFont(FontManager.EVENT_COL_LABEL_FONT), orientation)
			);
		}

		boolean ladFull = false;
		boolean fadFull = false;
		
		//if one side is empty, the other side may use the whole width
		if (fad_ca.getNumNodes() == 0){
			lad_ca.setWidths(width - TEXT_MARGIN_WIDTH, width - TEXT_MARGIN_WIDTH);
			ladFull = true;
		}
		else if (lad_ca.getNumNodes() == 0){
			fad_ca.setWidths(width - TEXT_MARGIN_WIDTH, width - TEXT_MARGIN_WIDTH);
			fadFull = true;
		}
		
		fad_ca.fillHoles();
		fad_ca.pack();

		lad_ca.fillHoles();
		lad_ca.pack();
		
		if (!fadFull)
			drawItems(ig, startx, starty, width / 2, height, settings, fad_ca, FAD, ageLabelHeight);
		else
			drawItems(ig, startx, starty, width, height, settings, fad_ca, FAD, ageLabelHeight);
		
		if (!ladFull)
			drawItems(ig, startx + width / 2, starty, width / 2, height, settings, lad_ca, LAD, ageLabelHeight);
		else
			drawItems(ig, startx, starty, width, height, settings, lad_ca, LAD, ageLabelHeight);
		
		drawOverlays(ig, startx, starty, width, height, settings);			
			
		
	}
		
	public void drawItems(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings, CollisionAvoider ca, int type, double ageLabelHeight){
		if (ca.getNumNodes() < 1)
			return;
			
		CollisionAvoider.Node node;
		for(int i = 0; i < ca.getNumNodes(); i++){
			node = ca.getAt(i);
			//skip nodes without data and breakers
			if (node.dp == null || node.dp.breaker)
				continue;
			
			drawItem(ig, startx, starty, width, height, settings, node, type, ageLabelHeight);
		}
		
	}
	
	protected void drawItem(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings, CollisionAvoider.Node node, int type, double ageLabelHeight){
		double tabX[] = new double[4];
		double tabY[] = new double[4];
		double arrowX[] = new double[3];
		double arrowY[] = new double[3];

		int align;
		double labelX;
		
		if (node.dp.value.toString().compareToIgnoreCase("EVENT") == 0){
			tabX[0] = startx;
			tabX[1] = startx + ARROW_FIRST_STEP;
			tabX[2] = startx + ARROW_SECOND_STEP;
			tabX[3] = startx + ARROW_EVENT_STEP;
		
			tabY[0] = tabY[1] = starty + node.origBase;
			// The tab starts at the event's true age (origBase) and bends to the middle of where
			// the label was placed (calcBase to calcTop).
			tabY[2] = tabY[3] = starty + (node.calcBase + node.calcTop) / 2;
		
			arrowX[0] = arrowX[1] = tabX[3];
			arrowX[2] = arrowX[0] + ARROW_HEIGHT;
		
			arrowY[0] = tabY[3] + ARROW_WIDTH / 2;
			arrowY[1] = tabY[3] - ARROW_WIDTH / 2;
			arrowY[2] = (arrowY[0] + arrowY[1]) / 2;

			align = 1;
			labelX = startx + TEXT_MARGIN_WIDTH;

			if (drawAgeLabel){
				ig.drawString(ig.getSWIOneLine(DataColumn.getAgeLabel(node.origBaseAge), 
					fonts.getFont(FontManager.AGE_LABEL_FONT), StringWrappingInfo.NORMAL), 
					tabX[3] + AGE_LABEL_MARGIN, 
					starty + node.calcBase - ageLabelHeight, 
					AGE_LABEL_WIDTH,
					ageLabelHeight,
					3);
				}
		}
		else if (type == FAD){
			tabX[0] = startx;
			tabX[1] = startx + ARROW_FIRST_STEP;
			tabX[2] = startx + ARROW_SECOND_STEP;
			// The FAD tab runs to the middle of its area, but never left of the second step. For
			// example, startx 0 and width 125 give tab points at 0, 6, 12 and 62.5.
			tabX[3] = Math.max(startx + width * .5, tabX[2]);
		
			tabY[0] = tabY[1] = starty + node.origBase;
			tabY[2] = tabY[3] = starty + node.calcBase;
		
			arrowX[0] = tabX[3];
			arrowX[1] = arrowX[0] - ARROW_WIDTH;
			arrowX[2] = (arrowX[0] + arrowX[1]) / 2;
		
			arrowY[0] = arrowY[1] = tabY[3];
			arrowY[2] = arrowY[0] - ARROW_HEIGHT;
			
			align = 1;
			labelX = startx + TEXT_MARGIN_WIDTH;
			
			if (drawAgeLabel){
				ig.drawString(
					ig.getSWIOneLine(DataColumn.getAgeLabel(node.origBaseAge), 
					fonts.getFont(FontManager.AGE_LABEL_FONT), StringWrappingInfo.NORMAL), 
					tabX[2] + AGE_LABEL_MARGIN,
					tabY[2] - ageLabelHeight, 
					AGE_LABEL_WIDTH,
					ageLabelHeight,
					3);
				}
		}
		else{
			tabX[0] = startx + width;
			tabX[1] = startx + width - ARROW_FIRST_STEP;
			tabX[2] = startx + width - ARROW_SECOND_STEP;
			// LAD mirrors FAD from the right edge, and its arrow points down instead of up.
			tabX[3] = Math.min(startx + width * .5, tabX[2]);
		
			tabY[0] = tabY[1] = starty + node.origBase;
			tabY[2] = tabY[3] = starty + node.calcTop;
		
			arrowX[0] = tabX[3];
			arrowX[1] = arrowX[0] + ARROW_WIDTH;
			arrowX[2] = (arrowX[0] + arrowX[1]) / 2;
		
			arrowY[0] = arrowY[1] = tabY[3];
			arrowY[2] = arrowY[0] + ARROW_HEIGHT;
			
			align = 3;
			labelX = startx;
			
			if (drawAgeLabel){
				StringWrappingInfo ageLabel = ig.getSWIOneLine(DataColumn.getAgeLabel(node.origBaseAge), 
					fonts.getFont(FontManager.AGE_LABEL_FONT), StringWrappingInfo.NORMAL);

				//place the label so it ends 2 units before the tab
				ig.drawString(ageLabel, 
					tabX[2] - ageLabel.getWidth() - 2,
					tabY[2] + LINE_WIDTH, 
					ageLabel.getWidth(), 
					ageLabelHeight, 
					1);
			}
		}
		
		ig.drawPolyline(tabX, tabY, LINE_STYLE + Settings.getStroke(node.dp == null ? Datapoint.SOLID_LINE : node.dp.lineType));
		ig.drawPolygon(arrowX, arrowY, ARROW_STYLE);

		if (node.dp.value.toString().compareToIgnoreCase("EVENT") == 0){
			ig.drawString(node.swi, labelX, node.calcTop + starty, node.swi.getWidth(), node.getCalcHeight(), align);
		}
		else{
			// Only events are limited to their own label width. FAD and LAD labels take the area
			// width minus the margin.
			ig.drawString(node.swi, labelX, node.calcTop + starty, width - TEXT_MARGIN_WIDTH, node.getCalcHeight(), align);
		}
				
 		if (node.dp.popup != null && settings.doPopups){
			ig.pushGrouping();
			ig.doPopupThings(node.dp.popup);

			if (node.dp.value.toString().compareToIgnoreCase("EVENT") == 0){
				ig.drawRect(labelX, node.calcTop + starty, node.swi.getWidth(), node.getCalcHeight(), "stroke-width: 0; opacity: 0.5; fill: red;");
			}
			else{
				ig.drawRect(labelX, node.calcTop + starty, width - TEXT_MARGIN_WIDTH, node.getCalcHeight(), "stroke-width: 0; opacity: 0.5; fill: red;");
			}
			ig.popGrouping();
		}
	}
	
	double rangeWidth = 12;        //Width reserved for a range
	double maxRangeLabelHeight;    //Max size of the range lables, so that they stay aligned
	SortedSet ranges = null;       //The ranges that we display in the header
	public int rangeSort = RangeComparator.FIRST_OCCURANCE; 

	/** Each endpoint of an Ocurrence, and relavent information */
	public class RangeEndpoint{
		double age;
		String name;
		String popup;
		boolean top = false;
		boolean used = false;
	}
	
	/** Monotonacally climbing serial number for ranges */
	protected int rangeSerial = 0;
	
	/** Information about the pairs of events we group into ranges */
	public class Range{
		double base = Double.NaN;
		double top = Double.NaN;
		String name;
		//Serial number which will climb monotinically, so we can uniquely define our 
		//ranges.
		int mySerial;
		
		String popup;
		
		public Range(){			
			// Range is an inner class, so this counter belongs to the enclosing column. It is
			// never reset, which keeps serials unique within one column and gives the comparator
			// its last tie-breaker.
			mySerial = rangeSerial;
			rangeSerial++;
		}
	}
	
	/** Orders ranges according to the chosen sort mode */
	public static class RangeComparator implements Comparator{
		/** How should I compare? Based on first occurance? Which occurance comes first?*/
		public static final int FIRST_OCCURANCE = 1;
		public static final int LAST_OCCURANCE = 2;
		public static final int ALPHABETICAL = 3;
		public static final int OTHER = 0;
		int type;
		
		public RangeComparator(int type){
			this.type = type;
		}
		
		public int compare(Object leftObj, Object rightObj){
			Range left = (Range)leftObj;
			Range right = (Range)rightObj;
			
			if (left == null || right == null)
				return 0;
				
			int result = compareByType(left, right, type);
			
			//on ties, fall back on the other occurrence
			//-1 because first order goes _down_, and last order goes _up_
			if (result == 0 && type == FIRST_OCCURANCE)
				result = -compareByType(left, right, LAST_OCCURANCE);
			else if (result == 0 && type == LAST_OCCURANCE)
				result = -compareByType(left, right, FIRST_OCCURANCE);

			if (result == 0 && type != ALPHABETICAL)
				result = compareByType(left, right, ALPHABETICAL);
			
			//if all else fails, use creation order
			if (result == 0)
				result = compareByType(left, right, OTHER);
			
			return result;
		}
		
		public int compareByType(Range left, Range right, int type){
			if (type == FIRST_OCCURANCE){
				//Check for NaN before doing real compare
				if (Double.isNaN(left.base) && Double.isNaN(right.base)){
					return 0;
				}
				else if (Double.isNaN(left.base)){
					return -1;
				}
				else if (Double.isNaN(right.base)){
					return 1;
				}
				
				// Positive when left is older, so larger base ages sort first. For example, bases
				// 20 and 10 put the range with base 20 first. A NaN base sorts before any number.
				double result = right.base - left.base; //oldest first
				//base is a double, so we have to check that this falls within an accepable margin of error
				if (result > -0.000001 && result < 0.000001)
					return 0;
				else if (result > 0)
					return 1;
				else
					return -1;
			}
			else if (type == LAST_OCCURANCE){
				if (Double.isNaN(left.top) && Double.isNaN(right.top)){
					return 0;
				}
				else if (Double.isNaN(left.top)){
					return -1;
				}
				else if (Double.isNaN(right.top)){
					return 1;
				}
				
				// Ascending by top age, so the youngest last occurrence comes first. A NaN top
				// sorts first.
				double result = left.top - right.top;
				//top is a double, so we have to check that this falls within an accepable margin of error
				if (result > -0.000001 && result < 0.000001)
					return 0;
				else if (result > 0)
					return 1;
				else
					return -1;
			}
			else if (type == ALPHABETICAL){
				return left.name.compareToIgnoreCase(right.name);
			}
			
			return left.mySerial - right.mySerial;
		}
	}
	
	/** Line style for our rangelines */
	public static final String RANGE_LINE_STYLE = "stroke-width: 2; stroke: black;";
	
	/** Weight of our range lines */
	public static final double RANGE_LINE_THICKNESS = 2.0;
	
	/** Space between bottom of header text and the top of the range */
	public static final double RANGE_LABEL_BOTTOM_MARGIN = 1.0;
	
	/** Space above the range labels in the header */
	public static final double RANGE_LABEL_TOP_MARGIN = 2.0;
	
	/** Extra width added to each range beyond its label */
	public static final double RANGE_LABEL_PADDING = 2.0;
	
	public static final double RANGE_ARROW_STALK_LENGTH = 10.0;
	public static final double RANGE_ARROW_HEAD_LENGTH = 4.0;
	public static final double RANGE_ARROW_HEAD_WIDTH = 4.0;
	
	/** draw the range */
	public void drawRange(ImageGenerator ig, double startx,	double starty, double width, double height, Settings settings){
		
		/* Draws one vertical bar per range, left to right in sort order.
		   If the FAD or LAD is missing, a short arrow is drawn from the known end instead.
		   The range labels in the header and their popups are drawn in drawHeader.
		*/
		
		Iterator iter = ranges.iterator();
		Range r;
		
		int rangeCount = 0;
		while(iter.hasNext()){
			r = (Range)iter.next();
			
			double rangeStart = startx + rangeCount * rangeWidth;
			// The bar is drawn in the centre of the range's slot.
			double    x = startx + rangeCount * rangeWidth + (rangeWidth / 2), topy;

			topy = (r.top - settings.topAge) * settings.unitsPerMY + starty;
			
			double basey = (r.base - settings.topAge) * settings.unitsPerMY + starty;

			if (!Double.isNaN(r.base) && !Double.isNaN(r.top)){
				// Both ends are known, so the line is given in ages and drawLineYear places it
				// using starty. The open-ended cases below convert ages to units themselves.
				ig.drawLineYear(x, r.base, x, r.top, RANGE_LINE_STYLE, starty); //mid line
			}
			else if (Double.isNaN(r.base) && Double.isNaN(r.top)){
				System.out.println("How the heck! Both ends are NaN!");
				rangeCount++;
				continue;
			}
			else{
				if (Double.isNaN(r.base)){
						topy = (r.top - settings.topAge) * settings.unitsPerMY + starty;
						// A missing base draws a fixed 10-unit stalk downward from the top,
						// clamped to the column bottom, with the arrow head at the lower end.
						basey = topy + RANGE_ARROW_STALK_LENGTH;
					if (basey  > height + starty)
						basey = starty + height;

					ig.drawLine(x, basey, x, topy, RANGE_LINE_STYLE);

					// For example, with rangeWidth 12 the head half-width is min(2, 5) = 2.
					double headwidth = Math.min(RANGE_LINE_THICKNESS, ((rangeWidth - RANGE_LABEL_PADDING) / 2));
					ig.drawLine(x, basey, x - headwidth, basey - RANGE_ARROW_HEAD_LENGTH, RANGE_LINE_STYLE);
					ig.drawLine(x, basey, x + headwidth, basey - RANGE_ARROW_HEAD_LENGTH, RANGE_LINE_STYLE);
				}
				else if (Double.isNaN(r.top)){
					basey = (r.base - settings.topAge) * settings.unitsPerMY + starty;
					// A missing top draws the stalk upward from the base, clamped to the column
					// top, with the head at the upper end.
					topy = basey - RANGE_ARROW_STALK_LENGTH;
					if (topy < starty)
						topy = starty;

					ig.drawLine(x, basey, x, topy, RANGE_LINE_STYLE);
	
					double headwidth = Math.min(RANGE_LINE_THICKNESS, ((rangeWidth - RANGE_LABEL_PADDING) / 2));
					ig.drawLine(x, topy, x - headwidth, (topy + RANGE_ARROW_HEAD_LENGTH), RANGE_LINE_STYLE);
					ig.drawLine(x, topy, x + headwidth, (topy + RANGE_ARROW_HEAD_LENGTH), RANGE_LINE_STYLE);
				}
			}

			if (r.popup != null && settings.doPopups){
				ig.pushGrouping();
				ig.doPopupThings(r.popup);
				
				// topy and basey are computed for every range, so the popup area covers the drawn
				// bar in all three cases.
				ig.drawRect(rangeStart, topy, rangeWidth, basey -topy, "stroke-width: 0; opacity: 0.5; fill: red;");
				ig.popGrouping();
			}			
			
			rangeCount++;
		}
	}
	
	public void cleanupDrawing(){
		if(type == DRAW_RANGES && eventsWidthBackup > 0){
			myWidth = eventsWidthBackup; 
			eventsWidthBackup = 0;
		}
	}
	
	/** Populate the ranges SortedSet based on our data */
	public void findRanges(int sortBy, double baseClip, double topClip){
		String pType, l;
		StringTokenizer st;
		
		List endpoints = new Vector(data.size());
		RangeEndpoint re, match;			
		Range r;
		
		//use RangeComparator to keep the ranges in order, we'll use iterators to draw them in order later.
		ranges = Collections.synchronizedSortedSet(new TreeSet(new RangeComparator(sortBy)));

		//create a RangeEndpoint for every comma separated name in each FAD or LAD datapoint
		Iterator iter = getData();
		while(iter.hasNext()){
			Datapoint p = (Datapoint)iter.next();
			
			st = new StringTokenizer(p.label, ",");
			
			while(st.hasMoreTokens()){
				l = st.nextToken().trim();
				
				if (l.length() < 1)
					continue;
					
				re = new RangeEndpoint();
				re.age = p.baseAge;
				re.name = l;
				re.popup = p.popup;				
				
				pType = (String)p.value;
				
				if (pType.compareToIgnoreCase("LAD") == 0){
					re.top = true;
				}
				else if (pType.compareToIgnoreCase("FAD") == 0){
					re.top = false;
				}
				else{
					continue;
				}
				
				endpoints.add(re);
			}
		}

		//join each FAD and LAD of the same name
		iter = endpoints.iterator();
		while(iter.hasNext()){
			re = (RangeEndpoint)iter.next();
			
			//if this range endpoint is used, then it must already have been folded
			//into a Range
			if (re.used)
				continue;
			
			//look for an unused endpoint of the opposite type with the same name
			Iterator matchIter = endpoints.iterator();
			while(matchIter.hasNext()){
				match = (RangeEndpoint)matchIter.next();
				
				if (match.used)
					continue;
				
				// Names are matched ignoring case. An endpoint compared with itself has the same
				// type, so it builds no Range and is skipped below.
				if (match.name.compareToIgnoreCase(re.name) != 0)
					continue;
				
				r = null;
				
				//FAD then LAD
				if (!re.top && match.top){
					r = new Range();
					r.base = re.age;
					r.top = match.age;
					r.name = re.name;
					
					r.popup = getPopup(re, match);
				}
				//LAD then FAD
				if (re.top && !match.top){
					r = new Range();
					r.base = match.age;
					r.top = re.age;
					r.name = re.name;
					
					r.popup = getPopup(re, match);
				}
				
				if (r == null)
					continue;
					
				re.used = true;
				match.used = true;
				// Ages grow downward, so base is the older end. A range ending above the clip top,
				// or starting below the clip base, has no visible part. Its endpoints are still
				// marked used, so they are not redrawn later as open-ended ranges. Either way the
				// search stops: an endpoint ends one range only.
				if (r.base < topClip || r.top > baseClip) //doesn't have a point in this range plot, skip it!
					break;

				//trim to our range clip
				if (r.base > baseClip)
					r.base = baseClip;
				if (r.top < topClip)
					r.top = topClip;
				
				ranges.add(r);
				break;
			}
		}

		//endpoints left over become ranges with one open end
		iter = endpoints.iterator();
		while(iter.hasNext()){
			re = (RangeEndpoint)iter.next();
			
			if (re.used)
				continue;
			
			// An unmatched endpoint is kept only if its own age lies inside the clip, because
			// there is no other end to clamp.
			if (re.age < topClip || re.age > baseClip) //outside the clip range
				continue;
			
			r = new Range();
			
			if (re.top){
				r.top = re.age;
				r.base = Double.NaN;
			}
			else{
				r.base = re.age;
				r.top = Double.NaN;
			}
			r.name = re.name;
			
			r.popup = getPopup(re, null);
			
			re.used = true;
			
			ranges.add(r);
		}
	}
	
	/** put together popup text for a Range derrived from two of our endpoints */
	protected String getPopup(RangeEndpoint endA, RangeEndpoint endB){
		String first = null;
		String last = null;

		//a first occurrence fills the first slot, a last occurrence the last slot;
		//endB overrides endA when both are of the same kind
		
		if (endA != null && endA.popup != null && endA.popup.trim().length() > 0){
			if (!endA.top){
				first = "First Occurance:\r\n" + endA.popup;
			}
			else{
				last = "Last Occurance:\r\n" + endA.popup;
			}
		}

		if (endB != null && endB.popup != null && endB.popup.trim().length() > 0){
			if (!endB.top){
				first = "First Occurance:\r\n" + endB.popup;
			}
			else{
				last = "Last Occurance:\r\n" + endB.popup;
			}
		}
		
		// When both parts exist they are joined with a "---" separator line. If neither end has
		// popup text, null is returned and no popup is drawn.
		if (first != null && last != null)
			return first + "\r\n---\r\n" + last;
		if (first != null && last == null)
			return first;
		if (first == null && last != null)
			return last;
		return null;
	}
	
	public int getNumSeries(){
		return 3;
	}
	
	public boolean canAlterSeries(){
		return false;
	}
	
	public SpreadSheetTableModel getSeriesModel(int which){
		// The valid indexes are 0 to 2, matching the three series from getNumSeries and
		// getSeriesName.
		if (which < 0 || which > 2){
			return null;
		}
		
		// the series' datapoints in the order of the datafile, which is the order they were made in
		List points = new Vector();
		Iterator iter = getData();
		while(iter.hasNext()){
			Datapoint p = (Datapoint)iter.next();
			if (getSeriesName(which).compareToIgnoreCase((String)p.value) == 0)
				points.add(p);
		}
		Collections.sort(points, new Comparator(){
			public int compare(Object a, Object b){
				return ((Datapoint)a).mySerial - ((Datapoint)b).mySerial;
			}
		});
		
		SpreadSheetTableModel model = new SpreadSheetTableModel("Label", "Age", "Line type", "Popup");
		for (int r = 0; r < points.size(); ++r){
			Datapoint p = (Datapoint)points.get(r);
			model.addRows(1);
			model.setValueAt(p.label, r, 0);
			model.setValueAt(p.baseAge, r, 1);
			model.setValueAt(Datapoint.LINE_TYPES.get(p.lineType), r, 2);
			model.setValueAt(p.popup, r, 3);
		}
		return model;
	}

	public String getSeriesName(int which){
		switch(which){
			case 0:
				return "FAD";
			case 1:
				return "LAD";
			case 2:
				return "EVENT";
		}
		return null;
	}
	
	public double getWidth(Settings settings, ImageGenerator ig){
		if (type != DRAW_RANGES)
			return myWidth;
	
		// Range mode overwrites myWidth, so the events width is saved here and cleanupDrawing
		// restores it after drawing.
		eventsWidthBackup = myWidth;
		
		// This is the only place ranges is filled before drawing. drawRange and the range branch
		// of drawHeader iterate ranges, which stays null until findRanges has run.
		findRanges(rangeSort, settings.baseAge, settings.topAge);

		StringWrappingInfo testLabelSWI = ig.getSWIOneLine("The quick brown fox jumped over the lazy dog.", fonts.getFont(FontManager.RANGE_LABEL_FONT), StringWrappingInfo.VERTICAL);
		// Every range slot gets the width of this sample sentence plus the padding, so all slots
		// are equal regardless of their own label.
		rangeWidth = testLabelSWI.getWidth() + RANGE_LABEL_PADDING;
				
		// For example, 7 ranges at 40.5 units each gives ceil(283.5) = 284. With no ranges the
		// width falls back to the 20 minimum.
		myWidth = Math.ceil(ranges.size() * rangeWidth);
		if (myWidth < 20)
			myWidth = 20;
	
		return myWidth;
	}

	public void readOneSetting(Element setting, Settings settings){
		super.readOneSetting(setting, settings);
		String name = setting.getAttribute("name");

		if (name == null)
			return;

		if (name.compareToIgnoreCase("type") == 0){
			String t = Settings.getNodeTextContent(setting);
			
			// Any type text other than "ranges" means events.
			if (t.compareToIgnoreCase("ranges") == 0)
				type = DRAW_RANGES;
			else //anything else means events
				type = DRAW_EVENTS;
		}
		else if (name.compareToIgnoreCase("rangeSort") == 0){
			String t = Settings.getNodeTextContent(setting);
			
			// These strings must match those written in writeSettings. Any unknown sort text
			// becomes OTHER, which orders ranges only by creation serial and then by name.
			if (t.compareToIgnoreCase("first occurance") == 0)
				rangeSort = RangeComparator.FIRST_OCCURANCE;
			else if (t.compareToIgnoreCase("last occurance") == 0)
				rangeSort = RangeComparator.LAST_OCCURANCE;
			else if (t.compareToIgnoreCase("alphabetical") == 0)
				rangeSort = RangeComparator.ALPHABETICAL;
			else
				rangeSort = RangeComparator.OTHER;
		}
	}
	
	public void writeSettings(Element element, Document doc){
		super.writeSettings(element, doc);
		
		Element typeE = Settings.createSimpleSetting(doc, "type", null);
		
		if (type == DRAW_EVENTS)
			Settings.setNodeTextContent(typeE, "events", doc);
		else
			Settings.setNodeTextContent(typeE, "ranges", doc);

		element.appendChild(typeE);
		
		Element rangeSortE = Settings.createSimpleSetting(doc, "rangeSort", null);
		
		switch (rangeSort){
			case RangeComparator.FIRST_OCCURANCE:
				Settings.setNodeTextContent(rangeSortE, "first occurance", doc);
				break;
			case RangeComparator.LAST_OCCURANCE:
				Settings.setNodeTextContent(rangeSortE, "last occurance", doc);
				break;
			case RangeComparator.ALPHABETICAL:
				Settings.setNodeTextContent(rangeSortE, "alphabetical", doc);
				break;
			// OTHER is written as "other", which reads back as OTHER.
			default:
				Settings.setNodeTextContent(rangeSortE, "other", doc);
				break;
		}
		
		element.appendChild(rangeSortE);
	}

}
