package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import org.junit.Test;

/** The layouts of the password dialogs (RiverLayout) and of the font options (SpringUtilities). **/
public class LayoutTest {

	@Test
	public void riverLayoutLinesFieldsUpAtTabStopsAndStretchesHfill() {
		JPanel p = new JPanel(new RiverLayout());
		JLabel shortLabel = new JLabel("a:"), longLabel = new JLabel("a much longer label:");
		JTextField first = new JTextField(5), second = new JTextField(5);
		p.add("p left", shortLabel);
		p.add("tab", first);
		p.add("br", longLabel);
		p.add("tab hfill", second);
		p.setSize(p.getPreferredSize().width + 100, p.getPreferredSize().height);
		p.doLayout();
		assertEquals(first.getX(), second.getX());
		assertTrue(first.getX() > longLabel.getX() + longLabel.getWidth());
		assertTrue(second.getY() >= first.getY() + first.getHeight());
		assertEquals(p.getWidth() - 5, second.getX() + second.getWidth());
	}

	@Test
	public void compactGridGivesEachColumnItsWidestCellAndBindsTheBottom() {
		JPanel p = new JPanel(new SpringLayout());
		JLabel[] cells = { new JLabel("x"), new JLabel("wide cell"), new JLabel("a wider cell"), new JLabel("y") };
		for (int i = 0; i < cells.length; i++) {
			p.add(cells[i]);
		}
		SpringUtilities.makeCompactGrid(p, 2, 2, 5, 5, 5, 5, true);
		p.setSize(p.getPreferredSize());
		p.doLayout();
		assertEquals(cells[0].getX(), cells[2].getX());
		assertEquals(cells[2].getWidth(), cells[0].getWidth());
		assertEquals(cells[2].getX() + cells[2].getWidth() + 5, cells[1].getX());
		assertEquals(cells[1].getX(), cells[3].getX());
		assertEquals(p.getHeight(), cells[3].getY() + cells[3].getHeight() + 5);
	}
}
