/*
 * Shows a resource found through TSCreator.getURL in a read-only scrolling editor pane of the
 * requested size, as HTML unless another content type is given.
 */
package gui;

import java.awt.Dimension;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class HTMLViewerDialog extends JFrame {

	public HTMLViewerDialog(String title, String file, int width, int height) {
		this(title, file, width, height, "text/html");
	}

	public HTMLViewerDialog(String title, String file, int width, int height, String contentType) {
		JEditorPane htmlPane = new JEditorPane();
		htmlPane.setEditable(false);
		htmlPane.setContentType(contentType);

		// A load failure is only printed, and the window is still built, just without the page.
		try {
			URL url = TSCreator.getURL(file);
			htmlPane.setPage(url);
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		htmlPane.setPreferredSize(new Dimension(width, height));
		getContentPane().add(new JScrollPane(htmlPane));

		setTitle(title);
		pack();
	}
}
