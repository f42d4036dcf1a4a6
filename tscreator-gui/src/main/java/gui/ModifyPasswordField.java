package gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JPasswordField;

/**
 * <p> Class to create a modified JPasswordField which can fire an
 * ActionEvent on each key press and/or when it loses focus.</p>
 */
public class ModifyPasswordField extends JPasswordField implements FocusListener {

	boolean notifyOnKeyPress = true;
	boolean notifyOnFocusLost = true;
	
	public ModifyPasswordField( int numColumns, boolean notifyOnKeyPress, boolean notifyOnFocusLost ) {
		super(numColumns);
		this.notifyOnKeyPress = notifyOnKeyPress;
		this.notifyOnFocusLost = notifyOnFocusLost;
		addFocusListener(this);
	}
	
	/**
	 * Fires for every key event passed here, so one keystroke can produce several action events.
	 */
	public void processKeyEvent( KeyEvent ev ){
	    if (notifyOnKeyPress)
	    	this.fireActionPerformed();
		super.processKeyEvent( ev );
	}
	public void focusGained(FocusEvent ev) {}
    /**
     * Fires on focus loss only when that was enabled at construction.
     */
    public void focusLost(FocusEvent ev) {
	    if (notifyOnFocusLost)
	    	this.fireActionPerformed();
    }
}
