/*
 * Loads known light/heavy couples from a CSV once. For each candidate pair it reports whether a
 * couple matches and remembers which couples were ever matched, so getNotvalidatedCount gives
 * those still missing after all validate calls.
 */
package be.ixrotor.lims.util.msscanner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Vector;

/**
 * This class checks heavy/light couples against a CSV of known couples, one a line: the first
 * four characters of a scan ID, the light mass and the heavy mass.
 *
 */
public class Validator {
	private static final double TOLERANCE = 0.1;

	/**
	 * the known couples, each a String[] of scan prefix, light mass and heavy mass
	 */
	private Vector iCouples = new Vector();
	/**
	 * the indices of the couples that were found
	 */
	private HashSet iFound = new HashSet();

	public Validator(String aCsvFile) throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(aCsvFile));
		String line = null;
		while ((line = br.readLine()) != null) {
			// Each line splits on every comma, and only its first three fields are read.
			if (!line.trim().equals("")) iCouples.add(line.split(","));
		}
		br.close();
	}

	/**
	 * @return true when a known couple has this scan prefix and both masses within 0.1 Da; that
	 *         couple is then marked found
	 */
	public boolean validate(String aScanPrefix, PotentialPeptide aLight, PotentialPeptide aHeavy) {
		for (int i = 0; i < iCouples.size(); i++) {
			String[] couple = (String[])iCouples.elementAt(i);
			// The first matching couple in file order wins. Its masses are parsed anew on each
			// call and compared within 0.1, inclusive.
			if (couple[0].trim().equals(aScanPrefix)
					&& Math.abs(Double.parseDouble(couple[1]) - aLight.getMass()) <= TOLERANCE
					&& Math.abs(Double.parseDouble(couple[2]) - aHeavy.getMass()) <= TOLERANCE) {
				iFound.add(new Integer(i));
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the number of known couples that were never found
	 */
	public int getNotvalidatedCount() {
		// Indices sit in a set, so a couple found twice counts once: of 10 couples, with one found
		// twice and another once, 8 remain.
		return iCouples.size() - iFound.size();
	}
}
