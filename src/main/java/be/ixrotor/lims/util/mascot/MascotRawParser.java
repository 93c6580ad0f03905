/*
 * Turns the DAT text into a map from part name to a map of that part's KEY=VALUE lines, and hands
 * it to MascotID. The first line holding boundary= fixes the separator. A separator line closes
 * the current part, and the next line holding name="..." opens a new one. Later lines with an =
 * after their first character fill that part.
 */
package be.ixrotor.lims.util.mascot;

import java.util.HashMap;

/**
 * This class parses the text of a Mascot DAT result file: a MIME multipart text whose parts
 * (parameters, masses, header, summary, peptides, proteins, queryN) hold KEY=VALUE lines.
 */
public class MascotRawParser {

    /**
     * @param aContent the text of the DAT-file
     * @return the MascotID with the identified spectra of the DAT-file
     */
    public MascotID parseString(String aContent) {
        HashMap sections = new HashMap();
        HashMap section = null;
        String boundary = null;
        String[] lines = aContent.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int location = line.indexOf("boundary=");
            if (boundary == null && location >= 0) {
                boundary = "--" + line.substring(location + 9).trim();
            }
            else if (boundary != null && line.startsWith(boundary)) {
                // a new part starts, or the last one ends
                section = null;
            }
            else if (section == null && (location = line.indexOf("name=\"")) >= 0) {
                section = new HashMap();
                sections.put(line.substring(location + 6, line.indexOf("\"", location + 6)), section);
            }
            else if (section != null && line.indexOf("=") > 0) {
                // The split is at the first =, so qmass1=1234.5 stores 1234.5 and a=b=c stores b=c
                // under a; a repeated key keeps its last value.
                section.put(line.substring(0, line.indexOf("=")), line.substring(line.indexOf("=") + 1));
            }
        }
        return new MascotID(sections);
    }
}
