/*
 * Shows a column's raw data in a window with one spreadsheet tab per data series, each built from
 * that series' table model; a column with no series gives an empty tab pane.
 */
package gui;

import datastore.DataColumn;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

public class ColumnDataEditor extends JFrame {

	DataColumn col;
	SpreadSheetPanel sheetPanel;
	JTabbedPane tabs;
	
	public ColumnDataEditor(DataColumn c){
		col = c;
		setTitle(col.getName() + " - Raw Data");
		setLayout( new BorderLayout() );
		tabs = new JTabbedPane();
		
		for( int i = 0; i < col.getNumSeries(); ++i ) {
			SpreadSheetTableModel model = col.getSeriesModel(i);
			SpreadSheet sheet = new SpreadSheet(model);
			tabs.addTab(col.getSeriesName(i), new SpreadSheetPanel(sheet));
		}
		
		add( tabs, BorderLayout.CENTER );
		
		pack();
	}
}
