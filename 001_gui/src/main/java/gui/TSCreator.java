package gui;

import java.awt.BorderLayout;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** The program's start and main window. **/
public class TSCreator {

	/** An action of the window that runs on a WorkerThread; actions sharing a lock run one at a time. **/
	public abstract static class TSCAction {
		public Object lock;

		public TSCAction(Object lock) {
			this.lock = lock;
		}

		public abstract void doAction();
	}

	JFrame frame;
	TSCSVGCanvas canvas;
	TSCSVGScrollPane scrollPane;

	/** A resource of the program by its path, as "icons/events.gif". **/
	public static URL getURL(String path) {
		return TSCreator.class.getResource("/" + path);
	}

	public static InputStream getInputStream(String path) {
		return TSCreator.class.getResourceAsStream("/" + path);
	}

	public static void log(String message) {
		System.out.println(message);
	}

	void createWindow() {
		frame = new JFrame("TSCreator");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		canvas = new TSCSVGCanvas();
		scrollPane = new TSCSVGScrollPane(canvas);
		frame.getContentPane().add(scrollPane, BorderLayout.CENTER);
		frame.setSize(1000, 700);
		frame.setVisible(true);
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new TSCreator().createWindow();
			}
		});
	}
}
