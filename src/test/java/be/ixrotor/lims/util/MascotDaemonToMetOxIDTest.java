/*
 * Exercises MascotDaemonToMetOxID against its database. Before each test the metoxid, datfile and
 * pklfiles tables are emptied and two spectrum files are seeded. Each test then loads the F001.dat
 * search result with merge.mgf in one of four ways: from a local path, from a list file, from a
 * Mascot result URL, or from the tasks of a task database. It then compares the rows stored. Pages
 * are fetched from a local HttpServer on port 8000, which answers every request with F001.dat.
 */
package be.ixrotor.lims.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MascotDaemonToMetOxIDTest {

    /**
     * These are absolute paths under test-classes, relative to the working directory, so the
     * stored datfile name equals this exact string.
     */
    private String datFile = resource("F001.dat");
    private String mergeFile = resource("merge.mgf");
    private MascotDaemonToMetOxID mdmo = new MascotDaemonToMetOxID();
    private Connection conn;

    static String resource(String aName) {
        return new File("test-classes", aName).getAbsolutePath();
    }

    @Before
    public void seed() throws Exception {
        // The connection comes from the class's own getConnection, so the checks read the database
        // that the tested code writes to; close() releases it after each test.
        conn = new MascotDaemonToMetOxID().getConnection();
        Statement st = conn.createStatement();
        st.executeUpdate("delete from metoxid");
        st.executeUpdate("delete from datfile");
        st.executeUpdate("delete from pklfiles");
        // The identified counts are seeded as 0 and 1. After one load the assertions expect 1 and
        // 2, so each stored identification raises its file's count by one.
        st.executeUpdate("insert into pklfiles (filename, identified) values ('spec 1.mgf', 0), ('spec2.mgf', 1)");
    }

    @After
    public void close() throws Exception {
        conn.close();
    }

    /**
     * @return the rows of one datfile, ordered by filename: filename, accession, enzymatic, description, isoforms and more
     */
    private String metoxidRows(String aDatfile) throws Exception {
        // There are twenty columns, which matches the loop bound of 20 in the reader below.
        PreparedStatement ps = conn.prepareStatement("select filename, accession, enzymatic, description, isoforms, start, end, score, identitythreshold, "
                + "modified_sequence, cal_mass, exp_mass, precursor, charge, valid, server, db, title, db_filename, mascot_version from metoxid where datfile = ? order by filename");
        ps.setString(1, aDatfile);
        ResultSet rs = ps.executeQuery();
        String rows = "";
        while (rs.next()) {
            // Columns are joined with | and each row ends with a newline; a SQL NULL shows up as
            // the text null through string concatenation.
            for (int i = 1; i <= 20; i++) rows += rs.getString(i) + (i < 20 ? "|" : "\n");
        }
        return rows;
    }

    private String identifiedCounts() throws Exception {
        ResultSet rs = conn.createStatement().executeQuery("select filename, identified from pklfiles order by filename");
        String counts = "";
        while (rs.next()) counts += rs.getString(1) + "=" + rs.getLong(2) + ";";
        return counts;
    }

    @Test
    public void storesTheIdentificationsOfALocalDatFile() throws Exception {
        // an accession already in metoxid is preferred over the first one that the hit lists
        conn.createStatement().executeUpdate("insert into metoxid (accession) values ('P22222')");
        mdmo.startClassOnline(new String[]{datFile, mergeFile});

        // The precursor is (measured mass + charge*1.007276)/charge: (1000.5+2.014552)/2 =
        // 501.257276 and (1076.55+2.014552)/2 = 539.282276. The server column holds the localhost
        // address even though the dat file was read locally.
        assertEquals("spec 1.mgf|P12345|FE| Protein one|P99999 Isoform one|10|17|46|40|PEPTIDEK|1000.49|1000.5|501.257276|2|1"
                + "|http://localhost:8000/mascot/cgi/|SwissProt|Cofradic test search|SwissProt_51.fasta|2.1.0\n"
                + "spec2.mgf|P22222|FE|Protein three|Q11111|20|28|40|40|LVNM<Oxidation (M)>ELTEK|1076.54|1076.55|539.282276|2|1"
                + "|http://localhost:8000/mascot/cgi/|SwissProt|Cofradic test search|SwissProt_51.fasta|2.1.0\n", metoxidRows(datFile));
        assertEquals("spec 1.mgf=1;spec2.mgf=2;", identifiedCounts());

        ResultSet rs = conn.createStatement().executeQuery("select filename, file from datfile");
        rs.next();
        assertEquals(datFile, rs.getString(1));
        // The file column is gzip-compressed and holds the dat text from its first MIME up to, but
        // not including, </pre>.
        String stored = new String(new GZIPInputStream(rs.getBinaryStream(2)).readAllBytes());
        String dat = new String(Files.readAllBytes(new File(datFile).toPath()));
        assertEquals(dat.substring(dat.indexOf("MIME"), dat.indexOf("</pre>")), stored);
    }

    @Test
    public void readsTheDatfileMergefilePairsOfAListFile() throws Exception {
        File list = new File("list.txt");
        FileWriter fw = new FileWriter(list);
        // The same pair is written twice, once quoted with spaces around = and once bare, with a
        // blank line between them. The two-row and count assertions below show that the repeat
        // stores nothing more.
        fw.write("\"" + datFile + "\" = \"" + mergeFile + "\"\n\n" + datFile + "=" + mergeFile + "\n");
        fw.close();
        mdmo.startClassOffline(list.getPath());

        // without a preference the first accession listed is taken, and (;NE;) is read as (*NE*)
        String rows = metoxidRows(datFile);
        assertEquals(2, rows.split("\n").length);
        assertTrue(rows.split("\n")[1].startsWith("spec2.mgf|Q11111|NE| Protein two|P22222|5|13|"));
        assertEquals("spec 1.mgf=1;spec2.mgf=2;", identifiedCounts());
    }

    @Test
    public void readsTheResultPageFromTheMascotServer() throws Exception {
        HttpServer server = startMascotServer();
        try {
            // The host in this URL is not the local server, yet the load succeeds against it, so
            // the page is fetched from the configured server address. The datfile is stored under
            // the file= parameter.
            mdmo.startClassOnline(new String[]{"http://mascot.example/mascot/cgi/master_results.pl?file=../data/20261215/F001.dat", mergeFile});
        } finally {
            server.stop(0);
        }
        assertEquals(2, metoxidRows("../data/20261215/F001.dat").split("\n").length);
    }

    @Test
    public void processesTheUniqueResultsOfTheMatchingTasksInTheTaskDB() throws Exception {
        // The JdbcOdbcDriver stub routes jdbc:odbc:TaskDB to this URL, so this setup and the
        // tested code reach the same task database.
        System.setProperty("odbc.TaskDB", "jdbc:mysql://db.example/taskdb?user=lims_user&password=<password>");
        Connection taskdb = java.sql.DriverManager.getConnection(System.getProperty("odbc.TaskDB"));
        Statement st = taskdb.createStatement();
        st.executeUpdate("delete from mascot_daemon_tasks");
        st.executeUpdate("delete from mascot_daemon_results");
        st.executeUpdate("insert into mascot_daemon_tasks values (1, 'Cofradic A', 'params1'), (2, 'Cofradic B', 'params2'), (3, 'Other', 'params1')");
        // The columns are task id, merge file, DAT URL, database, accession, and a last value that
        // rises with each row, so later results count as newer.
        PreparedStatement ps = taskdb.prepareStatement("insert into mascot_daemon_results values (?, ?, ?, 'SwissProt', ?, ?)");
        String url = "http://mascot.example/mascot/cgi/master_results.pl?file=../data/20261215/";
        // task 1 has a result without a DAT URL; task 2 searched the same file twice; task 3 doesn't match
        String[][] results = {{"1", url + "F001.dat", "P12345"}, {"1", null, null}, {"2", url + "F002.dat", "P12345"}, {"2", url + "F003.dat", "P12345"}, {"3", url + "F004.dat", "P12345"}};
        for (int i = 0; i < results.length; i++) {
            ps.setInt(1, Integer.parseInt(results[i][0]));
            ps.setString(2, mergeFile);
            ps.setString(3, results[i][1]);
            ps.setString(4, results[i][2]);
            ps.setString(5, "2026-12-0" + (i + 1));
            ps.executeUpdate();
        }
        taskdb.close();

        HttpServer server = startMascotServer();
        try {
            // Cofradic% is a LIKE pattern, so only tasks 1 and 2 match.
            mdmo.startClassFromTaskDB("TaskDB", "Cofradic%");
        } finally {
            server.stop(0);
        }
        // Every DAT URL is served the content of F001.dat, so each loaded result gives two rows.
        // The null URL and task 3's F004 store nothing.
        ResultSet rs = conn.createStatement().executeQuery("select datfile, count(*) from metoxid group by datfile order by datfile");
        String stored = "";
        while (rs.next()) stored += rs.getString(1) + "=" + rs.getInt(2) + ";";
        // F002 is the older search of the same mergefile, database and parameters
        assertEquals("../data/20261215/F001.dat=2;../data/20261215/F003.dat=2;", stored);
    }

    /**
     * Serves F001.dat for every page, at the address of MDMetOx.properties.
     */
    private HttpServer startMascotServer() throws Exception {
        final byte[] page = Files.readAllBytes(new File(datFile).toPath());
        // localhost:8000 is the server address the tested class uses, as the server column of the
        // stored rows shows.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8000), 0);
        server.createContext("/mascot/", exchange -> {
            // The length is given up front, so the body goes out with a fixed Content-Length, and
            // closing the exchange ends the response.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        return server;
    }
}
