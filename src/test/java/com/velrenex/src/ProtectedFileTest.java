/*
 * Round-trips text through ProtectedFile's save and open in a temporary file with the password
 * "pw". It also checks that another version number or a wrong password does not give the text
 * back.
 */
package com.velrenex.src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProtectedFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String write(String data, int version) throws Exception {
		String path = tmp.newFile().getPath();
		ProtectedFile pF = new ProtectedFile();
		pF.setVersion(version);
		pF.setData(data);
		pF.setPhrase("pw".getBytes("US-ASCII"));
		assertTrue(pF.save(path));
		return path;
	}

	String readBack(String data) throws Exception {
		// Uses VERSION_AES, which open accepts, unlike the version 1 written in
		// otherVersionIsRefused.
		String path = write(data, ProtectedFile.VERSION_AES);
		ProtectedFile pF = new ProtectedFile();
		assertTrue(pF.open(path, "pw".getBytes("US-ASCII")));
		return pF.getData();
	}

	@Test
	public void textOfWholeBlocksReadsBackWhole() throws Exception {
		// Sixteen ASCII characters make an exact multiple of sixteen bytes; this checks that
		// nothing is added or cut at that length.
		assertEquals("0123456789abcdef", readBack("0123456789abcdef"));
	}

	@Test
	public void otherVersionIsRefused() throws Exception {
		String path = write("text", 1);
		assertFalse(new ProtectedFile().open(path, "pw".getBytes("US-ASCII")));
	}

	@Test
	public void wrongPasswordDoesNotGiveTheText() throws Exception {
		String path = write("my secret", ProtectedFile.VERSION_AES);
		ProtectedFile pF = new ProtectedFile();
		// The result of open is not asserted; the test checks only that the data differs from what
		// was saved.
		pF.open(path, "other".getBytes("US-ASCII"));
		assertNotEquals("my secret", pF.getData());
	}

	@Test
	public void accentedTextReadsBack() throws Exception {
		// Non-ASCII characters must survive the round trip unchanged.
		assertEquals("caf\u00e9 \u00fcber", readBack("caf\u00e9 \u00fcber"));
	}
}
