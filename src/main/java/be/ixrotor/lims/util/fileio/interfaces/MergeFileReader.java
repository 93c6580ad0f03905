package be.ixrotor.lims.util.fileio.interfaces;

import be.ixrotor.lims.util.mascot.MascotIdentifiedSpectrum;

/**
 * This interface describes a reader of a merge file: one file that holds many spectra.
 */
public interface MergeFileReader {

    /**
     * @return the name of the merge file, without its folder
     */
    String getFilename();

    /**
     * @param aSpectrum the identified spectrum to look up
     * @return the file name of the spectrum in the merge file that matches it, null when none does
     */
    String getCorrespondingSpectrumFilename(MascotIdentifiedSpectrum aSpectrum);

    /**
     * @return the file names of all spectra in the merge file, in file order
     */
    String[] getAllSpectrumFilenames();
}
