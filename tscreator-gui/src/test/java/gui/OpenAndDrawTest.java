/*
 * Runs TSCreator.openDatafiles and drawChart as the window uses them, but with no window. A null
 * return means the open succeeded, and a string carries the errors. withPasswords subclasses
 * TSCreator so the password prompt replays fixed answers and then cancels. columns flattens the
 * column tree into a string so that two opened stores can be compared. The tests cover a plain
 * open and draw, a file with a bad value, a password-protected copy and a file with a byte order
 * mark.
 */
package gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import datastore.DatafileCrypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Enumeration;

import org.junit.Test;
import org.w3c.dom.Document;

/** The window's open-and-draw path, run without a window. **/
public class OpenAndDrawTest {
	static final File CHART = new File("src/test/resources/window/chart.txt");

	/** A TSCreator whose password dialog answers with the given passwords, then cancels. **/
	static TSCreator withPasswords(final String... passwords) {
		return new TSCreator() {
			int asked = 0;

			// firstTry must be true on the first call only. Once the answers run out, null stands
			// for the user cancelling.
			protected String askPassword(DatafileCrypto.HeaderInfo header, boolean firstTry) {
				assertEquals(asked == 0, firstTry);
				return asked < passwords.length ? passwords[asked++] : null;
			}
		};
	}

	static String columns(TSCreator tsc) {
		StringBuffer names = new StringBuffer();
		// Preorder visits each column before its sub-columns, so equal strings mean the same names
		// in the same tree order.
		for (Enumeration e = tsc.ds.rootColumn.preorderEnumeration(); e.hasMoreElements();) {
			names.append(e.nextElement()).append(';');
		}
		return names.toString();
	}

	@Test
	public void openingAndDrawingGivesAChartOfTheFilesColumns() {
		TSCreator tsc = new TSCreator();
		assertNull(tsc.openDatafiles(new File[] { CHART }));
		assertEquals(4.0, tsc.settings.topAge, 0);
		assertEquals(41.0, tsc.settings.baseAge, 0);
		// event columns start unticked in the tree; the user ticks them
		tsc.ds.getColumnByName("Fossils").setSelected(true);
		Document chart = tsc.drawChart();
		String text = chart.getDocumentElement().getTextContent();
		assertTrue(text, text.contains("Chart") && text.contains("Fossils") && text.contains("Rocks") && text.contains("Ash bed"));
	}

	@Test
	public void aMistakeInTheFileIsHandedBack() throws Exception {
		File bad = File.createTempFile("bad", ".txt");
		bad.deleteOnExit();
		Files.write(bad.toPath(), new String(Files.readAllBytes(CHART.toPath())).replace("\t30\t", "\tthirty\t").getBytes());
		TSCreator tsc = new TSCreator();
		String errors = tsc.openDatafiles(new File[] { bad });
		assertTrue(errors, errors != null && errors.contains("line 6"));
		assertEquals(2, tsc.ds.getColumnByName("Fossils").data.size());
		assertEquals(3, tsc.ds.getColumnByName("Rocks").data.size());
	}

	@Test
	public void aProtectedFileOpensOnlyWithTheRightPasswordAndAnIntactBody() throws Exception {
		File locked = File.createTempFile("locked", ".txt");
		locked.deleteOnExit();
		DatafileCrypto.HeaderInfo header = new DatafileCrypto.HeaderInfo();
		header.message = "ask the author";
		assertNull(TSCreator.protectDatafile(CHART, locked, "secret", header));
		// the header is read off the stream, which is left at the encrypted body
		try (InputStream in = new FileInputStream(locked)) {
			DatafileCrypto.HeaderInfo read = DatafileCrypto.readEncryptedHeader(in);
			assertEquals("ask the author", read.message);
			// The cipher is built from the password and the header read back. Decrypting the rest
			// of the stream must give the original file's bytes exactly.
			byte[] text = DatafileCrypto.getCipher("secret", read).doFinal(in.readAllBytes());
			assertArrayEquals(Files.readAllBytes(CHART.toPath()), text);
		}

		TSCreator plain = new TSCreator();
		plain.openDatafiles(new File[] { CHART });
		// The first answer is wrong, so the prompt is shown a second time. The right answer then
		// gives the same column tree as the unprotected file.
		TSCreator right = withPasswords("wrong", "secret");
		assertNull(right.openDatafiles(new File[] { locked }));
		assertEquals(columns(plain), columns(right));

		TSCreator wrong = withPasswords("wrong");
		// Cancelling after a wrong password is not an error: null comes back and no columns are
		// loaded.
		assertNull(wrong.openDatafiles(new File[] { locked }));
		assertNull(wrong.ds.getColumnByName("Fossils"));

		RandomAccessFile raf = new RandomAccessFile(locked, "rw");
		// Flipping the lowest bit of the last byte damages the encrypted body. The right password
		// must then be met with an error that mentions the hash.
		raf.seek(raf.length() - 1);
		int last = raf.read();
		raf.seek(raf.length() - 1);
		raf.write(last ^ 1);
		raf.close();
		String errors = withPasswords("secret").openDatafiles(new File[] { locked });
		assertTrue(errors, errors != null && errors.contains("hash"));

		// a content hash starting with a 00 byte is read back whole
		byte[] hash = new byte[32];
		// Only the second byte is set, so the array starts with a zero byte followed by a non-zero
		// one.
		hash[1] = 0x12;
		assertArrayEquals(hash, DatafileCrypto.hexStringToByte(DatafileCrypto.byteToHexString(hash)));
	}

	@Test
	public void aFileWithAByteOrderMarkOpensPlainAndProtected() throws Exception {
		File marked = File.createTempFile("marked", ".txt");
		File locked = File.createTempFile("locked", ".txt");
		marked.deleteOnExit();
		locked.deleteOnExit();
		// The text is written as UTF-16LE with a leading U+FEFF mark and then protected. Both
		// copies must open to the same tree as the original.
		Files.write(marked.toPath(), ("\ufeff" + new String(Files.readAllBytes(CHART.toPath()))).getBytes("UTF-16LE"));
		assertNull(TSCreator.protectDatafile(marked, locked, "secret", new DatafileCrypto.HeaderInfo()));

		TSCreator plain = new TSCreator();
		plain.openDatafiles(new File[] { CHART });
		for (File file : new File[] { marked, locked }) {
			TSCreator tsc = withPasswords("secret");
			assertNull(tsc.openDatafiles(new File[] { file }));
			assertEquals(columns(plain), columns(tsc));
		}
	}
}
