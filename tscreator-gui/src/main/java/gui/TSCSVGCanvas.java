package gui;

import org.apache.batik.swing.JSVGCanvas;

/**
 * A JSVGCanvas that uses our own TSCSVGUserAgent and whose link activation
 * listeners can be cleared.
 */
public class TSCSVGCanvas extends JSVGCanvas {

  public TSCSVGCanvas() {
    // Events are enabled and text selection is turned off.
    super(new TSCSVGUserAgent(), true, false);

  }
  
  /**
   * Removes every registered link activation listener.
   */
  public void clearLinkListeners() {
    linkActivationListeners.clear();

  }

  
  
}
