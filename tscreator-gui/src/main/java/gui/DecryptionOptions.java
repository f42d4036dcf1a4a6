/*
 * Modal password prompt for loading a protected datafile: the constructor builds and shows the
 * dialog and blocks until OK or Cancel hides it, after which the caller reads isOK and
 * getPassword. A retry shows a red invalid-password notice instead of the normal prompt, and a
 * message stored in the file header is shown when present.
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
import javax.swing.JPasswordField;

public class DecryptionOptions extends JDialog implements ActionListener {
	
	String password = "";
	JPasswordField pass = new JPasswordField(30);
	ModifyPasswordField pass2;
	JButton ok, cancel;
	boolean success = false;
	
	public DecryptionOptions( DatafileCrypto.HeaderInfo header, boolean firstTry ) {
		super();
		setTitle( "Load Protected datafile" );
		setLayout( new RiverLayout() );
		Container c = getContentPane();
		String label;
		if(firstTry)
			label = "The datafile is password protected.";
		else
			label = "<html><font color=\"red\">Invalid password.</font></html>";
		c.add("p center", new JLabel(label));
		c.add("p left", new JLabel("password:"));
		c.add("tab", pass);
		if(header.message!=null) {
			c.add("br vtop", new JLabel("message:"));
			c.add("tab hfill vfill", new JLabel(header.message));
		}
		
		JPanel buttons = new JPanel();
		ok = new JButton("OK");
		ok.addActionListener(this);
		cancel = new JButton("Cancel");
		cancel.addActionListener(this);
		buttons.add(ok);
		buttons.add(cancel);
		c.add("p center", buttons);
		
		// Enter in the password field presses OK.
		getRootPane().setDefaultButton(ok);
		setModal(true);
		pack();
		setVisible(true);
	}
	
	public String getPassword() {
		return this.password;
	}
	
	public boolean isOK() {
		return success;
	} 
	
	public void actionPerformed( ActionEvent ev ) {
		if( ev.getSource() == ok ) {
			// The password is read only on OK; after Cancel, getPassword still returns the empty
			// string it started with.
			password = new String(pass.getPassword());
			success = true;
			setVisible(false);
		} else if( ev.getSource() == cancel ) {
			success = false;
			setVisible(false);
		}
		
	} 
	

}
