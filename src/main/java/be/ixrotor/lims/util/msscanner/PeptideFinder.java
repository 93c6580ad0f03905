/*
 * Groups the peaks of one MSScan into isotope envelopes and records each one as a PotentialPeptide
 * keyed by its mass, relying on the scan's ascending m/z order to search only forward.
 */
package be.ixrotor.lims.util.msscanner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * This class finds the isotope envelopes of an MS scan. Walking the peaks by rising m/z, a peak
 * not yet taken starts an envelope for the highest charge (4 down to 1) at which an isotope peak
 * follows it; the envelope takes that first isotope peak, then each next one as long as it is less
 * intense than the peak before it.
 *
 */
public class PeptideFinder {
	private static final double ISOTOPE_SPACING = 1.00335;
	private static final double PROTON_MASS = 1.00728;
	private static final double TOLERANCE = 0.02;

	/**
	 * Double mass to PotentialPeptide.
	 */
	private HashMap iPotentialPeptides = new HashMap();

	public PeptideFinder(MSScan aScan) {
		TreeMap peaks = aScan.getPeaks();
		double[] mz = new double[peaks.size()];
		double[] intensity = new double[peaks.size()];
		boolean[] taken = new boolean[peaks.size()];
		Iterator iter = peaks.keySet().iterator();
		for (int i = 0; iter.hasNext(); i++) {
			Double key = (Double)iter.next();
			mz[i] = key.doubleValue();
			intensity[i] = ((Double)peaks.get(key)).doubleValue();
		}
		// Peaks are claimed only by earlier peaks, so a peak with no isotope partner at any charge
		// stays untaken and yields no envelope.
		for (int i = 0; i < mz.length; i++) {
			if (taken[i]) continue;
			for (int z = 4; z >= 1; z--) {
				// Take peaks 500.00 (100), 500.50 (80), 501.00 (50) and 501.51 (60). Charges 4 and
				// 3 find nothing, and charge 2 finds 500.50 and then 501.00. 501.51 stops the
				// envelope because 60 is not below 50, so it stays free, and the sum is 230.
				int next = findPeak(mz, taken, i, ISOTOPE_SPACING / z);
				if (next < 0) continue;
				taken[i] = true;
				double sum = intensity[i];
				int last = i;
				// the first isotope peak always belongs to the envelope, the later ones while
				// they are less intense than the peak before them
				do {
					taken[next] = true;
					sum += intensity[next];
					last = next;
					next = findPeak(mz, taken, last, ISOTOPE_SPACING / z);
				} while (next >= 0 && intensity[next] < intensity[last]);
				// In that example the mass is (500.00 − 1.00728) × 2 = 997.98544; an envelope of
				// equal mass replaces an earlier one in the map.
				double mass = (mz[i] - PROTON_MASS) * z;
				iPotentialPeptides.put(new Double(mass), new PotentialPeptide(aScan.getScanID(), mz[i], z, mass, sum));
				break;
			}
		}
	}

	/**
	 * @return the index of the first peak not yet taken that lies aSpacing (within the tolerance)
	 *         above the peak at aFrom, -1 when there is none
	 */
	private static int findPeak(double[] aMZ, boolean[] aTaken, int aFrom, double aSpacing) {
		double target = aMZ[aFrom] + aSpacing;
		// The loop stops once m/z passes the target plus the tolerance, which the ascending order
		// allows.
		for (int j = aFrom + 1; j < aMZ.length && aMZ[j] <= target + TOLERANCE; j++) {
			if (!aTaken[j] && Math.abs(aMZ[j] - target) <= TOLERANCE) return j;
		}
		return -1;
	}

	/**
	 * @return the potential peptides, Double mass to PotentialPeptide
	 */
	public HashMap getPotentialPeptides() {
		return iPotentialPeptides;
	}

	public int size() {
		return iPotentialPeptides.size();
	}
}
