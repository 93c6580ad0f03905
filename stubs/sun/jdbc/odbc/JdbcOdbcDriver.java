/*
 * Unlike the real bridge, which logs on to the named ODBC data source with the user and password
 * in info, this stub ignores info.
 */
package sun.jdbc.odbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the JDBC-ODBC bridge, which current JDKs no longer hold. It accepts
 * jdbc:odbc:&lt;name&gt; and hands the connection on to the JDBC URL in the system property
 * odbc.&lt;name&gt; (user and password in that URL); it answers null to other URLs.
 */
public class JdbcOdbcDriver implements java.sql.Driver {

    private static final String PREFIX = "jdbc:odbc:";

    public Connection connect(String url, Properties info) throws SQLException {
        String target = acceptsURL(url) ? System.getProperty("odbc." + url.substring(PREFIX.length())) : null;
        return (target == null) ? null : DriverManager.getConnection(target);
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
