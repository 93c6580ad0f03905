/*
 * Holds one isotope envelope, with no setters; PeptideFinder fills it and toString prints it as
 * one tab-separated line.
 */
package be.ixrotor.lims.util.msscanner;

/**
 * This class holds one isotope envelope of an MS scan: a potential peptide.
 *
 */
public class PotentialPeptide {
	private String iScanID = null;
	private double iMZ = 0.0;
	private int iCharge = 0;
	private double iMass = 0.0;
	private double iIntensity = 0.0;

	/**
	 * @param aScanID    the ID of the scan that holds the envelope
	 * @param aMZ        the monoisotopic m/z
	 * @param aCharge    the charge
	 * @param aMass      the mass
	 * @param aIntensity the summed intensity of the envelope's peaks
	 */
	public PotentialPeptide(String aScanID, double aMZ, int aCharge, double aMass, double aIntensity) {
		iScanID = aScanID;
		iMZ = aMZ;
		iCharge = aCharge;
		iMass = aMass;
		iIntensity = aIntensity;
	}

	public double getMass() {
		return iMass;
	}

	/**
	 * @return scan ID, m/z, charge, mass and intensity, tab-separated
	 */
	public String toString() {
		// The field order matches the constructor's parameters; doubles print through
		// Double.toString, so very large or very small values appear in E notation.
		return iScanID + "\t" + iMZ + "\t" + iCharge + "\t" + iMass + "\t" + iIntensity;
	}
}
