/*
 * Builds the font settings panel: addOptions lays out a grid with one row per requested role, and
 * each row is a SingleFontOptions that ties a checkbox, family list, size field, bold and italic
 * toggles and a preview to one slot of a FontManager. Edits go straight into the manager as they
 * happen. Nested add panels let callers group several grids, since addOptions always adds to the
 * current add panel.
 */
package gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SpringLayout;

public class FontOptions extends JPanel
{
	/**
	 * Row controller for one font slot; chosenFont is built from the effective font, and that same
	 * object is stored into the manager on each edit, so later edits change the stored font in
	 * place.
	 */
	public class SingleFontOptions implements ActionListener 
	{
		public FontManager fm;
		public int whichFont;
		public TSCFont chosenFont;
		
		JCheckBox overrideDefaultCB;
		JComboBox fontNameCB;
		ModifyTextField fontSizeTF;
		JToggleButton boldCB;
		JToggleButton italicCB;
		JLabel preview;
		
		public SingleFontOptions( FontManager fm, int whichFont, JComponent comp ) {
			super();
			this.fm = fm;
			this.whichFont = whichFont;
			this.chosenFont = new TSCFont( fm.getFont(whichFont) );
			
			overrideDefaultCB = new JCheckBox(FontManager.fontFunctions[whichFont] + ": ");
			
			// A family missing from this list shows as the first entry in the combo box, while
			// chosenFont keeps its own family until the user picks one.
			String fontFamilies[] = { "Arial", "Courier", "Verdana" };

			fontNameCB = new JComboBox(fontFamilies);
			Dimension d = fontNameCB.getPreferredSize();
			d.width = 100;
			fontNameCB.setMaximumSize(d);
			int selIndex = 0;
			for( int i = 0; i < fontFamilies.length; i++ ) {
				if( fontFamilies[i].equals(chosenFont.getFamily()) ) {
					selIndex = i;
					break;
				}
			}
			fontNameCB.setSelectedIndex( selIndex );
			fontNameCB.addActionListener(this);

			fontSizeTF = new ModifyTextField( true, true );
			d = fontSizeTF.getPreferredSize();
			d.width = 40;
			fontSizeTF.setPreferredSize(d);
			fontSizeTF.setMaximumSize(d);
			fontSizeTF.setText(""+fm.getFont(whichFont).getSizeInt());
			fontSizeTF.addActionListener(this);

			boldCB = new JToggleButton("B");
			boldCB.setSelected(fm.getFont(whichFont).isBold());
			boldCB.setFont(new Font("Times", Font.BOLD, 12));
			boldCB.addActionListener(this);
			
			italicCB = new JToggleButton("I");
			italicCB.setSelected(fm.getFont(whichFont).isItalic());
			italicCB.setFont(new Font("Times", Font.ITALIC, 12));
			italicCB.addActionListener(this);
			
			JPanel panel = new JPanel( new SpringLayout() );
			preview = new JLabel("Sample text");
			d = fontSizeTF.getPreferredSize();
			d.width = 100;
			panel.setPreferredSize(d);
			panel.add( preview );
			
			comp.add(overrideDefaultCB);
			comp.add(fontNameCB);
			comp.add(fontSizeTF);
			comp.add(boldCB);
			comp.add(italicCB);
			comp.add(panel);
			
			preview.setFont( chosenFont.getFont() );
			overrideDefaultCB.addActionListener(this);
			
			// A null slot means the role follows its parent or the default, so the checkbox starts
			// cleared and the editors disabled.
			if( fm.chosenFonts[whichFont] == null ){
				overrideDefaultCB.setSelected(false);
				setEnabled(false);
			} else {
				overrideDefaultCB.setSelected(true);
				setEnabled(true);
			}
		}
		
		public void actionPerformed( ActionEvent ae ) {
			Object source = ae.getSource();
			
			if( source == fontNameCB ) {
				// user has selected a new font name
				chosenFont.family = (String) fontNameCB.getSelectedItem();
				fm.setFont( whichFont, chosenFont );
			} else if( source == fontSizeTF ) {
				try {
					// Text that fails to parse sets size 1 rather than keeping the old size.
					chosenFont.size = Double.parseDouble(fontSizeTF.getText());
				} catch(Exception e){
					chosenFont.size = 1;
				}
				
				fm.setFont( whichFont, chosenFont );
			} else if( source == boldCB ) {
				// Bold and italic are separate style bits, so each toggle changes only its own;
				// e.g. bold italic (3) with bold cleared gives 2.
				int type = chosenFont.getStyle();
				if(boldCB.isSelected())
					type |= Font.BOLD;
				else 
					type &= ~Font.BOLD;
				chosenFont.setStyle(type);
				fm.setFont( whichFont, chosenFont );
			} else if( source == italicCB ) {
				int type = chosenFont.getStyle();
				if(italicCB.isSelected())
					type |= Font.ITALIC;
				else 
					type &= ~Font.ITALIC;
				chosenFont.setStyle(type);
				fm.setFont( whichFont, chosenFont );
			} else if( source == overrideDefaultCB ){
				// Clearing the override calls resetFont, which in a child clears the slot so the
				// preview shows the inherited font; chosenFont keeps the edits for when the
				// override is turned back on.
				if( overrideDefaultCB.isSelected() == false ){
					fm.resetFont(whichFont);
					setEnabled(false);
				} else {
					fm.setFont( whichFont, chosenFont );
					setEnabled(true);
				}
			}
			
			// update the preview
			preview.setFont( fm.getFont(whichFont).getFont() );
		}
	
		public void setEnabled( boolean en ){
			fontNameCB.setEnabled(en);
			fontSizeTF.setEnabled(en);
			boldCB.setEnabled(en);
			italicCB.setEnabled(en);
		}
	}
	
	protected FontManager fm;

	protected JPanel addPanel = this;
	public FontOptions( FontManager fm ) {
		super();
		this.fm = fm;
		this.setLayout( new BoxLayout(this, BoxLayout.Y_AXIS) );  
	}
	
	public JPanel getAddPanel(){ return addPanel; }
	
	/**
	 * Adds a new panel inside the current one and makes it the target of later addOptions calls,
	 * so each call nests one level deeper.
	 */
	public JPanel addNestedAddPanel(){
		JPanel oldAddPanel = addPanel;
		addPanel = new JPanel();
		oldAddPanel.add(addPanel);
		return addPanel;
	}
	
	public void addOptions( int[] relevantFonts, boolean bindToBottom ) {

		// Add a new panel
		JPanel p = new JPanel( new SpringLayout() );
		// Add column headers
		p.add(new JLabel("Change Font"));
		p.add(new JLabel("Font"));
		p.add(new JLabel("Size"));
		p.add(new JLabel());
		p.add(new JLabel());
		p.add(new JLabel());
		
		// Each row adds six components in order, matching the six header cells and the column
		// count given to makeCompactGrid.
		for( int i = 0; i < relevantFonts.length; i++ ) {
			// add the components
			new SingleFontOptions( fm, relevantFonts[i], p );
		}

		// One extra row holds the header labels.
		SpringUtilities.makeCompactGrid(p,
	                relevantFonts.length + 1, 6, 	// # rows, # cols
	                5, 5,   				// init x, init y
	                5, 5,			        // x pad, y pad
	                bindToBottom);
		
		addPanel.add(p);
	}
}
