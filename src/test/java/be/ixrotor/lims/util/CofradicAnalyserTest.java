/*
 * Seeds spectrumfile and identification through the connection from MascotDaemonToMetOxID, empties
 * the output folder, runs CofradicAnalyser.main and compares the eight CSV files with fixed text.
 * Only project 80 appears in the expected files, so the project 81 spectrum must not show up.
 */
package be.ixrotor.lims.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class CofradicAnalyserTest {

    /**
     * Wraps the peak list in BEGIN IONS, a TITLE equal to the file name, and END IONS, gzips it,
     * and binds filename, identified, project and file to the four placeholders.
     */
    private static void addSpectrum(PreparedStatement ps, String aFilename, int aIdentified, int aProject, String aPeaklist) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(baos);
        out.write(("BEGIN IONS\nTITLE=" + aFilename + "\n" + aPeaklist + "END IONS\n").getBytes());
        out.close();
        ps.setString(1, aFilename);
        ps.setInt(2, aIdentified);
        ps.setInt(3, aProject);
        ps.setBytes(4, baos.toByteArray());
        ps.executeUpdate();
    }

    private static String read(String aFilename) throws Exception {
        return new String(Files.readAllBytes(new File("h:/temp/output", aFilename).toPath()));
    }

    @Test
    public void writesTheEightCsvFilesOfProject80() throws Exception {
        Connection conn = new MascotDaemonToMetOxID().getConnection();
        Statement st = conn.createStatement();
        st.executeUpdate("delete from spectrumfile");
        st.executeUpdate("delete from identification");
        st.executeUpdate("insert into identification (filename, score) values ('caplc1.1.mgf', 30), ('caplc1.1.mgf', 55), ('caplc2.1.mgf', 42)");
        PreparedStatement ps = conn.prepareStatement("insert into spectrumfile (filename, searched, identified, l_projectid, creationdate, file, l_lcrunid, l_instrumentid) values (?, 1, ?, ?, now(), ?, 1, 1)");
        addSpectrum(ps, "caplc1.1.mgf", 1, 80, "PEPMASS=500.0 1000.0\nCHARGE=2+\n100.0 10.0\n200.0 20.0\n");
        addSpectrum(ps, "caplc1.2.mgf", 0, 80, "PEPMASS=600.0\nCHARGE=3+\n150.0 5.0\n");
        // This peak line is tab-separated and the spectrum has no CHARGE, so the expected files
        // show TIC 100.0 and charge 0 for CapLC 2.
        addSpectrum(ps, "caplc2.1.mgf", 2, 80, "PEPMASS=700.0 50.0\n300.0\t100.0\n");
        addSpectrum(ps, "caplc3.1.mgf", 1, 81, "PEPMASS=800.0 70.0\nCHARGE=2+\n300.0 100.0\n");
        conn.close();
        new File("h:/temp/output").mkdirs();
        // Deleting old files stops a CSV from an earlier run from satisfying the reads, and mkdirs
        // first ensures listFiles gets a directory.
        for (File old : new File("h:/temp/output").listFiles()) old.delete();

        CofradicAnalyser.main(new String[0]);

        // Rows are CapLC numbers taken from the file names and columns are spectrum numbers:
        // spectrum 1.1 sums 10.0 + 20.0 = 30.0, and CapLC 2 leaves column 2 empty.
        assertEquals("TIC for each spectrum (parent NOT included)\n\nCapLC;1;2;\n1;30.0;5.0;\n2;100.0;;\n", read("TIC.csv"));
        assertEquals("Total fragment intensity per caplc\n\n1;35.0\n2;100.0\n", read("total_specIonCount.csv"));
        // caplc1.1.mgf has scores 30 and 55 and the higher one is expected, while 0 marks a
        // spectrum with no identification.
        assertEquals("Scores for each spectrum (0 is non-ID'ed)\n\nCapLC;1;2;\n1;55;0;\n2;42;;\n", read("scores.csv"));
        assertEquals("Number of fragmentation spectra recorded\n\n1;2\n2;1\n", read("spectrum_count.csv"));
        assertEquals("Number of identified spectra recorded\n\n1;1\n2;1\n", read("IDed_spectrum_count.csv"));
        assertEquals("Total precursor intensity per caplc\n\n1;1000.0\n2;50.0\n", read("total_precint.csv"));
        assertEquals("Precursor ion intensity\n\nCapLC;1;2;\n1;1000.0;0.0;\n2;50.0;;\n", read("precursor_intensity.csv"));
        assertEquals("Precursor ion charge\n\nCapLC;1;2;\n1;2;3;\n2;0;;\n", read("precursor_charge.csv"));
    }
}
