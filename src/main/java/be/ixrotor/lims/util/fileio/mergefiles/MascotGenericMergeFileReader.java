/*
 * Splits an MGF merge file into its spectra and parses each one with MascotGenericFile. For each
 * spectrum it keeps peak bounds that getCorrespondingSpectrumFilename compares against an
 * identified spectrum's query data. The constructor reads the whole file up front and fills
 * iSpectra and iBounds in step, so index i of one always belongs to index i of the other. The
 * title of a matched spectrum serves as its file name.
 */
package be.ixrotor.lims.util.fileio.mergefiles;

import be.ixrotor.lims.util.fileio.MascotGenericFile;
import be.ixrotor.lims.util.fileio.interfaces.MergeFileReader;
import be.ixrotor.lims.util.mascot.MascotIdentifiedSpectrum;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class reads an MGF merge file: a series of BEGIN IONS ... END IONS spectra, whose TITLE is
 * the spectrum's file name.
 */
public class MascotGenericMergeFileReader implements MergeFileReader {

    /**
     * Only the last path element, as File.getName returns it; it is also the name handed to every
     * MascotGenericFile.
     */
    private String iFilename = null;

    /**
     * the spectra (MascotGenericFile) in file order
     */
    private Vector iSpectra = new Vector();

    /**
     * for each spectrum, in the same order, a double[] of its lowest and highest peak m/z and its
     * least and most intense peak
     */
    private Vector iBounds = new Vector();

    public MascotGenericMergeFileReader(String aPath) throws IOException {
        iFilename = new File(aPath).getName();
        BufferedReader br = new BufferedReader(new FileReader(aPath));
        StringBuffer spectrum = new StringBuffer();
        String line = null;
        while ((line = br.readLine()) != null) {
            // Every line since the previous END IONS goes into one block, including lines before
            // BEGIN IONS, which MascotGenericFile skips; lines after the last END IONS never form
            // a spectrum.
            spectrum.append(line + "\n");
            if (line.trim().equals("END IONS")) {
                MascotGenericFile mgf = new MascotGenericFile(iFilename, spectrum.toString());
                iSpectra.add(mgf);
                iBounds.add(getBounds(mgf));
                spectrum = new StringBuffer();
            }
        }
        br.close();
    }

    /**
     * @return the lowest and highest peak m/z and the least and most intense peak of the spectrum
     */
    private static double[] getBounds(MascotGenericFile aMgf) {
        // Minima start at Double.MAX_VALUE and maxima at 0, so a spectrum without peaks yields
        // {MAX_VALUE, 0, MAX_VALUE, 0}.
        double lowest = Double.MAX_VALUE, highest = 0, leastIntense = Double.MAX_VALUE, mostIntense = 0;
        Iterator iter = aMgf.getPeaks().keySet().iterator();
        while (iter.hasNext()) {
            Double mz = (Double) iter.next();
            double intensity = ((Double) aMgf.getPeaks().get(mz)).doubleValue();
            lowest = Math.min(lowest, mz.doubleValue());
            highest = Math.max(highest, mz.doubleValue());
            leastIntense = Math.min(leastIntense, intensity);
            mostIntense = Math.max(mostIntense, intensity);
        }
        return new double[]{lowest, highest, leastIntense, mostIntense};
    }

    public String getFilename() {
        return iFilename;
    }

    /**
     * The first spectrum whose precursor m/z, charge, lowest and highest peak m/z (each within
     * 0.01) and least and most intense peak (each within 0.1 %) match the identified spectrum's.
     */
    public String getCorrespondingSpectrumFilename(MascotIdentifiedSpectrum aSpectrum) {
        for (int i = 0; i < iSpectra.size(); i++) {
            MascotGenericFile mgf = (MascotGenericFile) iSpectra.elementAt(i);
            double[] bounds = (double[]) iBounds.elementAt(i);
            // The first spectrum in file order that passes every test wins. Masses use an absolute
            // window of 0.01, and intensities one of 0.1 % of the identified value, so a least
            // intense value of 200 accepts 199.8 to 200.2.
            if (Math.abs(mgf.getPrecursorMZ() - aSpectrum.getPrecursorMZ()) <= 0.01
                    && mgf.getCharge() == aSpectrum.getChargeState()
                    && Math.abs(bounds[0] - aSpectrum.getLowestMass()) <= 0.01
                    && Math.abs(bounds[1] - aSpectrum.getHighestMass()) <= 0.01
                    && Math.abs(bounds[2] - aSpectrum.getLeastIntense()) <= 0.001 * aSpectrum.getLeastIntense()
                    && Math.abs(bounds[3] - aSpectrum.getMostIntense()) <= 0.001 * aSpectrum.getMostIntense()) {
                return mgf.getTitle();
            }
        }
        // Reached when no spectrum passes, and also for a merge file with no spectra.
        return null;
    }

    /**
     * @return the titles of all spectra, in file order
     */
    public String[] getAllSpectrumTitles() {
        String[] titles = new String[iSpectra.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((MascotGenericFile) iSpectra.elementAt(i)).getTitle();
        }
        return titles;
    }

    /**
     * In an MGF merge file the title is the spectrum's file name.
     */
    public String[] getAllSpectrumFilenames() {
        return getAllSpectrumTitles();
    }
}
