/*
 * Lays out a text field that fills the centre, with a one-row strip of three buttons to its left.
 * Each button gets an HTML label holding an img tag that points at an icon URL from
 * TSCreator.getURL.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SpreadSheetBar extends JPanel
 {
  JButton bAccept,bCancel,bEqual;
  JTextField tText;

  /** Creates a new instance of SpreadSheetBar */

  public SpreadSheetBar() {
    setLayout(new BorderLayout());
    tText = new JTextField();
    add(tText,BorderLayout.CENTER);
    JPanel buttons = new JPanel(new GridLayout(1,3));
    // These one-letter labels are replaced just below by the HTML image labels.
    bAccept = new JButton("a");
    bCancel = new JButton("c");
    bEqual = new JButton("e");
    URL imgURL = TSCreator.getURL("icons/checkmark.png");
    bAccept.setText
            ("<html><img src=\"" + imgURL.toString() + "\"></html>");
    imgURL = TSCreator.getURL("icons/x.png");
    bCancel.setText
            ("<html><img src=\"" + imgURL.toString() + "\"></html>");
    imgURL = TSCreator.getURL("icons/fx.png");
    bEqual.setText
            ("<html><img src=\"" + imgURL.toString() + "\"></html>");
    buttons.add(bAccept);
    buttons.add(bCancel);
    buttons.add((bEqual));
    add(buttons,BorderLayout.WEST);
  }
}
