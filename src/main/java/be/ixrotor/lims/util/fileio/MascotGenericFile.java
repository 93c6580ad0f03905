/*
 * Parses the text of one MGF spectrum line by line. It switches into the ions block at BEGIN IONS
 * and out of it at END IONS. Inside the block, TITLE, PEPMASS and CHARGE fill fields and every
 * line without '=' becomes a peak. Lines outside the block and blank lines are skipped.
 */
package be.ixrotor.lims.util.fileio;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * This class parses one spectrum in Mascot generic format (MGF).
 *
 */
public class MascotGenericFile {
	private String iTitle = null;
	private double iPrecursorMZ = 0.0;
	private double iIntensity = 0.0;
	private int iCharge = 0;
	/**
	 * Double m/z to Double intensity.
	 */
	private HashMap iPeaks = new HashMap();

	/**
	 * Parses the lines between BEGIN IONS and END IONS: TITLE, PEPMASS, CHARGE and the peaks.
	 * Every other KEY=VALUE line is ignored.
	 *
	 * @param aFilename the name of the spectrum file
	 * @param aContents the MGF text of one spectrum
	 */
	public MascotGenericFile(String aFilename, String aContents) {
		String[] lines = aContents.split("\r?\n");
		boolean inIons = false;
		for (int i = 0; i < lines.length; i++) {
			// Lines are trimmed first, so indented keys and markers still match.
			String line = lines[i].trim();
			if (line.equals("BEGIN IONS")) {
				inIons = true;
			} else if (line.equals("END IONS")) {
				inIons = false;
			} else if (!inIons || line.equals("")) {
				continue;
			} else if (line.startsWith("TITLE=")) {
				iTitle = line.substring(6);
			} else if (line.startsWith("PEPMASS=")) {
				StringTokenizer st = new StringTokenizer(line.substring(8));
				iPrecursorMZ = Double.parseDouble(st.nextToken());
				// PEPMASS=500.0 1000.0 gives m/z 500.0 and intensity 1000.0, while PEPMASS=600.0
				// leaves the intensity at 0.
				if (st.hasMoreTokens()) iIntensity = Double.parseDouble(st.nextToken());
			} else if (line.startsWith("CHARGE=")) {
				// CHARGE=2+ becomes 2 once the plus sign is dropped.
				iCharge = Integer.parseInt(line.substring(7).replace("+", "").trim());
			} else if (line.indexOf("=") < 0) {
				StringTokenizer st = new StringTokenizer(line);
				// A peak line needs at least two whitespace-separated tokens, tabs included.
				// Further tokens are ignored, and a repeated m/z replaces the earlier intensity.
				iPeaks.put(new Double(st.nextToken()), new Double(st.nextToken()));
			}
		}
	}

	public HashMap getPeaks() {
		return iPeaks;
	}

	/**
	 * @return the precursor intensity of PEPMASS, 0 when absent
	 */
	public double getIntensity() {
		return iIntensity;
	}

	/**
	 * @return the precursor charge, 0 when absent
	 */
	public int getCharge() {
		return iCharge;
	}

	public double getPrecursorMZ() {
		return iPrecursorMZ;
	}

	public String getTitle() {
		return iTitle;
	}
}
