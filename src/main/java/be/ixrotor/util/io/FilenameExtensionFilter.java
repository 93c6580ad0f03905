/*
 * Accepts file names by a case-insensitive suffix test; the extension is lowercased once in the
 * constructor, so SCAN.CUC passes for .cuc, and the directory is ignored.
 */
package be.ixrotor.util.io;

import java.io.File;
import java.io.FilenameFilter;

/**
 * This FilenameFilter accepts the file names that end with an extension, case ignored.
 *
 */
public class FilenameExtensionFilter implements FilenameFilter {
	private String iExtension = null;

	/**
	 * @param aExtension the extension, e.g. ".cuc"
	 */
	public FilenameExtensionFilter(String aExtension) {
		iExtension = aExtension.toLowerCase();
	}

	public boolean accept(File aDir, String aName) {
		return aName.toLowerCase().endsWith(iExtension);
	}
}
