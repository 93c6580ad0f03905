/*
 * Parses the F001.dat resource, and a small hand-built multipart dat, with MascotRawParser and
 * checks the MascotIdentifiedSpectrum objects it returns. The checks cover the file, accessions
 * and isoforms, start and end positions, descriptions, the modified sequence, scores, masses,
 * search header fields and peak ranges. Only queries whose rounded score reaches their identity
 * threshold are returned.
 */
package be.ixrotor.lims.util.mascot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.Test;

public class MascotRawParserTest {

    @Test
    public void parsesTheIdentifiedQueriesOfADatFile() throws Exception {
        // The file is read from the root of the test classpath; it is the same F001.dat that the
        // daemon test reads from test-classes.
        String dat = new String(Files.readAllBytes(Paths.get(getClass().getResource("/F001.dat").toURI())));
        Vector spectra = new MascotRawParser().parseString(dat).getAllIdentifiedSpectra();
        // query 3 scores 39.49 (39) under its threshold of 40, query 4 has no hit
        assertEquals(2, spectra.size());

        MascotIdentifiedSpectrum first = (MascotIdentifiedSpectrum) spectra.elementAt(0);
        assertEquals("spec 1.mgf", first.getFile());
        // With null preferences the hit's first accession is returned; with a single protein
        // getIsoformAccessions returns null.
        assertEquals("P12345", first.getAccession(null));
        assertEquals(1, first.getIsoformCount());
        assertNull(first.getIsoformAccessions("P12345"));
        assertEquals(10, first.getStart("P12345"));
        assertEquals(17, first.getEnd("P12345"));
        assertEquals("(*FE*) Protein one^AP99999 Isoform one", first.getDescription("P12345"));
        assertEquals("PEPTIDEK", first.getSequenceWithVariableModifications());
        assertEquals(46, first.getScore());
        assertEquals(40, first.getIdentityTreshold());
        assertEquals(1000.49, first.getTheoreticalMass(), 1e-9);
        assertEquals(1000.5, first.getMeasuredMass(), 1e-9);
        assertEquals(501.257276, first.getPrecursorMZ(), 1e-9);
        assertEquals(2, first.getChargeState());
        assertEquals("SwissProt", first.getDBName());
        assertEquals("Cofradic test search", first.getSearchTitle());
        assertEquals("SwissProt_51.fasta", first.getDBFilename());
        assertEquals("2.1.0", first.getMascotVersion());

        MascotIdentifiedSpectrum second = (MascotIdentifiedSpectrum) spectra.elementAt(1);
        // The parser alone gives *2 for this query; the daemon test stores spec2.mgf for the same
        // hit once merge.mgf is supplied.
        assertEquals("*2", second.getFile());
        // P99999 is not among the hit's accessions, so the first one, Q11111, is taken. In the
        // next call X is absent and P22222 comes before Q11111 in the array, so the array's order
        // wins over the hit's order.
        assertEquals("Q11111", second.getAccession(new String[]{"P99999"}));
        assertEquals("P22222", second.getAccession(new String[]{"X", "P22222", "Q11111"}));
        assertEquals(2, second.getIsoformCount());
        assertEquals("Q11111", second.getIsoformAccessions("P22222"));
        assertEquals(20, second.getStart("P22222"));
        assertEquals(28, second.getEnd("P22222"));
        // An accession that the hit doesn't carry gives null rather than an exception.
        assertNull(second.getDescription("P99999"));
        second.setDescription("Protein three, renamed", "P22222");
        assertEquals("Protein three, renamed", second.getDescription("P22222"));
        assertEquals("LVNM<Oxidation (M)>ELTEK", second.getSequenceWithVariableModifications());
        // the threshold's boundary: 39.54 and 39.50 both round to 40, so the query is identified
        assertEquals(40, second.getScore());
        assertEquals(40, second.getIdentityTreshold());
        // These are the lowest and highest mass and the least and most intensity over the query's
        // peak list.
        assertEquals(200.1, second.getLowestMass(), 1e-9);
        assertEquals(900.4, second.getHighestMass(), 1e-9);
        assertEquals(10.0, second.getLeastIntense(), 1e-9);
        assertEquals(1000.0, second.getMostIntense(), 1e-9);
    }

    @Test
    public void terminalModificationsStandBeforeTheFirstAndAfterTheLastResidue() {
        // The masses part defines delta1 and delta2, the summary part gives query 1 with one
        // match, and the peptides part holds its top hit.
        String dat = "Content-Type: multipart/mixed; boundary=XYZ\n--XYZ\n"
                + "Content-Type: application/x-Mascot; name=\"masses\"\n\ndelta1=42.010565,Acetyl (N-term)\ndelta2=0.984016,Amidated (C-term)\n--XYZ\n"
                + "Content-Type: application/x-Mascot; name=\"summary\"\n\nqmass1=500.0\nqexp1=501.0,1+\nqmatch1=1\n--XYZ\n"
                + "Content-Type: application/x-Mascot; name=\"peptides\"\n\nq1_p1=0,500.0,0.0,3,AMK,3,10002,20.0,000,0,0;\"P1\":0:1:3:1\n--XYZ--\n";
        MascotIdentifiedSpectrum mis = (MascotIdentifiedSpectrum) new MascotRawParser().parseString(dat).getAllIdentifiedSpectra().elementAt(0);
        // In 10002 the first digit is the N-terminus, then comes one digit per residue of AMK,
        // then the C-terminus. So 1 puts delta1 before A and 2 puts delta2 after K.
        assertEquals("<Acetyl (N-term)>AMK<Amidated (C-term)>", mis.getSequenceWithVariableModifications());
    }
}
