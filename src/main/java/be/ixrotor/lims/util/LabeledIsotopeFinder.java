/*
 * Reads every ".cuc" file in the folder given as first argument into MSScan objects keyed by scan
 * ID, builds a PeptideFinder for each scan and writes all potential peptides to a text file.
 * Within each scan it then sorts the peptide masses and looks for pairs about 4 apart, handing
 * each pair to a Validator when a validator CSV was given as second argument and counting the
 * pairs it accepts. The steps run strictly in this order, and any exception ends the program with
 * exit code 1.
 */
package be.ixrotor.lims.util;

import be.ixrotor.lims.util.msscanner.MSScan;
import be.ixrotor.lims.util.msscanner.PeptideFinder;
import be.ixrotor.lims.util.msscanner.PotentialPeptide;
import be.ixrotor.lims.util.msscanner.Validator;
import be.ixrotor.util.io.FilenameExtensionFilter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class parses a set of MS scans and uses them
 * to find potential peptides and heavy/light peptide couples.
 *
 */

public class LabeledIsotopeFinder {
	
	/**
	 * Starts it all.
	 */
	public static void main(String[] args) {
		// printUsage exits the JVM, so nothing below runs without a folder argument.
		if (args == null || args.length == 0) {
			printUsage();
		}
		
		try {
			// obtain list of files
			File rootFolder = new File(args[0]);
			// listFiles gives null when the path is not a readable folder; that case is handled
			// together with an empty result.
			File[] files = rootFolder.listFiles(new FilenameExtensionFilter(".cuc"));
			
			if (files == null || files.length == 0) {
				System.err.println("\n\nNo MS-scan files found in folder '" + args[0] + "'.\nExiting.\n\n");
				System.exit(1);
			}
			
			// initialize validator
			Validator validator = null;
			// Without a validator the pair search still runs, but nothing is validated or counted.
			if (args.length > 1 && args[1] != null) {
				validator = new Validator(args[1]);
				System.out.println("\n\nRead validator document '" + args[1] + "'.");
			}
			
			// Parse all the MS scan files
			HashMap masterHash = new HashMap(files.length);
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				MSScan scan = new MSScan(file);
				
				// A later scan with the same ID replaces the earlier one, so the committed count
				// can be smaller than the file count.
				Object value = masterHash.put(scan.getScanID(), scan);
				if (value != null) {
					System.err.println(" * Duplicate value for scan number '" + scan.getScanID() + "'!!!");
				}
			}
			System.out.println("\n\nParsed " + files.length + " MS scan files and committed " + masterHash.size() + " scans to memory.");
			
			// Look for the peptides
			HashMap master2 = new HashMap(masterHash.size());
			Iterator iter = masterHash.keySet().iterator();
			int counter = 0;
			// One progress dot per 2% of scans; below 50 scans step is 0 and the guard prevents a
			// modulo by zero.
			int step = masterHash.size()/50;
			System.out.print("\nProcessing scans for peptides...");
			while (iter.hasNext()) {
				String key = (String)iter.next();
				MSScan scan = (MSScan)masterHash.get(key);
				master2.put(key,new PeptideFinder(scan));
				counter++;
				if (step > 0 && counter % step == 0)
					System.out.print(".");
			}
			masterHash = null;
			
			int sum = 0;
			Iterator iter2 = master2.keySet().iterator();
			BufferedWriter bw = new BufferedWriter(new FileWriter("h:/temp/peptides.txt"));
			while (iter2.hasNext()) {
				String key = (String)iter2.next();
				PeptideFinder pf = (PeptideFinder)master2.get(key);
				sum += pf.size();
				
				HashMap pots = pf.getPotentialPeptides();
				Iterator iterInner = pots.values().iterator();
				while (iterInner.hasNext()) {
					PotentialPeptide potentialPeptide = (PotentialPeptide)iterInner.next();
					bw.write(potentialPeptide.toString() + "\n");
				}
			}
			bw.flush();
			bw.close();
			System.out.println("\nSuccessfully processed " + counter + " scans.\nFound " + sum + " potential peptides in the data.\n");
			
			// Sort peptides
			System.out.println("Sorting potential peptides mass list...");
			Iterator scanList = master2.keySet().iterator();
			int validCount = 0;
			while (scanList.hasNext()) {
				String key = (String)scanList.next();
				PeptideFinder lPeptideFinder = (PeptideFinder)master2.get(key);
				
				// get all the masses
				HashMap potPeps = lPeptideFinder.getPotentialPeptides();
				// The map keys are Double masses; copying them into a primitive array allows
				// Arrays.sort.
				double[] masses = new double[potPeps.size()];
				Iterator peptides = potPeps.keySet().iterator();
				int inc = 0;
				while (peptides.hasNext()) {
					Double lDouble = (Double)peptides.next();
					masses[inc] = lDouble.doubleValue();
					inc++;
				}
				
				// sort them!
				Arrays.sort(masses);
				
				// hunt for heavy couples
				double errorMargin = 0.1;
				for (int i = 0; i < masses.length; i++) {
					double lMass = masses[i];
					for (int j = i + 1; j < masses.length; j++) {
						double delta = masses[j] - lMass;
						// For masses 1000.00 and 1004.05 the delta of 4.05 falls in the window; a
						// delta of 4.2 ends the inner loop.
						if (delta >= (4-errorMargin) && delta <= (4+errorMargin)) {
							if (validator != null) {
								// The first four characters of the scan ID go to the validator;
								// looking up with a new Double works because Double keys compare
								// by value.
								boolean validated = validator.validate(key.substring(0,4),(PotentialPeptide)potPeps.get(new Double(lMass)),(PotentialPeptide)potPeps.get(new Double(masses[j])));
								if (validated) validCount++;
							}
						} else if (delta >= (4+errorMargin)) {
							// masses are sorted, so no later mass can fall in the window
							break;
						}
					}
				}
			}
			
			if (validator != null) {
				System.out.println("Found " + validCount + " valid couples.");
				// Printed only with a validator; the second figure comes from the validator's own
				// count.
				System.out.println(validator.getNotvalidatedCount() + " couples were not found by the program!");
			}
		} catch (Exception e) {
			System.err.println("\n\nSomething went horribly wrong:");
			System.err.println(e.getMessage() + "\n");
			e.printStackTrace();
			System.err.println("\n\n");
			System.exit(1);
		}
	}
	
	/**
	 * Prints the usage.
	 */
	private static void printUsage() {
		System.err.println("\n\nUsage:\n\tLabeledIsotopeFinder <ms_scans_root_path> [<validator_csv_file>]\n\n");
		System.exit(1);
	}
}
