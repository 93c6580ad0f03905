/*
 * Reads the spectrum file records of one project from a MySQL database, unpacks and parses each
 * stored peak list, and files per-spectrum statistics under a run number and a subnumber taken
 * from the file name. main fills all maps in one pass over the result set, querying the
 * identification table only for identified spectra, then closes the connection and writes each map
 * to a semicolon-separated file. printSimpleHash writes one value per run, while printSubHashes
 * writes a run-by-subnumber table whose columns come from the shared uniqueNbrs set. Both printers
 * write into the folder held in iOutput and sort keys with a TreeSet, so rows appear in ascending
 * order.
 */
package be.ixrotor.lims.util;

import be.ixrotor.lims.db.accessors.Spectrumfile;
import be.ixrotor.lims.util.fileio.MascotGenericFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

/**
 * This class does an analysis on Cofradic data.
 *
 */
public class CofradicAnalyser {
	/**
	 * Folder that both print methods prefix to their file names; if it cannot be written, each
	 * printer reports the IOException and skips that file.
	 */
	private static final File iOutput = new File("h:/temp/output");
	
	/**
	 * Starts it all.
	 */
	public static void main(String[] args) {
		try {
			Driver d = (Driver)Class.forName("com.mysql.jdbc.Driver").newInstance();
			Properties props = new Properties();
			props.put("user","lims_user");
			props.put("password","<password>");
			Connection conn = d.connect("jdbc:mysql://db.example/projects", props);
			Statement stat = conn.createStatement();
			ResultSet rs = stat.executeQuery("select f.spectrumfileid, f.filename, f.searched, f.identified, f.l_projectid, f.creationdate, f.file, f.l_lcrunid, f.l_instrumentid from spectrumfile as f where f.l_projectid=80");
			// Prepared once and reused for every identified spectrum; the descending order puts
			// the best score in the first row.
			PreparedStatement ps = conn.prepareStatement("select score from identification where filename = ? ORDER BY score DESC");
			int counter = 0;
			
			// Used only as a set of every subnumber seen in any run; its keys become the common
			// columns of all run-by-subnumber tables.
			HashMap uniqueNbrs = new HashMap();
			// tic, score, precInt and precCharge map a run number to an inner map from subnumber
			// to value, while totalTic, specCount, idSpecCount and totalPrecInt hold one running
			// value per run.
			HashMap tic = new HashMap(); 
			HashMap totalTic = new HashMap();
			HashMap score = new HashMap();
			HashMap specCount = new HashMap();
			HashMap idSpecCount = new HashMap();
			HashMap precInt = new HashMap();
			HashMap totalPrecInt = new HashMap();
			HashMap precCharge = new HashMap();
			
			while (rs.next()) {
				counter++;
				Spectrumfile sf = new Spectrumfile(rs);
				
				// unpack the peaklist
				byte[] file = sf.getUnzippedFile();
				MascotGenericFile mgf = new MascotGenericFile(sf.getFilename(), new String(file));
				HashMap peaks = mgf.getPeaks();
				
				// extract the subnumber for this spectrum
				int start = sf.getFilename().toLowerCase().indexOf("caplc") + 5;
				// For "CapLC12.345.mgf", start is 5, subEnd is 7 and end is 11, giving run 12 and
				// subnumber "345".
				int subEnd = sf.getFilename().indexOf(".");
				int end = sf.getFilename().indexOf(".",subEnd+1);
				// The run number is an Integer so runs sort numerically, whereas the subnumber
				// stays a String and its columns sort as text ("10" before "9").
				Integer caplc = new Integer(sf.getFilename().substring(start,subEnd));
				String subNr = sf.getFilename().substring(subEnd + 1, end);
				if (!uniqueNbrs.containsKey(subNr))
					uniqueNbrs.put(subNr, "1");
				
				// calculate ion count
				Iterator iter = peaks.values().iterator();
				// Sums every intensity in the peak map; the precursor intensity is read separately
				// further down.
				double ionCount = 0.0;
				while (iter.hasNext()) {
					Double intensity = (Double)iter.next();
					ionCount += intensity.doubleValue();
				}
				
				// fill in ion count hashes
				if (tic.containsKey(caplc)) {
					HashMap temp = (HashMap)tic.get(caplc);
					// put returns the replaced value, so a non-null result means two spectra of
					// one run share a subnumber; the later value is kept and only a message is
					// printed.
					Object out = temp.put(subNr, new Double(ionCount));
					if (out != null) {
						System.err.println("Duplicate key in TIC for caplc '" + caplc + "' and subnumber '" + subNr + "'!");
					}
				} else {
					HashMap temp = new HashMap();
					temp.put(subNr, new Double(ionCount));
					tic.put(caplc, temp);
				}
				
				// Running total per run; the first spectrum of a run starts it at its own ion
				// count.
				if (totalTic.containsKey(caplc)) {
					double temp = ((Double)totalTic.get(caplc)).doubleValue();
					totalTic.put(caplc, new Double(temp + ionCount));
				} else {
					totalTic.put(caplc, new Double(ionCount));
				}
				
				// get score for this spectrum
				long sc = 0;
				if (sf.getIdentified() > 0) {
					ps.setString(1, sf.getFilename());
					ResultSet innerRS = ps.executeQuery();
					// Only the first row, the highest score, is read.
					innerRS.next();
					sc = innerRS.getLong(1);
					innerRS.close();
					ps.clearParameters();
				}
				
				// fill in score hashes
				if (score.containsKey(caplc)) {
					HashMap temp = (HashMap)score.get(caplc);
					Object out = temp.put(subNr, new Long(sc));
					if (out != null) {
						System.err.println("Duplicate key in score for caplc '" + caplc + "' and subnumber '" + subNr + "'!");
					}
				} else {
					HashMap temp = new HashMap();
					temp.put(subNr, new Long(sc));
					score.put(caplc, temp);
				}
				
				if (specCount.containsKey(caplc)) {
					Integer temp = (Integer)specCount.get(caplc);
					temp = new Integer(temp.intValue() + 1);
					specCount.put(caplc, temp);
				} else {
					specCount.put(caplc, new Integer(1));
				}
				
				if (sf.getIdentified() > 0) {
					if (idSpecCount.containsKey(caplc)) {
						Integer temp = (Integer)idSpecCount.get(caplc);
						temp = new Integer(temp.intValue() + 1);
						idSpecCount.put(caplc, temp);
					} else {
						idSpecCount.put(caplc, new Integer(1));
					}
				} else {
					// A zero entry makes every run with spectra appear in the identified-count
					// file even when none of its spectra were identified.
					if (!idSpecCount.containsKey(caplc)) {
						idSpecCount.put(caplc, new Integer(0));
					}
				}
				
				// fill in precursor intensity hashes
				double intensity = mgf.getIntensity();
				if (precInt.containsKey(caplc)) {
					HashMap temp = (HashMap)precInt.get(caplc);
					Object out = temp.put(subNr, new Double(intensity));
					if (out != null) {
						System.err.println("Duplicate key in precInt for caplc '" + caplc + "' and subnumber '" + subNr + "'!");
					}
				} else {
					HashMap temp = new HashMap();
					temp.put(subNr, new Double(intensity));
					precInt.put(caplc, temp);
				}
				
				if (totalPrecInt.containsKey(caplc)) {
					double temp = ((Double)totalPrecInt.get(caplc)).doubleValue();
					totalPrecInt.put(caplc, new Double(temp + intensity));
				} else {
					totalPrecInt.put(caplc, new Double(intensity));
				}
				
				// get precursor charge
				int charge = mgf.getCharge();
				
				// fill in precursor charge hash
				if (precCharge.containsKey(caplc)) {
					HashMap temp = (HashMap)precCharge.get(caplc);
					Object out = temp.put(subNr, new Integer(charge));
					if (out != null) {
						System.err.println("Duplicate key in precCharge for caplc '" + caplc + "' and subnumber '" + subNr + "'!");
					}
				} else {
					HashMap temp = new HashMap();
					temp.put(subNr, new Integer(charge));
					precCharge.put(caplc, temp);
				}
			}
			// All data is in memory by now, so the database resources are released before any file
			// is written.
			rs.close();
			stat.close();
			conn.close();
			
			printSubHashes(tic, "TIC.csv", "TIC for each spectrum (parent NOT included)", uniqueNbrs);
			printSimpleHash(totalTic, "total_specIonCount.csv", "Total fragment intensity per caplc");
			printSubHashes(score, "scores.csv", "Scores for each spectrum (0 is non-ID'ed)", uniqueNbrs);
			printSimpleHash(specCount, "spectrum_count.csv", "Number of fragmentation spectra recorded");
			printSimpleHash(idSpecCount, "IDed_spectrum_count.csv", "Number of identified spectra recorded");
			printSimpleHash(totalPrecInt, "total_precint.csv", "Total precursor intensity per caplc");
			printSubHashes(precInt, "precursor_intensity.csv", "Precursor ion intensity", uniqueNbrs);
			printSubHashes(precCharge, "precursor_charge.csv", "Precursor ion charge", uniqueNbrs);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prints a simple HashMap to file.
	 * 
	 * @param aData   the HashMap
	 * @param aFilename the filename
	 * @param aTitle  the title written at the top of the file
	 */
	private static void printSimpleHash(HashMap aData, String aFilename, String aTitle) {
		try {
			// FileWriter without append replaces any earlier file of the same name.
			BufferedWriter bw = new BufferedWriter(new FileWriter(iOutput + "/" + aFilename));
			bw.write(aTitle + "\n\n");
			
			// sort results in tree and iterate them
			TreeSet ts = new TreeSet(aData.keySet());
			Iterator iter1 = ts.iterator();
			while (iter1.hasNext()) {
				Object o = iter1.next();
				// Each line is "key;value", for example "12;37" for 37 spectra in run 12.
				bw.write(o + ";" + aData.get(o) + "\n");
			}
			bw.flush();
			bw.close();
		} catch (IOException ioe) {
			System.err.println("Unable to write '" + aFilename + "': " + ioe.getMessage());
		}
	}
	
	/**
	 * Prints a combined HashMap to file.
	 * 
	 * @param aData  the main hashtable, consisting of HashMaps as values
	 * @param aFilename the filename
	 * @param aTitle  the title written at the top of the file
	 * @param uniqueNbrs  the subnumbers used as columns
	 */
	private static void printSubHashes(HashMap aData, String aFilename, String aTitle, HashMap uniqueNbrs) {
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(iOutput + "/" + aFilename));
			bw.write(aTitle + "\n\n");
			
			// sort results in tree and iterate the main hash
			TreeSet ts = new TreeSet(aData.keySet());
			Iterator iter1 = ts.iterator();
			int count = 0;
			while (iter1.hasNext()) {
				// Sorted ascending by run number, one output row per run.
				Integer caplc = (Integer)iter1.next();
				HashMap temp = (HashMap)aData.get(caplc);
				
				// sort results in tree and iterate the HashMap
				TreeSet ts2 = new TreeSet(uniqueNbrs.keySet());
				Iterator iter2 = ts2.iterator();
				
				// write header
				if (count == 0) {
					bw.write("CapLC;");
					while (iter2.hasNext()) {
						String s = (String)iter2.next();
						bw.write(s + ";");
					}
					bw.write("\n");
					// The header loop used up the iterator, so a fresh one is needed for the first
					// data row.
					iter2 = ts2.iterator();
				}
				bw.write(caplc + ";");
				while (iter2.hasNext()) {
					String s = (String)iter2.next();
					Object o = temp.get(s);
					// A subnumber absent from this run leaves an empty cell, keeping later columns
					// in place.
					String value = "";
					if (o != null) value = o.toString();
					bw.write(value + ";");
				}
				bw.write("\n");
				count++;
			}
			bw.flush();
			bw.close();
		} catch (IOException ioe) {
			System.err.println("Unable to write '" + aFilename + "': " + ioe.getMessage());
		}
	}
}
