/*
 * Gathers the confident identifications of one parsed DAT-file. It builds a
 * MascotIdentifiedSpectrum for each query that has a rank-1 hit and keeps those whose rounded
 * score reaches the rounded identity threshold.
 */
package be.ixrotor.lims.util.mascot;

import java.util.HashMap;
import java.util.Vector;

/**
 * This class holds the results of one Mascot search.
 */
public class MascotID {

    /**
     * the identified spectra, in query order
     */
    private Vector iIdentifiedSpectra = new Vector();

    /**
     * Keeps each query whose rank-1 peptide hit scores at or above its identity threshold.
     *
     * @param aSections the parts of the DAT-file, each a HashMap of its KEY=VALUE lines
     */
    public MascotID(HashMap aSections) {
        HashMap summary = (HashMap) aSections.get("summary");
        HashMap peptides = (HashMap) aSections.get("peptides");
        // Queries are numbered from 1 and read while summary holds qmass for that number, so the
        // first gap ends the loop; a missing summary part yields no spectra.
        for (int query = 1; summary != null && summary.containsKey("qmass" + query); query++) {
            String hit = (String) peptides.get("q" + query + "_p1");
            // A missing or -1 hit marks a query without a peptide match, and it is skipped before
            // any parsing.
            if (hit == null || hit.equals("-1")) continue;
            MascotIdentifiedSpectrum mis = new MascotIdentifiedSpectrum(aSections, query);
            if (mis.getScore() >= mis.getIdentityTreshold()) {
                iIdentifiedSpectra.add(mis);
            }
        }
    }

    /**
     * @return a Vector of MascotIdentifiedSpectrum, in query order
     */
    public Vector getAllIdentifiedSpectra() {
        return iIdentifiedSpectra;
    }
}
