package gui;

import datastore.DataColumn;
import datastore.DatafileCrypto;
import datastore.Datastore;
import datastore.ParseException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.apache.batik.anim.dom.SVGOMDocument;
import org.apache.batik.dom.util.DOMUtilities;
import org.apache.batik.util.ParsedURL;
import org.w3c.dom.Document;

/** The program's start and main window: the settings panel beside the chart, and the menus. **/
public class TSCreator {

	/** An action of the window that runs on a WorkerThread; actions sharing a lock run one at a time. **/
	public abstract static class TSCAction {
		public Object lock;

		public TSCAction(Object lock) {
			this.lock = lock;
		}

		public abstract void doAction();
	}

	/** The program's own datafile, loaded and drawn at start. **/
	public static final String START_DATAFILE = "ExampleDatafile.txt";

	public Datastore ds = new Datastore();
	public Settings settings = new Settings();
	/** The chart last drawn. **/
	public Document chart;
	/** Opening and drawing share this lock. **/
	Object lock = new Object();
	JFrame frame;
	TSCSVGCanvas canvas;
	TSCSVGScrollPane scrollPane;
	JFileChooser chooser = null;

	public TSCreator() {
		ds.clear();
		settings.setDatastore(ds);
	}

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

	/**
	 * Loads the datafiles, one after another, into the cleared datastore and shows it in the
	 * settings. Returns the errors the datastore collected, null when there were none.
	 */
	public String openDatafiles(File[] files) {
		ds.clear();
		for (int i = 0; i < files.length; i++) {
			try {
				InputStream in = openDatafile(files[i]);
				if (in != null) {
					try {
						ds.load(in);
					} finally {
						in.close();
					}
				}
			} catch (ParseException e) {
				ds.error(files[i].getName() + " is not a datafile:\n" + e.getMessage());
			} catch (Exception e) {
				ds.error(files[i].getName() + ": " + e.getMessage());
			}
		}
		settings.setDatastore(ds);
		return ds.errors;
	}

	/**
	 * The text of a datafile. A protected one is checked against its content hash and decrypted
	 * with the password asked for; null when no right password is given.
	 */
	InputStream openDatafile(File file) throws Exception {
		byte[] bytes = Files.readAllBytes(file.toPath());
		InputStream in = new ByteArrayInputStream(bytes);
		DatafileCrypto.HeaderInfo header = DatafileCrypto.readEncryptedHeader(in);
		if (header == null) {
			return new ByteArrayInputStream(bytes);
		}
		byte[] body = in.readAllBytes(); // the header's read leaves the encrypted body
		if (!DatafileCrypto.verifyHash(DatafileCrypto.getIntegrityHashFunction().digest(body), header.integrityHash)) {
			throw new Exception("the protected datafile is damaged: its content hash does not match");
		}
		String password;
		boolean firstTry = true;
		while ((password = askPassword(header, firstTry)) != null) {
			try {
				byte[] text = DatafileCrypto.getCipher(password, header).doFinal(body);
				if (DatafileCrypto.isDecryptedFile(new ByteArrayInputStream(text))) {
					return new ByteArrayInputStream(text);
				}
			} catch (GeneralSecurityException e) {
			}
			firstTry = false;
		}
		return null;
	}

	/** Asks for the password of a protected datafile; null when cancelled. **/
	protected String askPassword(DatafileCrypto.HeaderInfo header, boolean firstTry) {
		DecryptionOptions d = new DecryptionOptions(header, firstTry);
		return d.isOK() ? d.getPassword() : null;
	}

	/** Writes a protected copy of a datafile; returns the error text, null when done. **/
	public static String protectDatafile(File datafile, File protectedFile, String password, DatafileCrypto.HeaderInfo header) throws Exception {
		InputStream in = new FileInputStream(datafile);
		OutputStream out = new FileOutputStream(protectedFile);
		try {
			return DatafileCrypto.encrypt(out, in, password, header);
		} finally {
			in.close();
			out.close();
		}
	}

	/** Applies the settings panel's ages and draws the chart of the datastore. **/
	public Document drawChart() {
		settings.applyAges();
		chart = new ImageGenerator(settings).drawChart(ds);
		return chart;
	}

	/** Writes the chart last drawn as an SVG file. **/
	public void saveChart(File file) throws Exception {
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			DOMUtilities.writeDocument(chart, out);
		} finally {
			out.close();
		}
	}

	//////////////////////////
	//// The window
	//////////////////////////

	void createWindow() {
		frame = new JFrame("TSCreator");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		canvas = new TSCSVGCanvas();
		scrollPane = new TSCSVGScrollPane(canvas);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, settings.getPanel(), scrollPane);
		split.setDividerLocation(330);
		frame.getContentPane().add(split, BorderLayout.CENTER);

		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("File");
		addItem(file, "Open datafile(s)...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final File[] files = chooseFiles(true, true);
				if (files != null) {
					start(new TSCAction(lock) {
						public void doAction() {
							showErrors(openDatafiles(files));
							doDraw();
						}
					});
				}
			}
		});
		addItem(file, "Protect datafile...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				protect();
			}
		});
		addItem(file, "Load settings...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File[] f = chooseFiles(true, false);
				if (f != null) {
					try {
						settings.loadSettings(f[0]);
					} catch (Exception ex) {
						showErrors("Loading the settings failed:\n" + ex);
					}
				}
			}
		});
		addItem(file, "Save settings...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File[] f = chooseFiles(false, false);
				if (f != null) {
					try {
						settings.saveSettings(f[0]);
					} catch (Exception ex) {
						showErrors("Saving the settings failed:\n" + ex);
					}
				}
			}
		});
		addItem(file, "Save chart as SVG...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File[] f = chart == null ? null : chooseFiles(false, false);
				if (f != null) {
					try {
						saveChart(f[0]);
					} catch (Exception ex) {
						showErrors("Saving the chart failed:\n" + ex);
					}
				}
			}
		});
		addItem(file, "Exit", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
		JMenu view = new JMenu("Chart");
		addItem(view, "Draw chart", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				start(new TSCAction(lock) {
					public void doAction() {
						doDraw();
					}
				});
			}
		});
		addItem(view, "Zoom in", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scrollPane.zoomBy(1.25);
			}
		});
		addItem(view, "Zoom out", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scrollPane.zoomBy(0.8);
			}
		});
		addItem(view, "Zoom to fit", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scrollPane.zoomToFit();
			}
		});
		addItem(view, "Raw data of the selected column", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DataColumn col = settings.getSelectedColumn();
				if (col == null) {
					showErrors("Select a column in the tree first.");
				} else {
					new ColumnDataEditor(col).setVisible(true);
				}
			}
		});
		JMenu help = new JMenu("Help");
		addItem(help, "Datafile format", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new HTMLViewerDialog("Datafile format", "DatafileFormat.html", 700, 600).setVisible(true);
			}
		});
		bar.add(file);
		bar.add(view);
		bar.add(help);
		frame.setJMenuBar(bar);
		frame.setSize(1100, 750);
		frame.setVisible(true);
	}

	static void addItem(JMenu menu, String name, ActionListener l) {
		JMenuItem item = new JMenuItem(name);
		item.addActionListener(l);
		menu.add(item);
	}

	static void start(TSCAction action) {
		new WorkerThread(action).start();
	}

	/** Asks for files to open (several if multiple), or for one to save to; null when cancelled. **/
	File[] chooseFiles(boolean open, boolean multiple) {
		if (chooser == null) {
			chooser = new JFileChooser(new File("."));
		}
		chooser.setMultiSelectionEnabled(multiple);
		int answer = open ? chooser.showOpenDialog(frame) : chooser.showSaveDialog(frame);
		if (answer != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return multiple ? chooser.getSelectedFiles() : new File[] { chooser.getSelectedFile() };
	}

	void showErrors(final String errors) {
		if (errors != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(frame, errors, "TSCreator", JOptionPane.WARNING_MESSAGE);
				}
			});
		}
	}

	/** Draws the chart and shows it in the canvas. **/
	void doDraw() {
		try {
			final SVGOMDocument doc = (SVGOMDocument) drawChart();
			// the canvas resolves a link of the chart against the document's address
			doc.setParsedURL(new ParsedURL(new File("chart.svg").toURI().toString()));
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					canvas.setDocument(doc);
				}
			});
		} catch (RuntimeException e) {
			e.printStackTrace();
			showErrors("Drawing the chart failed:\n" + e);
		}
	}

	/** Asks for a datafile, where to write its protected copy and the password, and writes it. **/
	void protect() {
		File[] in = chooseFiles(true, false);
		File[] out = in == null ? null : chooseFiles(false, false);
		if (out == null) {
			return;
		}
		EncryptionOptions options = new EncryptionOptions();
		if (options.isOK()) {
			try {
				showErrors(protectDatafile(in[0], out[0], options.getPassword(), options.getHeaderInfo()));
			} catch (Exception e) {
				showErrors("Protecting the datafile failed:\n" + e);
			}
		}
	}

	public static void main(String[] args) {
		final TSCreator tsc = new TSCreator();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				tsc.createWindow();
				start(new TSCAction(tsc.lock) {
					public void doAction() {
						try {
							tsc.ds.load(START_DATAFILE, true);
						} catch (Exception e) {
							tsc.ds.error(START_DATAFILE + ": " + e.getMessage());
						}
						tsc.settings.setDatastore(tsc.ds);
						tsc.showErrors(tsc.ds.errors);
						tsc.doDraw();
					}
				});
			}
		});
	}
}
