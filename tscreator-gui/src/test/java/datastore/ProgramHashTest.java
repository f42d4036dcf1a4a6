/*
 * Recomputes the program hash: SHA-256 over each resource in DatafileCrypto.hashFiles in list
 * order, then over their joined names as UTF-8, and compares it with getProgramHash.
 */
package datastore;

import static org.junit.Assert.assertArrayEquals;

import gui.TSCreator;

import java.security.MessageDigest;

import org.junit.Test;

public class ProgramHashTest {

	@Test
	public void theProgramHashCoversEveryClassFileAndTheirNames() throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		String names = "";
		for (String file : DatafileCrypto.hashFiles) {
			md.update(TSCreator.getInputStream(file).readAllBytes());
			names += file;
		}
		assertArrayEquals(md.digest(names.getBytes("UTF8")), new DatafileCrypto().getProgramHash());
	}
}
