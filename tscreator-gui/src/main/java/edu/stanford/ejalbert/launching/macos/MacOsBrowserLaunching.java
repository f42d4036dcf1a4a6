/*
 * Declares what a macOS browser launcher must supply: setup through initialize, opening a URL
 * either in a named browser or without naming one, and a list of browsers. Both open methods
 * declare the same three failures, including one from initialization, and subclasses share the
 * creator-code constant.
 */
package edu.stanford.ejalbert.launching.macos;

import edu.stanford.ejalbert.exception.BrowserLaunchingExecutionException;
import edu.stanford.ejalbert.exception.BrowserLaunchingInitializingException;
import edu.stanford.ejalbert.exception.UnsupportedOperatingSystemException;
import edu.stanford.ejalbert.launching.IBrowserLaunching;

import java.util.List;

public abstract class MacOsBrowserLaunching implements IBrowserLaunching {
	
	/** 
	 * Finder application creator code in the MacOS: "MACS"
	 * */
	protected static final String FINDER_CREATOR = "MACS";

	public abstract void openUrl(String browser, String url)
			throws UnsupportedOperatingSystemException,
			BrowserLaunchingExecutionException,
			BrowserLaunchingInitializingException;

	public abstract void openUrl(String url)
			throws UnsupportedOperatingSystemException,
			BrowserLaunchingExecutionException,
			BrowserLaunchingInitializingException;

	public abstract void initialize()
			throws BrowserLaunchingInitializingException;

	/**
	 * Returns a raw List, so callers cast its elements themselves.
	 */
	public abstract List getBrowserList();
}
