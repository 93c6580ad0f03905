/*
 * Builds one datfile row in memory and inserts it. The constructor takes the file name from a
 * column map, setUnzippedFile gzip-compresses the DAT text into the file column, and persist
 * writes both in one insert. setUnzippedFile must run before persist, since persist binds whatever
 * iFile holds at that moment.
 */
package be.ixrotor.lims.db.accessors;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

/**
 * This class holds one row of the datfile table: a DAT-file, stored gzip-compressed.
 */
public class Datfile {

    private String iFilename = null;

    private byte[] iFile = null;

    /**
     * @param aParams the values of the new row, keyed by column name (FILENAME)
     */
    public Datfile(HashMap aParams) {
        iFilename = (String) aParams.get("FILENAME");
    }

    /**
     * Keeps the bytes gzip-compressed for the file column.
     *
     * @param aBytes the uncompressed DAT-file
     */
    public void setUnzippedFile(byte[] aBytes) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(baos);
        out.write(aBytes);
        // Closing before toByteArray is needed: close finishes the deflater and writes the gzip
        // trailer, and without it the stored bytes would not form a complete gzip stream.
        out.close();
        iFile = baos.toByteArray();
    }

    /**
     * Inserts this row.
     *
     * @param aConn the connection to the LIMS database
     */
    public void persist(Connection aConn) throws SQLException {
        PreparedStatement ps = aConn.prepareStatement("insert into datfile (filename, file) values (?, ?)");
        ps.setString(1, iFilename);
        ps.setBytes(2, iFile);
        ps.executeUpdate();
        ps.close();
    }
}
