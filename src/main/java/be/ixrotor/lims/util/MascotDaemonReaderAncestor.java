package be.ixrotor.lims.util;

import be.ixrotor.lims.db.accessors.Datfile;
import be.ixrotor.lims.util.fileio.interfaces.MergeFileReader;
import be.ixrotor.lims.util.fileio.mergefiles.MascotGenericMergeFileReader;
import be.ixrotor.lims.util.fileio.mergefiles.MergeFileReaderFactory;
import be.ixrotor.lims.util.mascot.MascotID;
import be.ixrotor.lims.util.mascot.MascotIdentifiedSpectrum;
import be.ixrotor.lims.util.mascot.MascotRawParser;
import be.ixrotor.util.general.DefaultOutputLoggerImplementation;
import be.ixrotor.util.interfaces.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * This class provides the bones for all MascotDaemon readers.<p/>
 * Available entry (start up) methods are:<p/>
 * <ol>
 * <li>startClassOffline(String) - read a local file of 'datfile = mergefile' lines and parse each
 * DAT-file, matched to its corresponding mergefile</li>
 * <li>startClassFromTaskDB(String, String) - use the task name to get multiple tasks from the TaskDB and parse all DAT-file inside.</li>
 * <li>startClassOnline(String[]) - parse one DAT-file, given as URL or local path, matched to its mergefile</li>
 * </ol>
 *
 * @see be.ixrotor.lims.util.MascotDaemonToMetOxID
 */

abstract public class MascotDaemonReaderAncestor {

    /**
     * contains properties used to connect to the database (e.g. user, password)
     */
    protected Properties iDBProps = null;

    /**
     * contains the URL to access the database
     */
    protected String iUrl = null;

    /**
     * contains the driver used to access the database
     */
    protected String iDriver = null;


    /**
     * Shared by all processing steps; getConnection opens it lazily and startClassOnline closes
     * and nulls it at the end, so each DAT-file gets a fresh connection.
     */
    protected Connection connection = null;


    /**
     * driver used to connect to the database, loaded once
     */
    private Driver driver = null;

    /**
     * accessions known from the preferences list, the DB and the current DAT-file
     */
    protected String[] accessions = null;


    /**
     * This method reads a local file in which each line holds the filepath to a DAT-file and
     * the MGF (merge*.mgf) file, as 'datfile = mergefile'.
     * If the datafile or mergefile is surrounded by quotes, these will be stripped off.
     * Each pair is processed through startClassOnline.
     *
     * @param datFilesList the local filepath
     */
    public void startClassOffline(String datFilesList) {
        try {
            BufferedReader br = new BufferedReader(new FileReader(datFilesList));

            String line = null;
            Properties allProps = new Properties();

            int counter = 0;
            while ((line = br.readLine()) != null) {
                counter++;
                line = line.trim();
                if (line.equals("")) continue; // get rid of the empty lines
                // Splits on the first " = " with its spaces, so a path containing a bare '=' stays
                // whole. The counter also counts blank lines, so the reported line number matches
                // the file.
                int location = line.indexOf(" = ");

                if (location < 0) {
                    System.err.println("\n\nIncorrectly formatted input file presented (" + datFilesList + ")!" +
                            "\nError in line " + counter + "!\nSkipping line!!\n");
                    continue;
                }

                // Keyed by datfile in a Properties map: a datfile listed twice keeps only its last
                // mergefile, and pairs are later processed in hash order, not file order.
                allProps.put(line.substring(0, location).trim(), line.substring(location + 3, line.length()).trim());
            }
            br.close();

            Iterator iter = allProps.keySet().iterator();
            while (iter.hasNext()) {
                // each key is a datfile, each associated value its mergefile
                String datfile = (String) iter.next();
                String mergefile = allProps.getProperty(datfile);

                // strip surrounding quotes, if any
                if (datfile.startsWith("\"")) datfile = datfile.substring(1, datfile.length() - 1);
                // Only the leading quote is tested; the last character is dropped whether or not
                // it is a quote.
                if (mergefile.startsWith("\"")) mergefile = mergefile.substring(1, mergefile.length() - 1);

                System.out.println("Processing " + datfile + ", checking " + mergefile + " for pklfiles.");
                startClassOnline(new String[]{datfile, mergefile});
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }


    /**
     * This method retrieves all tasks with tasks matching the title and treats the results, as if they were
     * submitted one by one, with multiple results per batch.
     * Notice that, because of this, all DAT-filenames must be unique (since they are not provided with a dir)
     *
     * @param odbcName  the ODBC name for the database
     * @param taskLabel the name of the task
     */
    public void startClassFromTaskDB(String odbcName, String taskLabel) {
        HashMap allTasks = new HashMap();
        Connection odbcConn = null;
        try {
            // Loaded by name so the bridge is needed only in this mode; a load failure falls to
            // the generic Exception handler below and exits with status 1.
            Driver bridgeDriver = (Driver) Class.forName("sun.jdbc.odbc.JdbcOdbcDriver").newInstance();
            odbcConn = bridgeDriver.connect("jdbc:odbc:" + odbcName, new Properties());
            // Driver.connect returns null for a URL the driver does not accept, so this is turned
            // into an SQLException.
            if (odbcConn == null) {
                throw new SQLException("Unable to open connection to database '" + odbcName + "'!");
            }
            String query = "" +
                    "select task.task_UID, task.task_label, result.input_data_file, result.result_url, result.seq_database, " +
                    "task.parameter_set, result.accession " +
                    "from mascot_daemon_tasks as task, mascot_daemon_results as result " +
                    "where task.task_UID=result.task_UID AND " +
                    "task.task_label";
            // A '%' switches the comparison to LIKE; either way the label is the single bound
            // parameter.
            if (taskLabel.indexOf("%") >= 0) { // if any wildcards have been provided, use a more lenient approach than just one title
                query += " like ?";
            }
            else {
                query += " = ?";
            }
            // Ascending submission order lets a later result overwrite an earlier one with the
            // same key, so the most recent search is kept.
            query += " order by result.submitted";

            // cycle all unique results (unique = different DB + PARAMS + FILE)
            PreparedStatement ps = odbcConn.prepareStatement(query);
            ps.setString(1, taskLabel);
            ResultSet rs = ps.executeQuery();

            int hits = 0;
            int keptHits = 0;
            System.out.print("\n\nReading results from TaskDB...");
            HashMap intermediate = new HashMap();
            Vector removed = new Vector();
            Vector empties = new Vector();


            while (rs.next()) {
                // 1. task_UID; 2.task_label; 3. input_data_file; 4. result_url (DAT); 5. seq_database; 6. parameter_set; 7. accession
                hits++;
                keptHits++;
                System.out.print(".");

                // get all results
                String taskNbr = rs.getString(1);
                String taskTitle = rs.getString(2);
                String mergefile = rs.getString(3);
                String datfile = rs.getString(4);
                String db = rs.getString(5);
                String params = rs.getString(6);
                String accession = rs.getString(7);
                String task = taskNbr + ". " + taskTitle;
                // drop the NULL's
                if ((datfile == null) || (datfile.indexOf("../") < 0) ||
                        (accession == null) || (accession.toLowerCase().indexOf("<no result") >= 0)) {
                    empties.add(task);
                    keptHits--;
                    continue;
                }

                /**
                 * determine whether input_data_file, seq_database and parameter_set combine
                 * to give a unique key. if this is not the case, drop the older one (the
                 * results are ordered by submission, so the later one overwrites it)
                 */
                Object o = intermediate.put(mergefile + db + params, new String[]{task, mergefile, datfile});
                if (o != null) {
                    removed.add(new String[]{mergefile, db, params});
                    keptHits--;
                }
            }

            System.out.println("\n");
            rs.close();
            ps.close();
            odbcConn.close();

            /**
             * transfer the unique entries into grouped sets, according to
             * the title of the task
             */
            Iterator iter = intermediate.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String[] values = (String[]) intermediate.get(key);
                String task = values[0];
                String mergefile = values[1];
                String datfile = values[2];

                // Grouped per "UID. label" task; inside a task the datfile is the key, so a
                // repeated datfile keeps the later mergefile.
                if (allTasks.containsKey(task)) {
                    Properties temp = (Properties) allTasks.get(task);
                    Object test = temp.put(datfile, mergefile);
                    if (test != null) {
                        System.err.println("\n\nDuplicate DAT file in results! DAT file was '" + datfile + "'.\n");
                    }
                }
                else {
                    Properties temp = new Properties();
                    temp.put(datfile, mergefile);
                    allTasks.put(task, temp);
                }
            }

            // Exits before any parsing. Because hits also counts skipped rows, a label whose rows
            // are all empty does not exit here.
            if (hits == 0) {
                System.err.println("\n\nNo hits found for task label '" + taskLabel + "'! Exiting.\n");
                System.exit(1);
            }
            System.out.println("Retrieved " + allTasks.size() + " tasks, containing " + hits + " searches in all, of which " + keptHits + " have been retained as unique.\n");

            System.out.println("Retrieved tasks where: ");
            iter = allTasks.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                Properties p = (Properties) allTasks.get(key);
                System.out.println("   - " + key + ": " + p.size() + " mergefiles retrieved.");
            }

            if (removed.size() > 0) {
                System.out.println("\n * The following mergefiles were present in duplicates (same DB, same parameters, same file) and therefore only the most recent searches were retained:");
            }
            iter = removed.iterator();
            while (iter.hasNext()) {
                String[] data = (String[]) iter.next();
                System.out.println("   - " + data[0] + " [FILE];  " + data[1] + " [DB];  " + data[2] + " [PARAMS]");
            }

            if (empties.size() > 0) {
                System.out.println("\n # The following tasks did not contain any results and were skipped:");
            }
            iter = empties.iterator();
            while (iter.hasNext()) {
                String task = (String) iter.next();
                System.out.println("   - " + task );
            }
            System.out.println("");

        }
        catch (SQLException sqle) {
            System.err.println("\n\nUnable to connect to TaskDB:\n" + sqle.getMessage() + "\n");
            try {
                if (odbcConn != null) odbcConn.close();
            }
            catch (SQLException e) {
            }
            System.exit(1);
        }
        catch (Exception e) {
            System.err.println("\n\nUnable to load JDBC-ODBC bridge driver (sun.jdbc.odbc.JdbcOdbcDriver)!\n" +
                    e.getMessage() + "\nExiting." +
                    "\n");
            e.printStackTrace();
            System.exit(1);
        }

        /**
         * cycle the task grouped entries and process them individually
         */
        Iterator iter = allTasks.keySet().iterator();
        while (iter.hasNext()) {
            String title = (String) iter.next();
            Properties allResults = (Properties) allTasks.get(title);
            System.out.println(" - Cycling task '" + title + "':\n");
            Iterator iterInner = allResults.keySet().iterator();
            while (iterInner.hasNext()) {
                String datfile = (String) iterInner.next();
                String mergefile = allResults.getProperty(datfile);
                System.out.println("\t* Attempting to parse '" + datfile + "' while matching to '" + mergefile + "'...");
                startClassOnline(new String[]{datfile, mergefile});
            }
            System.out.println("   Completed task.\n");
        }

        System.out.println("\n\nAll tasks completed.\nBye.\n");
    }


    /**
     * Processes one DAT-file, given as URL or as local path, together with its mergefile.
     *
     * @param args the arguments as a string array, first element should be a (partial) URL or a local path, and
     *             the second the mergefile
     */
    public void startClassOnline(String[] args)    {

        Properties p = new Properties();
        Logger log = null;
        try {
            // getResourceAsStream returns null for a missing resource and the resulting exception
            // is only printed; p then stays empty and getProperty("URL") yields null.
            p.load(getClass().getClassLoader().getResourceAsStream("MDMetOx.properties"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        boolean isURL = false;

        String datFile = null;
        // For a URL only the part from the first "../" is kept and later appended to the URL
        // property. Without "../" in the argument, substring throws.
        if (args[0].startsWith("http")) {
            datFile = args[0].substring(args[0].indexOf("../"), args[0].length());
            isURL = true;
        }
        else {
            datFile = args[0];
        }

        String inputFile = null;
        // With a single argument inputFile stays null and is later handed to the merge file reader
        // factory as is.
        if (args.length > 1) {
            inputFile = args[1];
        }

        // pick up the preferred accessions and all different accessions already present in the DB
        Vector tempAccessions = new Vector();

        try {
            InputStream is = getClass().getClassLoader().getResourceAsStream("accessionPreferences.properties");
            if (is != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String tempLine = null;
                while ((tempLine = br.readLine()) != null) {
                    tempLine = tempLine.trim();
                    // Preferred accessions come first and are deduplicated; a blank line adds an
                    // empty string.
                    if (!tempAccessions.contains(tempLine))
                        tempAccessions.add(tempLine);
                }
                br.close();
                is.close();
            }
        }
        catch (IOException ioe) {
            System.err.println("Unable to retrieve list of accession numbers from preferences list: " + ioe.getMessage() + "!");
            ioe.printStackTrace();
        }

        try {
            connection = getConnection();

            // The table comes from the subclass; its accessions are appended without a duplicate
            // check.
            PreparedStatement ps = connection.prepareStatement("select distinct accession from " + getIDTable());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                tempAccessions.add(rs.getString(1));
            }
            rs.close();
            ps.close();
        }
        catch (Exception e) {
            System.err.println("Unable to retrieve list of accession numbers from DB due to exception: " + e.getMessage());
            e.printStackTrace();
        }

        MergeFileReader mfr = null;
        try {
            log = new DefaultOutputLoggerImplementation();

            StringBuffer all = new StringBuffer();
            BufferedReader input = null;
            if (isURL) {
                /**
                 * retrieve the URL
                 */
                URL url = new URL(p.getProperty("URL") + datFile);
                URLConnection conn = url.openConnection();

                input = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            }
            else {
                /**
                 * read in a locally stored DAT-file
                 */
                input = new BufferedReader(new FileReader(datFile));
            }

            /**
             * reading datfile and checking for <pre> flag. all lines following it and before its closing partner are transfered to the
             * interpreter, all others are skipped.
             */
            String line = null;
            // Only lines strictly between the first <PRE> and the next </PRE> are kept. The tag
            // lines themselves are dropped, and so is everything after the closing tag. A local
            // file without a <pre> tag therefore yields empty content.
            boolean start = false;
            while ((line = input.readLine()) != null) {
                if (line.indexOf("</PRE>") >= 0 || line.indexOf("</pre>") >= 0) {
                    start = false;
                    break;
                }
                if (start) {
                    all.append(line + "\n");
                    continue;
                }
                if (line.indexOf("<PRE>") >= 0 || line.indexOf("<pre>") >= 0) {
                    start = true;
                    continue;
                }
            }
            input.close();

            String datContent = all.toString();



            HashMap lDatFile = new HashMap(2);
            lDatFile.put("FILENAME", datFile);
            Datfile lDf = new Datfile(lDatFile);
            // The stored content is the extracted text in the platform default charset, filed
            // under datFile, which for URLs is the "../" form.
            lDf.setUnzippedFile(datContent.getBytes());

            /**
             * parse the DAT file and get all Identified Mascot spectra
             */
            MascotRawParser mrp = new MascotRawParser();
            MascotID mid = mrp.parseString(datContent);
            Vector v = mid.getAllIdentifiedSpectra();

            try {
                // A failure to store the DAT-file is only reported; the spectra are still saved.
                lDf.persist(getConnection());
            }
            catch (SQLException sqle) {
                System.err.println("Unable to store datfile: " + sqle.getMessage() + "!");
            }

            int liSize = v.size();


            /**
             * introduce the accession numbers of all spectra with a single isoform
             * as valid accessions.
             */
            for (int i = 0; i < liSize; i++) {
                MascotIdentifiedSpectrum lSpectrum = (MascotIdentifiedSpectrum) v.elementAt(i);
                if (lSpectrum.getIsoformCount() == 1)
                    tempAccessions.add(lSpectrum.getAccession(null));
            }
            accessions = new String[tempAccessions.size()];
            tempAccessions.toArray(accessions);


            /**
             * process all Identified spectra (= 1 per identification)
             */
            for (int i = 0; i < liSize; i++) {

                MascotIdentifiedSpectrum lSpectrum = (MascotIdentifiedSpectrum) v.elementAt(i);

                // retrieve the spectrum file name
                String specFile = lSpectrum.getFile().trim();
                // A leading '*' means the spectrum file name was not resolved; it is looked up in
                // the merge file. The reader is reused while its base name matches inputFile.
                if (specFile.startsWith("*")) {
                    // search back the 'ambiguous' file name through the merge file

                    String fullLine = lSpectrum.getPrecursorMZ() + " " + lSpectrum.getChargeState() + ";" +
                            lSpectrum.getLowestMass() + "-" + lSpectrum.getHighestMass() + ";" +
                            lSpectrum.getLeastIntense() + "-" + lSpectrum.getMostIntense();

                    try {
                        // check if the MergeFileReader instance can still be used (i.e. the filenames are the same)
                        if (mfr == null ||
                                !mfr.getFilename().equals(new File(inputFile).getName())) {
                            mfr = MergeFileReaderFactory.getReaderForMergeFile(inputFile);
                        }

                        String name = mfr.getCorrespondingSpectrumFilename(lSpectrum);

                        if (name != null) {
                            lSpectrum.setFile(name);
                        }
                        else {
                            System.err.println("Did not find any match for " + fullLine + " in '" + inputFile + "'!");
                        }

                    }
                    catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }

                /**
                 * store all the relevant identified spectra in a DB
                 */
                saveToDB(lSpectrum, datFile, p.getProperty("URL"));

            }


            /**
             * flag the spectra present in the mergefile as searched
             */
            if ((liSize == 0) || (mfr == null)) {
                // no reader yet: simply do all of the spectra in the mergefile
                mfr = MergeFileReaderFactory.getReaderForMergeFile(inputFile);
            }

            // Generic merge files are flagged by spectrum title, all other formats by spectrum
            // filename.
            if (mfr instanceof MascotGenericMergeFileReader) {
                setSearchedFlag(((MascotGenericMergeFileReader) mfr).getAllSpectrumTitles());
            }
            else {
                setSearchedFlag(mfr.getAllSpectrumFilenames());
            }

            // Closing and nulling makes the next getConnection open a new connection for the next
            // DAT-file.
            try {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
            }
            catch (SQLException sqle) {
                System.err.println("Minor problem: unable to close connection.");
                sqle.printStackTrace();
            }

            log.logTime("Parsed and written results for '" + datFile + "'.");
        }
        catch (IOException ioe) {
            if (log != null) log.logExceptionalEvent(ioe.getMessage());
            ioe.printStackTrace();
            System.exit(1);
        }
        log = null;
    }


    /**
     * this method should flag the input spectrum as having been searched, so
     * queries can return only unidentfied spectra
     */
    abstract protected void setSearchedFlag(String[] filenames);


    /**
     * Table whose distinct accession column seeds the known accessions, and which is concatenated
     * into the SQL.
     */
    abstract protected String getIDTable();

    /**
     * this method saves the content passed in the MascotIdentifiedSpectrum object in a
     * relevant structure (defined by the general context of the class)
     *
     * @param mis the MascotIdentifiedSpectrum containing all relevant information
     */
    abstract protected void saveToDB(MascotIdentifiedSpectrum mis, String datFile, String server);


    /**
     * Retrieves the current connection for this class; if there is none, a new
     * Connection is opened.
     *
     * @return the connection.
     * @throws SQLException in case the connection couldn't be opened
     */
    protected Connection getConnection()
            throws SQLException {
        // The driver class named by iDriver is instantiated once. A failure is rethrown as an
        // unchecked NullPointerException, so callers catching only SQLException do not see it.
        if (driver == null) {
            try {
                driver = (Driver) Class.forName(iDriver).newInstance();
            }
            catch (Exception e) {
                System.err.println("Unable to load DB driver! Killing program!");
                throw new NullPointerException("DB driver was null! " + e.getMessage());
            }
        }
        if (connection == null) {
            // Driver.connect returns null for a URL it does not accept; that null is returned as
            // is, and the next call tries again.
            connection = driver.connect(iUrl, iDBProps);
        }
        return connection;
    }

}
