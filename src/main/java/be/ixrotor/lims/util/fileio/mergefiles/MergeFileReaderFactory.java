/*
 * Picks a merge file reader from the file name alone, and opens the file only once a reader is
 * chosen.
 */
package be.ixrotor.lims.util.fileio.mergefiles;

import be.ixrotor.lims.util.fileio.interfaces.MergeFileReader;

import java.io.IOException;

/**
 * This class hands out the MergeFileReader that fits a merge file.
 */
public class MergeFileReaderFactory {

    /**
     * @param aPath the path of the merge file
     * @return the reader for it
     * @throws IOException when the file can't be read, or no reader fits its format
     */
    public static MergeFileReader getReaderForMergeFile(String aPath) throws IOException {
        // The extension test ignores case, so Run1.MGF is accepted; a null path or any other
        // extension ends in the IOException below.
        if (aPath != null && aPath.toLowerCase().endsWith(".mgf")) {
            return new MascotGenericMergeFileReader(aPath);
        }
        throw new IOException("No merge file reader for file '" + aPath + "'!");
    }
}
