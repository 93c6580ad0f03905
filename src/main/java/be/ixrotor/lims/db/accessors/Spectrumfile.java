/*
 * Copies one spectrumfile row out of a ResultSet into fields, and decompresses the gzip-compressed
 * peak list on demand.
 */
package be.ixrotor.lims.db.accessors;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.zip.GZIPInputStream;

/**
 * This class holds one row of the spectrumfile table.
 *
 */
public class Spectrumfile {
	private long iSpectrumfileid;
	private String iFilename;
	private long iSearched;
	private long iIdentified;
	private long iL_projectid;
	private Timestamp iCreationdate;
	private byte[] iFile;
	private long iL_lcrunid;
	private long iL_instrumentid;

	/**
	 * Reads the current row of the ResultSet, by column name.
	 *
	 * @param aRS the ResultSet, positioned on a spectrumfile row
	 */
	public Spectrumfile(ResultSet aRS) throws SQLException {
		// Reads the row the cursor is on without moving it, so the caller must call next() first
		// and keeps ownership of the ResultSet; a column label the result lacks makes the getter
		// throw SQLException.
		iSpectrumfileid = aRS.getLong("spectrumfileid");
		iFilename = aRS.getString("filename");
		iSearched = aRS.getLong("searched");
		iIdentified = aRS.getLong("identified");
		iL_projectid = aRS.getLong("l_projectid");
		iCreationdate = aRS.getTimestamp("creationdate");
		// The file bytes stay compressed here; getUnzippedFile inflates them on every call instead
		// of caching the result.
		iFile = aRS.getBytes("file");
		iL_lcrunid = aRS.getLong("l_lcrunid");
		iL_instrumentid = aRS.getLong("l_instrumentid");
	}

	public String getFilename() {
		return iFilename;
	}

	public long getIdentified() {
		return iIdentified;
	}

	/**
	 * The file column holds the gzip-compressed peak list.
	 *
	 * @return the uncompressed bytes of the peak list
	 */
	public byte[] getUnzippedFile() throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(iFile));
		// readAllBytes reads to the end of the gzip stream, so the whole peak list is held in
		// memory at once.
		byte[] result = in.readAllBytes();
		in.close();
		return result;
	}
}
