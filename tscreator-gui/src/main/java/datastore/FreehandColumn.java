/*
 * Draws freehand shapes in a column, placed by age vertically and by a value range horizontally. A
 * Polygon collects points, and each point widens the polygon's age span. addPrimitive folds that
 * span into the column's minAge and maxAge. drawData draws the column background when there is no
 * underlay, clips to the column rectangle, and draws each primitive that passes a vertical extent
 * test before drawing overlays. Horizontal values map linearly from xLow..xHigh onto the column
 * width, and setWidth keeps xHigh equal to the column's width.
 */
package datastore;

import gui.ImageGenerator;
import gui.SVGStyleParser;
import gui.Settings;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FreehandColumn extends DataColumn {
	/** draws a smooth poly line (with possible sharp bits) through all these points
	 */
	
	
	public class Polygon extends Primitive {
		public boolean smoothed=true;
		/**
		 * Passed to drawSmoothPolyline as its closed flag for the visible line, while the popup
		 * highlight is always drawn closed.
		 */
		public boolean closed=true;
		
		public class Point {
			double x,y;
			boolean smooth=true;
		}
		
		public List points;
		
		public Polygon() {
			points=new Vector();
		}
		
		public void addPoint(double x, double y, boolean smooth) {
			Point p=new Point();
			p.x=x; p.y=y; p.smooth=smooth;
			points.add(p);
			
			// Larger ages lie lower, so baseAge keeps the largest y seen and topAge the smallest;
			// the infinite starting values in Primitive let the first point set both.
			if (y>baseAge) {baseAge=y;}
			if (y<topAge) {topAge=y;}
		}
		
		public int getNumPoints() {
			return points.size();
		}
		
		public void setPattern(String pat) {
			// Stored as a pattern name only; getStyleString turns it into a fill through
			// FaciesColumn.getPatternFill each time a style string is built.
			faciesFill=pat;
		}
		
		
		public void draw(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings) {
			// A single point or an empty polygon draws nothing, not even a popup area.
			if (points.size()<2) {return;}
			double[] x=new double[points.size()];
			double[] y=new double[points.size()];
			boolean[] sharp=new boolean[points.size()];
			for (int i=0; i<points.size(); i++) {
				Point p=(Point) points.get(i);
				// Linear map of p.x into the column, e.g. xLow=0, xHigh=100, width=50 and p.x=40
				// give startx+20.
				x[i]=((p.x-xLow)*width)/(xHigh-xLow)+startx;
				y[i]=ImageGenerator.getYFromYear(p.y,starty,settings);
				sharp[i]= !p.smooth;
			}
			ig.drawSmoothPolyline(x,y,sharp,getStyleString(),closed);
			
			// For popups, a translucent red filled copy of the same outline is drawn in its own
			// group, which carries the popup text.
			if (popup!=null && settings.doPopups) {
				ig.pushGrouping();
				ig.doPopupThings(popup);
				ig.drawSmoothPolyline(x,y,sharp,"stroke-width: 0; opacity: 0.5; fill: red;",true);
				ig.popGrouping();
			}
		}
	}
	
	public static class Primitive {
		String popup;
		Map style;
		double strokeWidth=1d;
		String stroke="black";
		String fill="none";
		String faciesFill=null;
		
		/**
		 * Infinite starting values mean any first point replaces both; a primitive with no points
		 * keeps them, so its getTop and getBase are infinite too.
		 */
		double topAge=Double.POSITIVE_INFINITY, baseAge=Double.NEGATIVE_INFINITY;
		double topUnitsAdd, baseUnitsAdd;
		
		public Primitive() {
		}
		public void draw(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings) {
		}
		
		public double getTop(ImageGenerator ig, Settings settings, double starty) {
			// Converts topAge to a y coordinate and lifts it by half the stroke width, e.g. topAge
			// 10, settings.topAge 5, unitsPerMY 30 and strokeWidth 2 give starty+149.
			return (topAge-settings.topAge)*settings.unitsPerMY-topUnitsAdd+starty;
		}
		
		public double getBase(ImageGenerator ig, Settings settings, double starty) {
			return (baseAge-settings.topAge)*settings.unitsPerMY+baseUnitsAdd+starty;
		}
		
		public void setStyle(String SVGStyle) {
			// The three keys read here are removed from the map afterwards, so getStyleString
			// writes each of them exactly once from its field.
			style=SVGStyleParser.parseSVGStyle(SVGStyle);
			strokeWidth=SVGStyleParser.getDouble(style,"stroke-width",strokeWidth);
			stroke=SVGStyleParser.getString(style,"stroke",stroke);
			fill=SVGStyleParser.getString(style,"fill",fill);
			style.remove("stroke-width");
			style.remove("stroke");
			style.remove("fill");
			// Half the stroke on each side, so getTop and getBase cover the full drawn line width.
			topUnitsAdd=baseUnitsAdd=strokeWidth/2d;
		}
		
		
		public String getStyleString() {
			String ret=SVGStyleParser.getStyleString(style);
			ret+=SVGStyleParser.getStyleString("stroke-width",""+strokeWidth);
			ret+=SVGStyleParser.getStyleString("stroke",stroke);
			if (faciesFill!=null) {
				// A facies pattern overrides fill and is also written back into the fill field.
				fill=FaciesColumn.getPatternFill(faciesFill);
			}
			ret+=SVGStyleParser.getStyleString("fill",fill);
			return ret;
		}
	}
	
	public FreehandColumn(String colName, DataColumn underlayCol) {
		super (colName);
		// myWidth comes from DataColumn; setWidth keeps xHigh in step with it.
		xLow=0; xHigh=myWidth;
		setColor(new Coloring(Color.white));
		underlay=underlayCol;
	}
	
	public void setWidth(double newWidth) {
		super.setWidth(newWidth);
		xHigh=myWidth;
	}
	
	public void addPrimitive(Primitive p) {
		primitives.add(p);
		// Widens the column's own age range so that it covers every primitive added.
		if (p.baseAge>maxAge) {maxAge=p.baseAge;}
		if (p.topAge<minAge) {minAge=p.topAge;}
	}
	
	public DataColumn underlay=null;
	public double xLow=0, xHigh=100;
	public List primitives=new Vector();
	
	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings) {
		if (underlay==null) {
			// The plain column background is only drawn when there is no underlay column.
			super.drawData(ig, startx, starty, width, height, settings);
		}
		
		// The column rectangle is registered as a clip path and applied to a new group, so
		// primitives cannot paint outside the column.
		String cp=ig.pushClipPath();
		ig.drawRect(startx,starty,width,height,null);
		ig.popClipPath();
		ig.pushGrouping();
		ig.setClipPath(cp);
		
		for (Iterator iter=primitives.iterator(); iter.hasNext(); ) {
			Primitive prim=(Primitive) iter.next();
			// A primitive is skipped only when its base is at or above starty and its top is at or
			// below starty+height.
			if (prim.getBase(ig,settings,starty)>starty || prim.getTop(ig,settings,starty)<starty+height) {
				prim.draw(ig,startx,starty,width,height,settings);
			}
		}
		ig.popGrouping();
		drawOverlays( ig,startx,starty,width,height,settings);
	}
	
}
