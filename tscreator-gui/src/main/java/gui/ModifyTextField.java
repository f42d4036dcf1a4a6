package gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * Special JTextField that will fire off an event if the focus is lost.
 * If the constructor flag is set, the it will also fire off the event
 * on every character typed.
 */

public class ModifyTextField extends JTextField implements FocusListener
 {
  boolean notifyOnKeyPress = true;
  boolean notifyOnFocusLost = true;

  /** Creates a new ModifyTextField */

  public ModifyTextField(boolean notifyOnKeyPress, boolean notifyOnFocusLost) {
    this.notifyOnKeyPress = notifyOnKeyPress;
    this.notifyOnFocusLost = notifyOnFocusLost;
    // Listens to its own focus so that losing focus can fire the action event.
    addFocusListener(this);
  }

  public void processKeyEvent(KeyEvent ev) {
    // The action fires before super handles the key, so listeners read the text as it stood before
    // this key event.
    if (notifyOnKeyPress) fireActionPerformed();
    super.processKeyEvent(ev);
  }

  public void focusGained(FocusEvent event) {}

  public void focusLost(FocusEvent event) {
    if (notifyOnFocusLost) fireActionPerformed();
  }
}
