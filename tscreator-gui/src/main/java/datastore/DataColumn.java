package datastore;

import gui.FontManager;
import gui.FontOptions;
import gui.ImageGenerator;
import gui.Settings;
import gui.SpreadSheetTableModel;
import gui.StringWrappingInfo;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** tree node column that stores actual data segments */
public class DataColumn extends DefaultMutableTreeNode {
	/** the data in this column, indexed by Datapoint.Comparator */
	public SortedSet data;
	/** age range of data in this column */
	public double minAge = Double.POSITIVE_INFINITY, maxAge = Double.NEGATIVE_INFINITY;
	/** name for identification purposes */
	public String id;
	/** name for display purposes */
	public String name;
	/** color for data display purposes */
	public Coloring color;
	/** first color assigned to this column */
	public Coloring defaultColor = null;
	/** user-selected color for data display purposes */
	public Coloring guiColor = new Coloring(Color.white);
	/** max ChronostratStep for which to use the specified colors */
	public int maxChronostratLevel = 100;
	/** true if using named colors (USGS or UNESCO) **/
	public boolean useNamedColor = false;
	/** Dummy placeholder column **/
	public boolean placeHolder;
	/** internal setting for if the column has been populated with data **/
	public boolean isLoaded = false;
	/** whether or not to draw the title **/
	public boolean drawTitle = true;
	/** whether or not to draw the age label **/
	public boolean drawAgeLabel = false;
	/** popup text for column */
	public String popup = null;
	/** font data and such */
	FontManager fonts;
	/** underlay columns */
	public List underlays = null;
	/** overlay columns */
	public List overlays = null;
	/** true when drawn over or under another column, inside it; then it paints no default background */
	public boolean attached = false;

	//for deciding whether or not to select or show columns based on time intervals etc
	/** show option **/
	public final static int SHOW_COL = 1;
	/** hide option **/
	public final static int HIDE_COL = 2;
	/** default show option **/
	public final static int DEFAULT_SHOW_COL = 3;

	// stuff for config panel
	/** holds the checkbox and label for this column **/
	public JPanel panel;
	/** for enabling/disabling at age intervals, or canceling all together **/
	protected JCheckBox checkbox;
	/** for column name **/
	protected JLabel label;
	/** What's my width? **/
	protected double myWidth = 100d;
	/** What's my total header height? **/
	protected double myHeaderHeight = -1d;
	/** What's my actual title height? **/
	protected double myOwnHeaderHeight = -1d;
	/** Wrapping data, to be computed once and stored **/
	protected StringWrappingInfo nameWrap;

	//for priority-crunching
	/** for keeping track of columns that don't have data in the selected age range */
	public boolean grayedOut = false; //default: start with it as if no crunching

	/** Minimum width a column can be **/
	public double MIN_COL_WIDTH = 10d;
	/** Width of age labels **/
	public final static double AGE_LABEL_WIDTH = 20d;
	public final static double AGE_LABEL_MARGIN = 2d;
	/** custom options panel */
	public JPanel optionsPanel = null;

	/** for loading options */
	public void setLoaded(boolean loaded) {
		this.isLoaded = loaded;
	}

	/** read settings from XML **/
	public void readSettings(Element element, Settings settings) {
		// Fonts are reset first so that fonts absent from the XML fall back to defaults. The
		// options panel is dropped so the next getOptionsPanel call builds a fresh one from the
		// new values.
		fonts.resetFonts();
		optionsPanel = null;
		NodeList nl = element.getChildNodes();
		for (int nodeIndex = 0; nodeIndex < nl.getLength(); nodeIndex++) {
			Node node = nl.item(nodeIndex);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().compareToIgnoreCase("fonts") == 0) {
					fonts.readSettings((Element) node);
				}
				if (node.getNodeName().compareToIgnoreCase("setting") == 0) {
					Element setting = (Element) node;
					// A malformed number or missing text skips only this one setting, and reading
					// continues with the rest.
					try {
						readOneSetting(setting, settings);
					} catch (NumberFormatException | NullPointerException e) {
					}
				}
			}
		}
		// The column counts as loaded even if some settings were skipped.
		this.isLoaded = true;
	}

	/** read a single setting element from XML **/
	public void readOneSetting(Element setting, Settings settings) {
		String name = setting.getAttribute("name");
		if (name != null) {
			if (name.compareToIgnoreCase("title") == 0) {
				setName(Settings.getNodeTextContent(setting).trim());
				settings.nodeChanged(this);
			} else if (name.compareToIgnoreCase("backgroundColor") == 0) {
				color = Coloring.readSettings(setting, settings);
			} else if (name.compareToIgnoreCase("customColor") == 0) {
				guiColor = Coloring.readSettings(setting, settings);
			} else if (name.compareToIgnoreCase("useNamedColor") == 0) {
				useNamedColor = Boolean.valueOf(Settings.getNodeTextContent(setting));
			} else if (name.compareToIgnoreCase("placeHolder") == 0) {
				placeHolder = Boolean.valueOf(Settings.getNodeTextContent(setting));
			} else if (name.compareToIgnoreCase("drawTitle") == 0) {
				this.drawTitle = Boolean.valueOf(Settings.getNodeTextContent(setting));
			} else if (name.compareToIgnoreCase("drawAgeLabel") == 0) {
				this.drawAgeLabel = Boolean.valueOf(Settings.getNodeTextContent(setting));
			} else if (name.compareToIgnoreCase("isSelected") == 0) {
				// init the checkbox
				setSelected(Boolean.valueOf(Settings.getNodeTextContent(setting)));
			} else if (name.compareToIgnoreCase("width") == 0) {
				// This bypasses setWidth, so MIN_COL_WIDTH is not enforced on a width read from
				// XML.
				myWidth = Double.parseDouble(Settings.getNodeTextContent(setting));
			}
		}
	}

	/** write settings to XML **/
	public void writeSettings(Element element, Document doc) {
		// Every setting name written here must match a branch in readOneSetting, or it will not be
		// read back.
		element.setAttribute("id", this.id);
		element.appendChild(Settings.createSimpleSetting(doc, "title", getName()));
		element.appendChild(Settings.createSimpleSetting(doc, "useNamedColor", "" + useNamedColor));
		element.appendChild(Settings.createSimpleSetting(doc, "placeHolder", "" + this.placeHolder));
		element.appendChild(Settings.createSimpleSetting(doc, "drawTitle", "" + this.drawTitle));
		element.appendChild(Settings.createSimpleSetting(doc, "drawAgeLabel", "" + this.drawAgeLabel));
		element.appendChild(Settings.createSimpleSetting(doc, "isSelected", "" + isSelected()));
		element.appendChild(Settings.createSimpleSetting(doc, "width", "" + this.myWidth));
		Element colorE;
		// write the color backgroundColor
		colorE = Settings.createSimpleSetting(doc, "backgroundColor", null);
		if (color != null) {
			color.writeSettings(colorE, doc);
		}
		element.appendChild(colorE);
		// then guiColor customColor
		colorE = Settings.createSimpleSetting(doc, "customColor", null);
		if (guiColor != null) {
			guiColor.writeSettings(colorE, doc);
		}
		element.appendChild(colorE);
		// finally, the fonts
		Element fontsE = doc.createElement("fonts");
		fonts.writeSettings(fontsE, doc);
		element.appendChild(fontsE);
	}

	/** construct a new column by name */
	public DataColumn(String colName, boolean isPlaceHolder) {
		// The class name is part of the id, so equally named columns of different types get
		// distinct ids.
		id = getClass().toString() + ":" + colName;
		// The set is kept sorted by Datapoint.Comparator, and the age range queries below probe it
		// with Datapoint(age) keys. Iterating it or any view of it requires synchronizing on the
		// set itself.
		this.data = Collections.synchronizedSortedSet(new TreeSet<Datapoint>(new Datapoint.Comparator()));
		name = colName;
		this.placeHolder = isPlaceHolder;
		// initialize the panel and widgets
		checkbox = new JCheckBox();
		label = new JLabel(name);
		setSelected(true);
		// init the panel
		panel = new JPanel(new FlowLayout());
		// put widgets in the panel
		panel.add(checkbox);
		panel.add(label);
		// remove the border
		checkbox.setBorder(BorderFactory.createEmptyBorder());
		panel.setBorder(BorderFactory.createEmptyBorder());
		label.setBorder(BorderFactory.createEmptyBorder());
		// create the font manager
		fonts = new FontManager();
		// init the TreeNode stuff
		super.setAllowsChildren(false);
	}

	/** construct a new column by name */
	public DataColumn(String colName) {
		this(colName, false);
	}

	/** set the color */
	public void setColor(Coloring colColor) {
		// Only the first call sets defaultColor. If that call passes null, the next call sets it
		// instead.
		if (this.defaultColor == null) {
			defaultColor = colColor;
		}
		this.color = colColor;
		// guiColor follows the column color only when that color has a single color. Otherwise the
		// user's earlier choice is kept.
		if (this.color != null && this.color.oneColor != null) {
			guiColor = color;
		}
		// This is an identity check against the two named constants, so every call resets the
		// flag.
		if(color == Coloring.NAMED_USGS || color == Coloring.NAMED_UNESCO) 
			useNamedColor = true;
		else 
			useNamedColor = false;
	}

	/** add a datapoint */
	public void addData(Datapoint dp) {
		if (dp.label != null) {
			// The label is trimmed before the point enters the sorted set.
			dp.label = dp.label.trim();
		}
		this.data.add(dp);
		// The age range tracks baseAge only.
		if (dp.baseAge > maxAge)
			maxAge = dp.baseAge;
		if (dp.baseAge < minAge)
			minAge = dp.baseAge;
	}

	/** gray out the name according to time intervals */
	public boolean grayOutIfEmpty(double topAgeN, double baseAgeN, boolean c) {
		//if this is actually a plain DataColumn, ignore
		if (this.getClass() == DataColumn.class) {
			grayedOut = false;
			return grayedOut;
			// this is a subclass, continue grayout
		} else {
			boolean lastGO = grayedOut;
			// check for enable
			if (c) {
				// if the data doesn't intersect the interval
				if ((maxAge < topAgeN) || (minAge > baseAgeN)) {
					grayedOut = true;
				} else {
					grayedOut = false;
				}
			} else {
				grayedOut = false;
			}
			// possibly change the name/gray out
			if (lastGO != grayedOut) {
				setName(name);
			}
			return grayedOut;
		}
	}

	/** return a set of data points between the specified ages; inclusive of
	 *  the first datapoint, not inclusive of last datapoint
	 */
	public SortedSet getData(double topAge, double baseAge) {
		// This is a live view of the backing set, including the topAge key and excluding the
		// baseAge key. subSet throws IllegalArgumentException if the comparator orders the topAge
		// key after the baseAge key.
		return this.data.subSet(new Datapoint(topAge), new Datapoint(baseAge));
	}

	/** return a set of data points from an age to the end
	 */
	public SortedSet getData(double baseAge) {
		return this.data.tailSet(new Datapoint(baseAge));
	}

	/* return the data as an iterator */
	public Iterator getData() {
		// The iterator itself is not synchronized, so callers must hold the set's lock while
		// iterating if other threads add data.
		return this.data.iterator();
	}

	/** returns the number of data series in this column */
	public int getNumSeries() {
		return 1;
	}

	/** returns true if this column allows its series to be edited. */
	public boolean canAlterSeries() {
		return false;
	}

	/** accessor for the series content, indexed from 0 */
	public SpreadSheetTableModel getSeriesModel(int series) {
		// The column exposes exactly one series, index 0. Any other index returns null.
		if (series == 0) {
			// one row per datapoint, in age order
			SpreadSheetTableModel model = new SpreadSheetTableModel("Label", "Age", "Value", "Popup");
			Iterator iter = getData();
			for (int r = 0; iter.hasNext(); ++r) {
				Datapoint p = (Datapoint) iter.next();
				model.addRows(1);
				model.setValueAt(p.label, r, 0);
				model.setValueAt(p.baseAge, r, 1);
				model.setValueAt(p.value, r, 2);
				model.setValueAt(p.popup, r, 3);
			}
			return model;
		} else {
			return null;
		}
	}

	/** accessor for the series content, indexed from 0.. */
	public String getSeriesName(int series) {
		if (series == 0) {
			return this.getName();
		} else {
			return null;
		}
	}

	/** return the name for this column */
	public String toString() {
		return this.name;
	}

	/** convert database formats to graphics formats */
	public static String getAgeLabel(double age) {
		// The age is rounded half up to two decimals, for example 12.345678 gives "12.35" and 5.0
		// gives "5.0". new BigDecimal(double) uses the exact binary value, so 2.675 yields "2.67".
		// NaN or infinite ages throw NumberFormatException.
		return Double.toString((new BigDecimal(age)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
	}

	/** set checked column state */
	public void setSelected(boolean newCheck) {
		this.checkbox.setSelected(newCheck);
	}

	/** get checked column state */
	public boolean isSelected() {
		return this.checkbox.isSelected();
	}

	/** true if this is enabled, not grayed out, etc and should be drawn **/
	public boolean shouldDraw() {
		if (this.checkbox.isSelected() && !this.grayedOut) {
			return true;
		} else {
			return false;
		}
	}

	/** returns true if clicking on this point will toggle the checkbox.  Needed for GUI. */
	public boolean willThisCheck(Point p) {
		return checkbox.getBounds().contains(p);
	}

	/** enable or disable the checkbox */
	public void enableCheckbox(boolean enabled) {
		this.checkbox.setEnabled(enabled);
	}

	/** return an options panel for this column */
	public JPanel getOptionsPanel(Settings settings) {
		if (optionsPanel == null) {
			optionsPanel = new JPanel();
		}
		return optionsPanel;
	}

	/** get a panel with options for font types/sizes, call once only **/
	public FontOptions getFontOptionsPanel() {
		FontOptions fo = new FontOptions(this.fonts);
		JPanel p = fo.getAddPanel();
		p.setBorder(BorderFactory.createTitledBorder("Font Options for \"" + this.getName() + "\""));
		fo.addOptions(FontManager.getRelevantFonts(this.getClass()), true);
		return fo;
	}

	public int[] getRelevantFonts() {
		return FontManager.getRelevantFonts(this.getClass());
	}

	/** get the parent MetaColumn */
	public MetaColumn getColParent() {
		// This returns null when there is no parent. It throws ClassCastException if the parent is
		// not a MetaColumn.
		return (MetaColumn) this.getParent();
	}

	/** accessor for desired width **/
	public double getWidth(Settings settings, ImageGenerator ig) {
		return this.myWidth;
	}
	
	/** accessor for desired width **/
	public double getMyWidth() {
		return this.myWidth;
	}

	/** set the width for this column	 **/
	public void setWidth(double newWidth) {
		// Widths below the minimum are clamped, for example setWidth(4) stores 10.
		if (newWidth < MIN_COL_WIDTH)
			newWidth = MIN_COL_WIDTH;
		this.myWidth = newWidth;
	}

	/** accessor for name **/
	public String getName() {
		return name;
	}

	/** set the name for this column
	@param nt new name
	 */
	public void setName(String nt) {
		this.name = nt;
		// A grayed column has its checkbox disabled and its label marked, while the name itself is
		// stored unchanged.
		if (this.grayedOut) {
			this.checkbox.setEnabled(false);
			this.label.setText("<html><font size=\"-6\" color=\"red\">(NO DATA IN TIME INTERVAL)</font> <i>" + this.name + "</i></html>");
		} else {
			this.checkbox.setEnabled(true);
			this.label.setText(this.name);
		}
	}

	/** set the parent font manager for this */
	public void setParentFontManager(FontManager parentFM) {
		this.fonts.setParent(parentFM);
	}

	/** sets the coloring of variable colors if dynamically-colored **/
	public void setVariableColoring(Settings settings) {
		// Named-color markers are swapped for the settings' current named coloring, and
		// plain-color markers for its variable coloring.
		if (color == Coloring.NAMED_USGS || color == Coloring.NAMED_UNESCO) {
			color = settings.variableNamedColoring;
		}
		if ((color == Coloring.USGS) || (color == Coloring.UNESCO)) {
			this.color = settings.variableColoring;
		}
	}

	/** returns the height the header will take for this column's own title,
	and computes the wrapping of the name used by drawHeader
	 */
	public double getHeaderHeight(Settings settings, ImageGenerator ig) {
		// update nameWrap
		this.nameWrap = ig.wrapString(name, this.myWidth, this.fonts.getFont(FontManager.COLUMN_HEADER_FONT));
		// The header takes no height when the name is empty or the title is hidden.
		if (this.name.length() != 0 && this.drawTitle) {
			// compute with the title
			Rectangle2D textBounds = ig.getStringBounds(nameWrap);
			this.myOwnHeaderHeight = textBounds.getHeight();
		} else {
			// don't draw the title
			this.myOwnHeaderHeight = 0d;
		}
		// store that
		this.myHeaderHeight = this.myOwnHeaderHeight;
		// use the title's height
		return this.myHeaderHeight;
	}

	/** sets the header height for hierarchical columns **/
	public void setHeaderHeight(double newHeaderHeight) {
		this.myHeaderHeight = newHeaderHeight;
	}

	/** draws the header in the specified drawing context on the specified bounds, height of header will be the max height returned by getHeaderHeight, do not set the system font family/names etc
	@param ig The drawing context
	@param startx starting position x
	@param starty starting position y
	@param width max pixel width of grid space to render in
	@param height max pixel height of grid space to render in
	@param settings program settings
	 */
	public void drawHeader(ImageGenerator ig, double startx, double starty,
			double width, double height, Settings settings) {
		// make sure that myWidth and myHeaderHeight are set
		if (this.myWidth < 0d)
			this.myWidth = this.getWidth(settings, ig);
		// A negative value means not computed yet, and the height fields start at -1.
		if (this.myHeaderHeight < 0d)
			this.myHeaderHeight = this.getHeaderHeight(settings, ig);
		// draw the title of the column
		if (this.name.length() > 0 && this.drawTitle) {
			ig.drawString(nameWrap, startx, starty, width, height, 3);
		}
		// draw the popup
		if (this.popup != null && settings.doPopups) {
			// The grouping push and pop must stay paired so the popup and its rectangle form one
			// group.
			ig.pushGrouping();
			ig.doPopupThings(this.popup);
			ig.drawRect(startx, starty, width, height, "stroke-width: 0; opacity: 0.5; fill: red;");
			ig.popGrouping();
		}
	}

	/** draws the data in the specified drawing context on the specified bounds, do not set the system font family/names etc
	@param ig The drawing context
	@param startx starting position x
	@param starty starting position y
	@param width max pixel width of grid space to render in
	@param height max pixel height of grid space to render in
	@param settings program settings
	 */
	// this 'default' coloring is just to draw the datapoints themselves,
	// underlays will be drawn after this
	public void drawData(ImageGenerator ig, double startx, double starty,
			double width, double height, Settings settings) {
		// make sure that myWidth and myHeaderHeight are set
		if (this.myWidth < 0d)
			this.myWidth = this.getWidth(settings, ig);
		if (this.myHeaderHeight < 0d)
			this.myHeaderHeight = this.getHeaderHeight(settings, ig);
		// draw regular data segments
		if (this.color != null) {
			// The column's own coloring is drawn before its underlays, within the same bounds.
			// Overlays are not drawn here; the caller draws them separately through drawOverlays.
			this.color.drawColoring(ig, startx, starty, width, height, settings, maxChronostratLevel);
		} else if (!attached) {
			Coloring.drawDefaultColoring(ig, startx, starty, width, height, settings);
		}
		// now draw underlays
		this.drawUnderlays(ig, startx, starty, width, height, settings);
	}

	/** add a DataColumn as an 'overlay', which will be drawn on top of this one, not affecting rendering thereof */
	public void addOverlay(DataColumn overlay) {
		// The overlay list is created on first use. The overlay inherits this column's fonts as
		// its parent font manager.
		if (this.overlays == null)
			this.overlays = new LinkedList();
		this.overlays.add(overlay);
		overlay.attached = true;
		overlay.setParentFontManager(this.fonts);
		// mod the age range here 
		if (overlay.minAge < this.minAge)
			this.minAge = overlay.minAge;
		if (overlay.maxAge > this.maxAge)
			this.maxAge = overlay.maxAge;
	}

	/** add a DataColumn as an 'underlay', which will be drawn with this one, not affecting height */
	public void addUnderlay(DataColumn underlay) {
		if (this.underlays == null)
			this.underlays = new LinkedList();
		this.underlays.add(underlay);
		underlay.attached = true;
		underlay.setParentFontManager(this.fonts);
		// mod the age range here
		if (underlay.minAge < this.minAge) {
			this.minAge = underlay.minAge;
		}
		if (underlay.maxAge > this.maxAge) {
			this.maxAge = underlay.maxAge;
		}
	}

	/** draws all overlays on top of the column */
	public void drawOverlays(ImageGenerator ig, double startx, double starty,
			double width, double height, Settings settings) {
		if (this.overlays == null) {
			return;
		}
		Iterator iter = this.overlays.iterator();
		DataColumn col;
		while (iter.hasNext()) {
			col = (DataColumn) iter.next();
			// Each overlay's drawData also draws that overlay's own underlays.
			col.drawData(ig, startx, starty, width, height, settings);
		}
	}

	/** draws all underlays of a column */
	public void drawUnderlays(ImageGenerator ig, double startx, double starty,
			double width, double height, Settings settings) {
		if (this.underlays == null) {
			return;
		}
		Iterator iter = this.underlays.iterator();
		DataColumn col;
		while (iter.hasNext()) {
			col = (DataColumn) iter.next();
			col.drawData(ig, startx, starty, width, height, settings);
		}
	}

}
