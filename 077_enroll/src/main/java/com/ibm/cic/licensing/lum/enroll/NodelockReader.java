/*
 * Reads a nodelock file line by line into a NodelockData. A line with the comment header starts a
 * new entry and supplies its ID, version and try-and-buy flag. The next line with the fixed prefix
 * completes that entry and adds it to the list; all other lines are skipped. If the file is
 * missing or unreadable, the error is printed and the entries read so far are returned.
 */
package com.ibm.cic.licensing.lum.enroll;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the NodeLock file into a NodelockData.
 */
public class NodelockReader {
	
	public static NodelockData getNodelockData(String nodelockPath){
		NodelockData nodelockdata = parse(nodelockPath);
		return nodelockdata;
	}

	private static NodelockData parse(String loc)
	{
		NodelockData nodelockdata = new NodelockData();
		
		// retain order all the way through
		// maintain the 1:1 relation between comments and actual lines
		try {
			FileReader freader = new FileReader(loc); 
			BufferedReader breader = new BufferedReader(freader,4096);
			String line = null;
			// Gives a prefixed line that comes before any comment an entry object to fill.
			NodelockData.NodelockEntry entry = nodelockdata.new NodelockEntry();
			while((line=breader.readLine())!=null){
				if(line.startsWith("#[IBMSDPIM]")){
					entry = nodelockdata.new NodelockEntry();
					entry.setCommentline(line);
					entry.setLumid(getLumId(line));
					entry.setLumversion(getLumVersion(line));
					entry.setTryAndBuy(getLumTryAndBuy(line));
				} else if (line.startsWith("7ff2aa10b91c.02.45.64.43.f1.00.00.00")){
					entry.setNodelockline(line);
					nodelockdata.getContent().add(entry);
				}
			}
			breader.close();
			freader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
       
        return nodelockdata;
	}
	
	private static String getLumId(String line){
		String[] fields = line.split(" ");
		// Needs more than three space-separated fields, or returns null. For example, "#[IBMSDPIM]
		// 123 7.0 12/31/2010 Name NODELOCK" gives 123 here and 7.0 from getLumVersion.
		if(fields.length>3){
			return fields[1];
		} else {
			return null;
		}
	}
	private static String getLumVersion(String line){
		String[] fields = line.split(" ");
		if(fields.length>3){
			return fields[2];
		} else {
			return null;
		}
		
	}
	private static boolean getLumTryAndBuy(String line){
		String[] fields = line.split(" ");
		// Uses the last field, so spaces in the product name do not shift it. Only the exact text
		// TryAndBuy counts.
		String tb = fields[fields.length-1];
		return tb.equals("TryAndBuy");
		
	}

}
