/*
 * Inserts one metoxid row whose columns are exactly the keys of the map handed to the constructor,
 * binding each value through setObject so the driver picks its SQL type.
 */
package be.ixrotor.lims.db.accessors;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class holds one row of the metoxid table.
 */
public class Metoxid {

    /**
     * the values of the row, keyed by column name
     */
    private HashMap iParams = null;

    /**
     * @param aParams the values of the new row, keyed by column name
     */
    public Metoxid(HashMap aParams) {
        iParams = aParams;
    }

    /**
     * Inserts this row, with a column for each key.
     *
     * @param aConn the connection to the LIMS database
     */
    public void persist(Connection aConn) throws SQLException {
        String columns = "";
        String values = "";
        // One key array feeds both loops, so column i and placeholder i + 1 stay paired in
        // whatever order the HashMap yields them; keys A and B give insert into metoxid (A, B)
        // values (?, ?).
        Object[] keys = iParams.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            columns += (i > 0 ? ", " : "") + keys[i];
            values += (i > 0 ? ", " : "") + "?";
        }
        PreparedStatement ps = aConn.prepareStatement("insert into metoxid (" + columns + ") values (" + values + ")");
        for (int i = 0; i < keys.length; i++) {
            ps.setObject(i + 1, iParams.get(keys[i]));
        }
        ps.executeUpdate();
        ps.close();
    }
}
