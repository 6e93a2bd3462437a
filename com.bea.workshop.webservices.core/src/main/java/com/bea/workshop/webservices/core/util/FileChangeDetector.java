package com.bea.workshop.webservices.core.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Each call replaces the stored CRCs, so the answer compares against the previous call only. On
 * the first call any non-empty collection reports a change. An empty one does not.
 */
public class FileChangeDetector {
	// maps file to CRC.
	private Map<File, Long> previousCRCs = new HashMap<File, Long>();

	/**
	 * Checks the given files to see if any of them have changed since the last
	 * run. It does this by computing and storing the CRC32 of the files. Also,
	 * if the there was an IO error, it returns true.
	 */
	public boolean anyFileHasChanged(Collection<File> files) {
		Map<File, Long> newCRCs = new HashMap<File, Long>();
		boolean changeFound = false;
		for (File file : files) {
			try {
				long newCRC = getCRC32ForFile(file).getValue();
				newCRCs.put(file, newCRC);
				Long oldCRC = previousCRCs.get(file);
				if ((oldCRC == null) || (newCRC != oldCRC)) {
					changeFound = true;
					// can't break out of this loop as we want to fill in the
					// newCRCs map.
				}
			} catch (IOException e) {
				// report that we should redeploy and regenerate.
				changeFound = true;
			}
		}

		// Detects files dropped since the last call. A file that failed to read is left out of
		// newCRCs, so it also counts as changed on the next call.
		if ((previousCRCs.size() != newCRCs.size())) {
			changeFound = true;
		}

		// update the data in the detector so it is ready for the next analysis.
		this.previousCRCs = newCRCs;
		return changeFound;
	}

	/**
	 * Compute the CRC (cyclic redundency code) on the file. This will ignore
	 * lines with the date on it since this is just a comment line.
	 */
	private static CRC32 getCRC32ForFile(File file) throws IOException {
		CRC32 existingCRC32 = new CRC32();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			String s;
			while ((s = in.readLine()) != null) {
				// ignore the generated date line
				if (!s.contains(" * Date: [")) {
					// Line terminators are dropped and getBytes uses the platform charset. Line
					// endings therefore never affect the CRC.
					byte bytes[] = s.getBytes();
					existingCRC32.update(bytes, 0, bytes.length);
				}
			}
		} finally {
			if (in != null)
				in.close();
		}
		return existingCRC32;
	}
}
