package gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/** A SpreadSheetPanel is a SpreadSheet and its spreadsheet bar, with
 * any additional features put into the toolbar (such as buttons to
 * add rows).
 */

public class SpreadSheetPanel extends JPanel {
  SpreadSheet sp;
  SpreadSheetBar spb;

  /** Creates a new instance of SpreadSheetPanel */

  public SpreadSheetPanel(SpreadSheet containedSheet) {
    // The sheet takes the center and the bar sits above it.
    setLayout(new BorderLayout());
    sp = containedSheet;
    spb = new SpreadSheetBar();
    add(sp,BorderLayout.CENTER);
    add(spb,BorderLayout.NORTH);
  }
}
