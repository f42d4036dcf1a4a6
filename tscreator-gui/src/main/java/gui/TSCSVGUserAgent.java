package gui;

import edu.stanford.ejalbert.BrowserLauncher;

import org.apache.batik.swing.svg.SVGUserAgentAdapter;

/**
 * The chart canvas's user agent: a link of the chart opens in the system browser, so the chart
 * stays in the canvas, and messages go to the program's log.
 */
public class TSCSVGUserAgent extends SVGUserAgentAdapter {

	public void openLink(String uri, boolean newc) {
		try {
			new BrowserLauncher().openURLinBrowser(uri);
		} catch (Exception e) {
			TSCreator.log("could not open link " + uri + ":\n" + e.toString());
		}
	}

	public void displayError(String message) {
		TSCreator.log(message);
	}

	public void displayError(Exception ex) {
		TSCreator.log(ex.toString());
	}

	public void displayMessage(String message) {
		TSCreator.log(message);
	}
}
