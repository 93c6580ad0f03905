/*
 * Reads a .cuc peak list into an m/z-sorted map and takes the scan ID from the file name.
 */
package be.ixrotor.lims.util.msscanner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * This class holds one centroided MS scan, read from a .cuc file: one peak a line, m/z and
 * intensity separated by whitespace.
 *
 */
public class MSScan {
	private String iScanID = null;
	/**
	 * Double m/z to Double intensity, sorted by m/z.
	 */
	private TreeMap iPeaks = new TreeMap();

	public MSScan(File aFile) throws IOException {
		// Only a trailing .cuc, in any case, is removed, so scan12.CUC becomes scan12.
		iScanID = aFile.getName().replaceFirst("(?i)\\.cuc$", "");
		BufferedReader br = new BufferedReader(new FileReader(aFile));
		String line = null;
		while ((line = br.readLine()) != null) {
			StringTokenizer st = new StringTokenizer(line);
			// Blank lines are skipped. Other lines need two tokens, and a repeated m/z keeps the
			// last intensity.
			if (st.hasMoreTokens()) {
				iPeaks.put(new Double(st.nextToken()), new Double(st.nextToken()));
			}
		}
		br.close();
	}

	/**
	 * @return the file's name without ".cuc"
	 */
	public String getScanID() {
		return iScanID;
	}

	/**
	 * @return the peaks, Double m/z to Double intensity, sorted by m/z
	 */
	public TreeMap getPeaks() {
		return iPeaks;
	}
}
