/*
 * Exposes one query of a parsed DAT-file with its rank-1 peptide hit. The constructor splits the
 * hit into peptide fields and protein entries and decodes the query title. Every other value is
 * read on demand from the shared part maps, by part name and a key built from the query number. A
 * file name or description set by the caller takes precedence.
 */
package be.ixrotor.lims.util.mascot;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class holds one query of a Mascot search with its rank-1 peptide hit.
 */
public class MascotIdentifiedSpectrum {

    /**
     * the parts of the DAT-file, each a HashMap of its KEY=VALUE lines
     */
    private HashMap iSections = null;

    private int iQuery = 0;

    /**
     * the comma-separated fields of the rank-1 hit, up to its proteins
     */
    private String[] iPeptide = null;

    /**
     * the accessions of the proteins that hold the peptide, in listed order
     */
    private Vector iAccessions = new Vector();

    /**
     * accession to int[]{start, end}
     */
    private HashMap iLocations = new HashMap();

    /**
     * accession to the description set for this spectrum
     */
    private HashMap iDescriptions = new HashMap();

    private String iFile = null;

    /**
     * @param aSections the parts of the DAT-file
     * @param aQuery    the number of the query
     */
    public MascotIdentifiedSpectrum(HashMap aSections, int aQuery) {
        iSections = aSections;
        iQuery = aQuery;
        String hit = get("peptides", "q" + aQuery + "_p1");
        // The hit must hold a ';': the text before it is the comma-separated peptide fields, and
        // the text after it holds the protein entries.
        int proteins = hit.indexOf(";");
        iPeptide = hit.substring(0, proteins).split(",");
        // Each protein entry reads "accession":n:start:end, and the pattern takes the quoted
        // accession and the last two numbers, so "P1":0:17:29 maps P1 to {17, 29}; a repeated
        // accession is listed twice and keeps its later location.
        Matcher m = Pattern.compile("\"([^\"]*)\":\\d+:(\\d+):(\\d+)").matcher(hit.substring(proteins + 1));
        while (m.find()) {
            iAccessions.add(m.group(1));
            iLocations.put(m.group(1), new int[]{Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))});
        }
        String title = get("query" + aQuery, "title");
        // URL decoding turns %XX escapes back into characters and '+' into a space. A query
        // without a title gets "*" plus its number, so query 7 becomes *7.
        iFile = (title == null) ? "*" + aQuery : URLDecoder.decode(title, StandardCharsets.UTF_8);
    }

    /**
     * @return the value of the key in the part, null when absent
     */
    private String get(String aSection, String aKey) {
        HashMap section = (HashMap) iSections.get(aSection);
        // A missing part or key gives null, so the numeric getters below need their keys to be
        // present.
        return (section == null) ? null : (String) section.get(aKey);
    }

    /**
     * @return the decoded title of the query, or "*" and the query number when it has none
     */
    public String getFile() {
        return iFile;
    }

    public void setFile(String aFile) {
        iFile = aFile;
    }

    /**
     * @param aPreferred the preferred accessions, in order of preference; may be null
     * @return the first preferred accession that the hit lists, else the first one it lists
     */
    public String getAccession(String[] aPreferred) {
        // Preferences are tried in order and the first one the hit lists wins; a null array goes
        // straight to the hit's first accession.
        for (int i = 0; aPreferred != null && i < aPreferred.length; i++) {
            if (iAccessions.contains(aPreferred[i])) return aPreferred[i];
        }
        return (String) iAccessions.firstElement();
    }

    public int getIsoformCount() {
        return iAccessions.size();
    }

    /**
     * @return the hit's other accessions joined by "^A", null when there are none
     */
    public String getIsoformAccessions(String aAccession) {
        String result = null;
        for (int i = 0; i < iAccessions.size(); i++) {
            if (!iAccessions.elementAt(i).equals(aAccession)) {
                // The chosen accession is left out and the rest are joined in listed order, so P1,
                // P2, P3 with P2 chosen gives P1^AP3.
                result = (result == null ? "" : result + "^A") + iAccessions.elementAt(i);
            }
        }
        return result;
    }

    public int getStart(String aAccession) {
        return ((int[]) iLocations.get(aAccession))[0];
    }

    public int getEnd(String aAccession) {
        return ((int[]) iLocations.get(aAccession))[1];
    }

    /**
     * @return the description set for this spectrum, else the one of the proteins part, null
     *         when absent
     */
    public String getDescription(String aAccession) {
        if (iDescriptions.containsKey(aAccession)) return (String) iDescriptions.get(aAccession);
        String protein = get("proteins", "\"" + aAccession + "\"");
        // The proteins value is taken from just after its first ," up to, but not including, its
        // last character, so 1234.5,"Some protein" gives Some protein.
        return (protein == null) ? null : protein.substring(protein.indexOf(",\"") + 2, protein.length() - 1);
    }

    public void setDescription(String aDescription, String aAccession) {
        iDescriptions.put(aAccession, aDescription);
    }

    public String getSequence() {
        // Index 4 of the peptide fields is the sequence; the getters below read fields 1, 6 and 7
        // as theoretical mass, modification string and ions score.
        return iPeptide[4];
    }

    /**
     * @return the sequence with the name of each variable modification in angle brackets after its
     *         residue, e.g. LVNM&lt;Oxidation (M)&gt;ELTEFAK
     */
    public String getSequenceWithVariableModifications() {
        String sequence = getSequence();
        // The modification string has one digit per residue plus one for each terminus. Position 0
        // is the N-terminus, i + 1 is residue i, and length + 1 is the C-terminus, so PEMK with
        // 000100 tags only M.
        String modifications = iPeptide[6];
        StringBuffer result = new StringBuffer(getModification(modifications.charAt(0)));
        for (int i = 0; i < sequence.length(); i++) {
            result.append(sequence.charAt(i)).append(getModification(modifications.charAt(i + 1)));
        }
        return result.append(getModification(modifications.charAt(sequence.length() + 1))).toString();
    }

    /**
     * @return the name of variable modification aNumber in angle brackets, "" for '0'
     */
    private String getModification(char aNumber) {
        if (aNumber == '0') return "";
        String delta = get("masses", "delta" + aNumber);
        // The text of deltaN after its first comma is the modification name placed in the angle
        // brackets.
        return "<" + delta.substring(delta.indexOf(",") + 1) + ">";
    }

    /**
     * @return the ions score, rounded
     */
    public long getScore() {
        return Math.round(Double.parseDouble(iPeptide[7]));
    }

    /**
     * @return 10 x log10(qmatch / 0.05), rounded
     */
    public long getIdentityTreshold() {
        // For qmatch 100 the threshold is 10 × log10(2000) = 33.01, which rounds to 33.
        return Math.round(10 * Math.log10(Double.parseDouble(get("summary", "qmatch" + iQuery)) / 0.05));
    }

    public double getTheoreticalMass() {
        return Double.parseDouble(iPeptide[1]);
    }

    public double getMeasuredMass() {
        return Double.parseDouble(get("summary", "qmass" + iQuery));
    }

    public double getPrecursorMZ() {
        // qexp holds the precursor m/z and the charge, comma-separated, so 500.25,2+ gives m/z
        // 500.25 and, below, charge 2.
        return Double.parseDouble(get("summary", "qexp" + iQuery).split(",")[0]);
    }

    public int getChargeState() {
        return Integer.parseInt(get("summary", "qexp" + iQuery).split(",")[1].replace("+", "").trim());
    }

    public double getLowestMass() {
        return Double.parseDouble(get("query" + iQuery, "mass_min"));
    }

    public double getHighestMass() {
        return Double.parseDouble(get("query" + iQuery, "mass_max"));
    }

    public double getLeastIntense() {
        return Double.parseDouble(get("query" + iQuery, "int_min"));
    }

    public double getMostIntense() {
        return Double.parseDouble(get("query" + iQuery, "int_max"));
    }

    public String getDBName() {
        return get("parameters", "DB");
    }

    public String getSearchTitle() {
        return get("parameters", "COM");
    }

    public String getDBFilename() {
        return get("header", "release");
    }

    public String getMascotVersion() {
        return get("header", "version");
    }
}
