package gui;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/** The table view of a SpreadSheetTableModel, scrolling. **/
public class SpreadSheet extends JScrollPane {
	JTable table;

	public SpreadSheet(SpreadSheetTableModel model) {
		table = new JTable(model);
		setViewportView(table);
	}
}
