/*
 * Loads a pklfiles row by file name, lets the caller change its identified count, and writes that
 * count back by the row's key. retrieve must come before update, because update targets the
 * pklfileid that retrieve stored, and that field stays 0 otherwise.
 */
package be.ixrotor.lims.db.accessors;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * This class reads and updates one row of the pklfiles table.
 */
public class PklfilesTableAccessor {

    /**
     * Primary key of the row read by retrieve; update's where clause uses it rather than the file
     * name.
     */
    private long iPklfileid = 0;

    private long iIdentified = 0;

    /**
     * Reads the pklfiles row whose filename is the FILENAME value.
     *
     * @param aConn the connection to the LIMS database
     * @param aKeys holds FILENAME
     * @throws SQLException when there is no such row
     */
    public void retrieve(Connection aConn, HashMap aKeys) throws SQLException {
        PreparedStatement ps = aConn.prepareStatement("select pklfileid, identified from pklfiles where filename = ?");
        ps.setString(1, (String) aKeys.get("FILENAME"));
        ResultSet rs = ps.executeQuery();
        // Only the first matching row is read, so when several rows share the file name the later
        // ones are never updated.
        if (!rs.next()) {
            throw new SQLException("No pklfiles row for filename '" + aKeys.get("FILENAME") + "'!");
        }
        iPklfileid = rs.getLong(1);
        iIdentified = rs.getLong(2);
        rs.close();
        ps.close();
    }

    public long getIdentified() {
        return iIdentified;
    }

    public void setIdentified(long aIdentified) {
        iIdentified = aIdentified;
    }

    /**
     * Writes identified back to the row that was retrieved.
     *
     * @param aConn the connection to the LIMS database
     */
    public void update(Connection aConn) throws SQLException {
        PreparedStatement ps = aConn.prepareStatement("update pklfiles set identified = ? where pklfileid = ?");
        ps.setLong(1, iIdentified);
        ps.setLong(2, iPklfileid);
        ps.executeUpdate();
        ps.close();
    }
}
