/*
 * Modal dialog for protecting a datafile: the constructor builds and shows it and blocks until it
 * is hidden, then the caller reads isOK, getPassword and getMessage or getHeaderInfo. Both
 * password fields fire an action on each key press, which re-checks whether they match and enables
 * OK only when they do; OK itself checks again before accepting.
 */
package gui;

import datastore.DatafileCrypto;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EncryptionOptions extends JDialog implements ActionListener {
	
	String password = "";
	String message = null;
	ModifyPasswordField pass1, pass2;
	JTextField tMessage;
	JButton ok, cancel;
	boolean success = false;
	
	public EncryptionOptions() {
		super();
		// Arguments ask for an action event on each key press but none on focus loss, which drives
		// the live match check in actionPerformed.
		pass1 = new ModifyPasswordField(30, true, false);
		pass2 = new ModifyPasswordField(30, true, false);
		pass1.addActionListener(this);
		pass2.addActionListener(this);
		tMessage = new JTextField();
		setTitle( "Protect datafile" );
		setLayout( new RiverLayout() );
		Container c = getContentPane();
		c.add("p left", new JLabel("password:"));
		c.add("tab", pass1);
		c.add("br", new JLabel("retype password:"));
		c.add("tab", pass2);
		c.add("br vtop", new JLabel("message:"));
		c.add("tab hfill", tMessage);
		
		JPanel buttons = new JPanel();
		ok = new JButton("OK");
		ok.addActionListener(this);
		cancel = new JButton("Cancel");
		cancel.addActionListener(this);
		buttons.add(ok);
		buttons.add(cancel);
		c.add("p center", buttons);
		
		getRootPane().setDefaultButton(ok);
		setModal(true);
		pack();
		setVisible(true);
	}
	
	/**
	 * Only the message is copied into the header, and it stays null until OK succeeds.
	 */
	public DatafileCrypto.HeaderInfo getHeaderInfo(){
		DatafileCrypto.HeaderInfo hi = new DatafileCrypto.HeaderInfo();
		hi.message = message;
		return hi;
	}
	
	public String getPassword() {
		return password;
	}
	
	public String getMessage() {
		return message;
	}
	
	public boolean isOK() {
		return success;
	} 
	
	public void actionPerformed( ActionEvent ev ) {
		if( ev.getSource() == ok ) {
			if(doPasswordsMatch()) {
				password = new String(pass1.getPassword());
				message = tMessage.getText();
				success = true;
				setVisible(false);
			}
		} else if( ev.getSource() == cancel ) {
			// Cancel leaves success false, so isOK reports false and the password stays empty.
			setVisible(false);
		} else if( ev.getSource() == pass1 || ev.getSource() == pass2 ) {
			if( doPasswordsMatch() ) {
				ok.setEnabled(true);
			} else {
				ok.setEnabled(false);
			}
		}
		
	} 
	
	/**
	 * Compares the two fields character by character and treats two empty fields as a match; for
	 * "abc" and "abd" the scan stops at index 2, i never reaches 3, and the result is false. Both
	 * char arrays are zeroed before returning so the copies do not linger in memory.
	 */
	protected boolean doPasswordsMatch() {
		char[] p1 = pass1.getPassword();
		char[] p2 = pass2.getPassword();
		
		// if both passwords are null, it's the same.  Game on
		if( p1 == null && p2 == null )
			return true;
		
		// if both passwords are empty strings, it's the same.  Game on
		if( p1.length == 0 && p2.length == 0 )
			return true;
		
		// Now, test whether the two passwords match
		boolean match = false;
		
		if( p1.length == p2.length ) {
			int i = 0;
			for(; i < p1.length && p1[i] == p2[i]; i++);
			if( i == p1.length )
				match = true;
		}

		// clean up the passwords in memory
		for( int i=0; i< p1.length; i++)
			p1[i] = 0;		
		for( int i=0; i< p2.length; i++)
			p2[i] = 0;
		
		// game on.
		return match;
	}
	

}
