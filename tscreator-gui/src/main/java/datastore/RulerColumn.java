package datastore;

import gui.FontManager;
import gui.ImageGenerator;
import gui.Settings;
import gui.StringWrappingInfo;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**A column that draws a time/depth scale line and appropriate
 * subdivisions in-and-around the area.
 */
public class RulerColumn extends DataColumn{
    public double minorInterval;
    public double majorInterval;
	public double labelInterval;
	/**Preferred spacing, in units, between tick marks.*/
	static public double UNITS_PER_TICK = 6;
	static public double[] SUBDIVISIONS = {2, 5, 10};
	/**
	 * Cycling these factors yields the 1, 2, 5 sequence of intervals.
	 */
	static public double[] SUBDIVISION_FACTOR = {.5, .4, .5}; //OK to repeat

	public boolean mirrored = false;
	public boolean transposed = false;
    
    /**Default tick lengths for minor/major ticks.
     */
	public static double MINOR_TICK_LENGTH = 5;
    public static String MINOR_TICK_STYLE = "stroke-width: 1; stroke: black;";
	public static double MAJOR_TICK_LENGTH = 10;
    public static String MAJOR_TICK_STYLE = "stroke-width: 3; stroke: black;";
    
    public static double LABEL_LEFT_SPACE = 2;
    public static double LABEL_RIGHT_SPACE = 2;
    public static double LABEL_TOP_SPACE = 0;
    public static double LABEL_BOTTOM_SPACE = 1;
	double maxLabelWidth;
    
    /**Creates a ruler column with a white background.
     * @param colName name of the RulerColumn.
     */
    public RulerColumn(String colName){
        super(colName);
        color = new Coloring(Color.white);
      }//end constructor
    
	/**Constructor that also sets mirrored.*/
	public RulerColumn(String colName, boolean m){
	    this(colName);
		mirrored = m;
	}//end constructor
    
    /**Similar to DataColumn.grayOutIfEmpty, but always returns
     * false (no graying out).
     */
    public boolean grayOutIfEmpty(double topAge, double baseAge, boolean en){
        // The ruler is never grayed out, whatever the range.
        grayedOut = false;
        return grayedOut;
    }//end grayOutIfEmpty

	/**A simple panel with radio buttons for attaching the scale to the
	 * left side or right side of the ruler column.
	 */
    public JPanel getOptionsPanel(Settings s){
        if(optionsPanel==null){
            //lazy creation
            //No DataTransformer for ruler column
            optionsPanel = new JPanel();
            optionsPanel.setLayout(new BoxLayout(optionsPanel,
               BoxLayout.Y_AXIS));
            
            //construct your elements
            //anonymous inner classes use thisRC variable.
		  final RulerColumn thisRC = this;
			JRadioButton leftR = new JRadioButton("Left Justified");
			JRadioButton rightR = new JRadioButton("Right Justified");
			ButtonGroup group = new ButtonGroup();
			group.add(leftR);
			group.add(rightR);
			// The initially selected button reflects the current justification.
			if(thisRC.mirrored){
				leftR.setSelected(true);
			}else{
				rightR.setSelected(true);
			}
            leftR.addItemListener(new ItemListener(){
                public void itemStateChanged(ItemEvent ie){
                    // Item events fire on deselection too; acting only on the selected button
                    // keeps the other button's deselect from undoing the change.
                    if(((JRadioButton)ie.getItem()).isSelected()){
                        thisRC.mirrored = true;
                    }
                }
			});
            rightR.addItemListener(new ItemListener(){
                public void itemStateChanged(ItemEvent ie){
                    if(((JRadioButton)ie.getItem()).isSelected()){
                        thisRC.mirrored = false;
                    }
                }
			});
            optionsPanel.add(leftR);
            optionsPanel.add(rightR);
        }
        
        return optionsPanel;
    }//end getOptionsPanel()

    /**Measures a test label of zeros with as many digits as the base age,
     * then adds the label spacing and the longer tick length.
     * When the title is drawn, the width is at least the title width.
     */
    public double getWidth(Settings settings, ImageGenerator ig){
		// Digits come from the base age, e.g. baseAge 542 gives log10 of about 2.73, rounded up to
		// 3, so the test label is "000".
		int numChars = (int)Math.ceil(Math.log(settings.baseAge)/Math.log(10));
		// A base age of 1 or less gives zero, a negative count or a cast NaN here; one digit is
		// the floor.
		if(numChars <= 0) numChars = 1;
		String testLabel = "";
		for(int i=0; i < numChars; i++){
			testLabel += "0";
		}//END for each digit
		
		StringWrappingInfo testLabelSWI = ig.getSWIOneLine(testLabel, fonts.getFont(FontManager.RULER_LABEL_FONT), StringWrappingInfo.NORMAL);
		maxLabelWidth = testLabelSWI.getWidth();
		// The longer tick length is reserved so either tick style fits beside the widest label.
		myWidth = LABEL_LEFT_SPACE + maxLabelWidth + LABEL_RIGHT_SPACE
			  + Math.max(MINOR_TICK_LENGTH, MAJOR_TICK_LENGTH);
		if(drawTitle){
			testLabelSWI = ig.getSWIOneLine("Age ", 
				fonts.getFont(FontManager.COLUMN_HEADER_FONT), StringWrappingInfo.NORMAL);
			myWidth = Math.max(testLabelSWI.getWidth(), myWidth);
		}
	    return myWidth;  
    }//end getWidth()


    /**Draws minor and major ruler ticks for the specified column, and
     * labels at every fifth major tick (or every major tick when needed).
     */
    public void drawData(ImageGenerator ig, double startx, double starty,
      double width, double height, Settings settings){
      super.drawData(ig, startx, starty, width, height, settings);
      minorInterval = .2;
      majorInterval = 1;
      labelInterval = 5*majorInterval;
      
      //CAUTION swapping x and y here.
      if(transposed){double temp = startx; startx = starty; starty = temp;
        temp = width; width = height; height = temp;
      }//end if transposed
    
        // Ages covered by the preferred tick spacing, e.g. 6 units at 30 units per age unit gives
        // .2.
        double MYperTick = UNITS_PER_TICK/settings.unitsPerMY;
        if(MYperTick < 1){
          minorInterval = 1;
          int mulIndex = 0;
          // Shrinks the minor interval by cycling the factors, giving 1, .5, .2, .1, .05, and
          // stops before a step would fall below MYperTick. For MYperTick .2 the loop goes 1, .5,
          // .2 and ends.
          while(minorInterval > MYperTick
            && !(minorInterval*SUBDIVISION_FACTOR[mulIndex] < MYperTick)){
            minorInterval *= SUBDIVISION_FACTOR[mulIndex];
            mulIndex = (mulIndex + 1) % SUBDIVISION_FACTOR.length;
          }
          // Still 1 means MYperTick is above .5, so no finer subdivision fits; -1 marks "no minor
          // ticks" for the rest of the method.
          if(minorInterval == 1){
              minorInterval = -1;
          }
          labelInterval = 5*majorInterval;
        }else{
          minorInterval = -1;
          int mulIndex = 0;
          // Dividing by the factors widens the interval through 1, 2, 5, 10, 20, 50, e.g.
          // MYperTick 3 ends at 5.
          while(majorInterval < MYperTick){
            //widen the major interval until ticks are far enough apart
            majorInterval /= SUBDIVISION_FACTOR[mulIndex];
            mulIndex = (mulIndex + 1) % SUBDIVISION_FACTOR.length;
          }//NEXT age
          labelInterval = 5*majorInterval;
        }//END if minorInterval perAgeUnit less than 1
      // Every major tick is labelled when the visible range spans at most two label intervals, or
      // when there are ten or more minor ticks per major tick. A minor interval of -1 makes the
      // ratio negative, so only the range test applies then.
      if( (settings.baseAge-settings.topAge)/labelInterval <= 2
      || majorInterval/minorInterval >= 10){
          labelInterval = majorInterval;
      }//END label a lot
      
      NumberFormat nf = NumberFormat.getNumberInstance();
      nf.setMinimumFractionDigits(0);
      // Labels are pushed down so none starts above the end of the previous one.
      double lastLabelBottom = starty;
      double tickX;
      // Mirrored means left justified: ticks grow from the left edge and labels sit to their
      // right.
      double majorTickX = (mirrored ? startx + MAJOR_TICK_LENGTH
        : startx + width - MAJOR_TICK_LENGTH);
      double minorTickX = (mirrored ? startx + MINOR_TICK_LENGTH
        : startx + width - MINOR_TICK_LENGTH);
        double sideX = (mirrored ? startx : startx + width);
      double scaleStart = 0;
      // Without minor ticks the loop steps by the major interval, so every tick it visits is a
      // major one.
      double scaleStep = (minorInterval < 0) ? majorInterval : minorInterval;
      
      // The first tick is the first multiple of scaleStep at or past topAge, e.g. topAge 3.3 and
      // step .2 give ceil(16.5)*.2 = 3.4.
      double tickMY=0;
      //ceil or floor on the part in parenthesis will cause start at next
      //scaleStart increment above or below topAge.
      if(scaleStart > settings.topAge){
        //if negative numbers (note sign change of fraction):
        tickMY = scaleStart
          - Math.floor( (scaleStart-settings.topAge)/scaleStep)*scaleStep;
      }else{
        //if positive numbers
        tickMY = scaleStart
          + Math.ceil( (settings.topAge-scaleStart)/scaleStep)*scaleStep;
      }//end if scaleStart above/below topAge
      // The base age itself is never ticked. Every path through the body must advance tickMY or
      // the loop never ends.
      while( tickMY < settings.baseAge ){
        if(Settings.isMultiple(tickMY,majorInterval)){
            if(!transposed){
                ig.drawLineYear(sideX, tickMY, majorTickX, tickMY, MAJOR_TICK_STYLE, starty);
            }else{
                // Age is mapped along the horizontal by hand, starting at the swapped starty.
                double tickY = (tickMY-settings.topAge)*settings.unitsPerMY + starty;
                ig.drawLine(tickY, sideX, tickY, majorTickX, MAJOR_TICK_STYLE);
            }
			tickX = majorTickX;
        }else if(minorInterval > 0){
            if(!transposed){
                ig.drawLineYear(sideX, tickMY, minorTickX, tickMY, MINOR_TICK_STYLE, starty);
            }else{
                double tickY = (tickMY-settings.topAge)*settings.unitsPerMY + starty;
                ig.drawLine(tickY, sideX, tickY, minorTickX, MINOR_TICK_STYLE);
            }//END if not transposed
			tickX = minorTickX;
        }else{
          //don't draw anything, skip to the next tick
          tickMY += scaleStep;
          // Skipping here also skips the label test, so only drawn ticks can carry labels.
          continue;
        }//end if minor/major/null interval tick
        
        if(Settings.isMultiple(tickMY, labelInterval)){
			// the multiple itself: the steps added up may miss it a little, and "-0" for 0
			String label = nf.format(Math.round(tickMY / labelInterval) * labelInterval);
			StringWrappingInfo labelSWI = ig.getSWIOneLine(label, fonts.getFont(FontManager.RULER_LABEL_FONT), StringWrappingInfo.NORMAL);	
			double labelAgeSideSize = labelSWI.getHeight()
				+ LABEL_BOTTOM_SPACE + LABEL_TOP_SPACE;
			double labelPerpSize = labelSWI.getWidth();
			if(transposed){
				labelAgeSideSize = labelSWI.getWidth()
					+ LABEL_BOTTOM_SPACE + LABEL_TOP_SPACE;
				labelPerpSize = labelSWI.getHeight();
			}//END if transposed
				//FIND THE TOP OF THE LABEL
				double labelTop = Math.max( lastLabelBottom,
					//Can't extend past the bottom of the column
					Math.min(
					   starty + height - labelAgeSideSize,
					   //Center on the tick
					   ImageGenerator.getYFromYear(tickMY, starty, settings)
					   - labelAgeSideSize/2
					)//END Math.min args
				);//END Math.max args
				//If it doesn't fit in the column, skip the labeling. (skip label)
				if(labelTop + labelAgeSideSize > starty + height){
				}else if(labelTop + labelAgeSideSize > ImageGenerator.getYFromYear(
					tickMY + labelInterval, starty, settings) ){
					//If it overlaps with the next label, skip this label
				}else{
					double labelLeft = mirrored ? tickX + LABEL_LEFT_SPACE
						: tickX - LABEL_RIGHT_SPACE - labelPerpSize;
						if(!transposed){
							ig.drawString(labelSWI, labelLeft, labelTop,
							  labelPerpSize, labelAgeSideSize, 2);
						}else{ 
							ig.drawString(labelSWI, labelTop, labelLeft,
							  labelAgeSideSize, labelPerpSize, 2);
						}//END if transposed
						lastLabelBottom = labelTop + labelAgeSideSize;
				}//end if label should be drawn
        }//end if label tick
        tickMY += scaleStep;
      }//NEXT scaleStep
	  drawOverlays(ig, startx, starty, width, height, settings);
    }//end drawData()
    
	
    /**Settings saved include the justification in addition to
     * the usual.
     */
    public void readOneSetting(Element setting, Settings settings){
		super.readOneSetting(setting, settings);
        String name = setting.getAttribute("name");
        if(name != null && name.compareToIgnoreCase("justification") == 0){
            String t = setting.getAttribute("justification");
            // Anything other than "left", ignoring case, including an empty attribute, means right
            // justification.
            if(t.compareToIgnoreCase("left") == 0){
                mirrored = true;
            }else mirrored = false;
        }//END if justification setting
    }//end readOneSetting()

	/**Ruler writes itself, along with its justification.
	 */
    public void writeSettings(Element element, Document doc){
        super.writeSettings(element, doc);
        // Written as "left" or "right" so readOneSetting can read it back.
        Element typeE = Settings.createSimpleSetting(doc, "justification", null);
        if(mirrored){
            typeE.setAttribute("justification", "left");
        }else{
            typeE.setAttribute("justification", "right");
        }//END if mirrored
        element.appendChild(typeE);
    }//end writeSettings()

}//end class RulerColumn
