/*
 * Runs LabeledIsotopeFinder.main on a folder of .cuc scans and checks what it prints and the
 * peptides it writes, then checks its light and heavy couples against a validator CSV. A second
 * test runs PeptideFinder directly on one MSScan. Each expected line holds the scan name, the m/z,
 * the charge, the neutral mass, which is (m/z - 1.00728) times the charge, and the summed
 * intensity of the envelope.
 */
package be.ixrotor.lims.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.ixrotor.lims.util.msscanner.MSScan;
import be.ixrotor.lims.util.msscanner.PeptideFinder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LabeledIsotopeFinderTest {

    private static File write(File aFile, String aText) throws Exception {
        // getAbsoluteFile guarantees a parent folder even for a bare name such as validator.csv,
        // whose relative File has no parent.
        aFile.getAbsoluteFile().getParentFile().mkdirs();
        FileWriter fw = new FileWriter(aFile);
        fw.write(aText);
        fw.close();
        return aFile;
    }

    private static String runMain(String[] aArgs) {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            LabeledIsotopeFinder.main(aArgs);
        } finally {
            System.setOut(original);
        }
        return out.toString();
    }

    @Test
    public void findsThePeptidesAndTheValidCouplesOfAFolderOfScans() throws Exception {
        // a light and heavy couple at charge 2, whose envelopes touch, and a peptide at charge 1
        write(new File("scans/S001a.cuc"), "500.0 1000\n500.50168 800\n501.00335 500\n\n501.50503 200\n"
                + "502.0 900\n502.50168 700\n503.00335 300\n800.4 300\n801.40335 150\n");
        // a lone noise peak; the extension's case is ignored
        write(new File("scans/S002A.CUC"), "650.0 50\n");
        write(new File("scans/notes.txt"), "not a scan\n");
        // main writes peptides.txt into this folder, so the folder must exist before main runs.
        new File("h:/temp").mkdirs();

        String out = runMain(new String[]{"scans"});
        assertTrue(out.contains("Parsed 2 MS scan files"));
        assertTrue(out.contains("Found 3 potential peptides in the data."));
        List lines = Files.readAllLines(new File("h:/temp/peptides.txt").toPath());
        assertEquals(3, lines.size());
        // The light envelope sums 1000+800+500+200 = 2500: the blank line is skipped and 501.50503
        // still belongs. Then 502.0 at 900 rises, so it starts the heavy envelope, which sums
        // 900+700+300 = 1900.
        assertTrue(lines.contains("S001a\t500.0\t2\t" + (500.0 - 1.00728) * 2 + "\t2500.0"));
        assertTrue(lines.contains("S001a\t502.0\t2\t" + (502.0 - 1.00728) * 2 + "\t1900.0"));
        // 800.4 and 801.40335 are 1.00335 apart, which is charge 1, giving 300+150 = 450. The
        // single peak of S002 gives no peptide, which is why the count is 3.
        assertTrue(lines.contains("S001a\t800.4\t1\t" + (800.4 - 1.00728) + "\t450.0"));

        // The light mass (500.0-1.00728)*2 = 997.98544 and the heavy mass (502.0-1.00728)*2 =
        // 1001.98544 lie close to the masses in the S001 row. S002 has no couple, so it is the one
        // that is not found.
        File csv = write(new File("validator.csv"), "S001,997.98,1001.99\nS002,1200.0,1204.0\n");
        out = runMain(new String[]{"scans", csv.getPath()});
        assertTrue(out.contains("Found 1 valid couples."));
        assertTrue(out.contains("1 couples were not found by the program!"));
    }

    @Test
    public void anEnvelopeTakesTheHighestChargeAndStopsWhereIntensityRises() throws Exception {
        // 400.25084 is the isotope peak at charge 4; 400.50168 follows it but is more intense
        MSScan scan = new MSScan(write(new File("scans2/S003.cuc"), "400.0 100\n400.25084 80\n400.50168 90\n401.00335 70\n"));
        PeptideFinder pf = new PeptideFinder(scan);
        assertEquals(2, pf.size());
        // The charge 4 envelope stops before 400.50168, so it sums 100+80 = 180. That peak then
        // starts a charge 2 envelope with 401.00335, giving 90+70 = 160. getPotentialPeptides is
        // keyed by the neutral mass.
        assertEquals(Arrays.asList("S003\t400.0\t4\t" + (400.0 - 1.00728) * 4 + "\t180.0", "S003\t400.50168\t2\t" + (400.50168 - 1.00728) * 2 + "\t160.0"),
                Arrays.asList(pf.getPotentialPeptides().get((400.0 - 1.00728) * 4).toString(), pf.getPotentialPeptides().get((400.50168 - 1.00728) * 2).toString()));
    }
}
