/*
 * Concrete reader that fills in the hooks of MascotDaemonReaderAncestor for the metoxid table. The
 * constructor loads the driver class and database URL into the inherited fields that getConnection
 * uses. saveToDB turns each identified spectrum into a Metoxid row and raises the identified count
 * of the pklfiles row with the same bare file name. getIDTable points the ancestor's accession
 * query at metoxid, and setSearchedFlag does nothing. main picks one of the three entry methods
 * from the arguments.
 */
package be.ixrotor.lims.util;

import be.ixrotor.lims.db.accessors.Metoxid;
import be.ixrotor.lims.db.accessors.PklfilesTableAccessor;
import be.ixrotor.lims.util.mascot.MascotIdentifiedSpectrum;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * This class parses DAT-results to a metoxid table and updates the identified
 * count of the matching pklfiles.
 *
 * @see be.ixrotor.lims.util.MascotDaemonReaderAncestor
 */
public class MascotDaemonToMetOxID extends MascotDaemonReaderAncestor {



    public MascotDaemonToMetOxID() {
        super();
        try {
            iDBProps = new Properties();
            InputStream is = getClass().getClassLoader().getResourceAsStream("LIMSDB.properties");
            iDBProps.load(is);
            is.close();
            // DRIVER and URL are removed rather than read, so only the remaining entries are
            // passed to driver.connect as connection properties; a missing key makes trim throw,
            // and that is only printed, leaving the field null.
            iDriver = ((String) iDBProps.remove("DRIVER")).trim();
            iUrl = ((String) iDBProps.remove("URL")).trim();

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void saveToDB(MascotIdentifiedSpectrum aMis, String aDatFile, String aServer) {
        try {

            String file = aMis.getFile();
            String name = new File(file).getName();

            // The accessions array is built by startClassOnline before any spectrum is saved, so
            // it must be filled before this method runs.
            String accession = aMis.getAccession(accessions);
            String descr = aMis.getDescription(accession);
            if (descr == null) {
                descr = "No description found.";
                aMis.setDescription(descr, accession);
            }
            else if (descr.indexOf(";") >= 0) {
                descr = descr.replace(';', '*');
                aMis.setDescription(descr, accession);
            }

            // For "(*TR*) Prot" start is 2 and end is 4, so ENZYMATIC becomes "TR" and the
            // description becomes " Prot"; without "(*" start is -1 + 2 = 1 and the constant "FE"
            // is used.
            int start = descr.indexOf("(*") + 2;
            int end = descr.indexOf("*)");

            // start is only 2 or more when "(*" was found
            if ((start >= 2) && (end >= 0)) {
                aMis.setDescription(descr.substring(end + 2), accession);
                descr = descr.substring(start, end);
            }
            else {
                descr = "FE";
            }

            /**
             * attempt to split ^A descriptions from protein descriptions
             * accession will still stay the same (is fixed), but ^A parts wil lbe added to isoform string
             */
            String tempDesc = aMis.getDescription(accession);
            String isoforms = aMis.getIsoformAccessions(accession);
            int startIsoforms = -1;
            // For "Prot A^AP1 B" the description becomes "Prot A"; with no isoforms yet, isoforms
            // becomes "P1 B", otherwise "^AP1 B" is appended, keeping "^A" as separator.
            if ((startIsoforms = tempDesc.indexOf("^A")) >= 0) {
                String fullDesc = tempDesc;
                tempDesc = tempDesc.substring(0, startIsoforms);
                aMis.setDescription(tempDesc, accession);


                if (isoforms == null) {
                    isoforms = fullDesc.substring(startIsoforms + 2);
                }
                else {
                    isoforms = isoforms + fullDesc.substring(startIsoforms);
                }
            }

            HashMap hm = new HashMap();
            hm.put("ACCESSION", accession);
            hm.put("CAL_MASS", new Double(aMis.getTheoreticalMass()));
            hm.put("END", new Long(aMis.getEnd(accession)));
            hm.put("ENZYMATIC", descr);
            hm.put("EXP_MASS", new Double(aMis.getMeasuredMass()));
            hm.put("FILENAME", name);
            hm.put("MODIFIED_SEQUENCE", aMis.getSequenceWithVariableModifications());
            hm.put("SCORE", new Long(aMis.getScore()));
            hm.put("SEQUENCE", aMis.getSequence());
            hm.put("START", new Long(aMis.getStart(accession)));
            hm.put("VALID", new Integer(1));
            hm.put("DATFILE", aDatFile);
            hm.put("IDENTITYTHRESHOLD", new Long(aMis.getIdentityTreshold()));
            hm.put("SERVER", aServer);
            hm.put("DESCRIPTION", aMis.getDescription(accession));
            hm.put("DB", aMis.getDBName());
            hm.put("PRECURSOR", new Double(aMis.getPrecursorMZ()));
            hm.put("CHARGE", new Integer(aMis.getChargeState()));
            hm.put("TITLE", aMis.getSearchTitle());
            hm.put("ISOFORMS", isoforms);
            hm.put("DB_FILENAME", aMis.getDBFilename());
            hm.put("MASCOT_VERSION", aMis.getMascotVersion());

            Metoxid mo = new Metoxid(hm);
            // Reuses the shared connection opened by startClassOnline, since getConnection only
            // opens one when the field is null.
            connection = getConnection();
            mo.persist(connection);

            // since this identified spectrum has matched up, increment the identified count in Pklfiles
            hm = new HashMap(1);
            hm.put("FILENAME", name);
            PklfilesTableAccessor pkl = new PklfilesTableAccessor();
            pkl.retrieve(connection, hm);
            // A count of zero or below is reset to 1; otherwise it is incremented.
            if (pkl.getIdentified() > 0) {
                pkl.setIdentified(pkl.getIdentified() + 1);
            }
            else {
                pkl.setIdentified(1);
            }
            pkl.update(connection);
        }
        catch (Exception e) {
            // Any failure on a single spectrum ends the whole run with status 1.
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * The spectrum names the ancestor collects from the mergefile are therefore ignored here.
     */
    protected void setSearchedFlag(String[] aFilenames) {
        // do nothing.
    }

    /**
     * Used in the ancestor's "select distinct accession from" query to seed known accessions.
     */
    protected String getIDTable(){
        return "metoxid";
    }

    public static void main(String[] args) {

        MascotDaemonToMetOxID mdmo = new MascotDaemonToMetOxID();

        // The "$" test must come before the plain two-argument branch, or a TaskDB request would
        // be taken as a DAT path and mergefile.
        if (args.length == 1 && args[0].startsWith("@")) {

            // process the datfile/mergefile pairs listed in a local file
            mdmo.startClassOffline(args[0].substring(1));

        }
        else if(args.length == 2 && args[0].startsWith("$")){
            
            // read through the MascotDaemon TaskDB to retrieve the results
            mdmo.startClassFromTaskDB(args[0].substring(1), args[1]);

        }
        else if (args.length == 2) {

            // process the usual (URL mgflocation) way
            mdmo.startClassOnline(args);

        }
        else {
            System.err.println("\n\nInvalid number of start-up arguments passed: " + args.length + "!");
            System.err.println("\nUsages:\n");
            System.err.println("\tMascotDaemonToMetOxID <resulturl> <datafilepath>");
            System.err.println("\tMascotDaemonToMetOxID @<properties_file_with_datfile_mergefile_pairs>");
            System.err.println("\tMascotDaemonToMetOxID $<ODBC_name> <project_title_optional_%_wildcards>\n");


            System.exit(1);
        }

        // Reached only if the chosen entry method returns; several of their error paths already
        // exit with status 1.
        System.exit(0);
    }

}
