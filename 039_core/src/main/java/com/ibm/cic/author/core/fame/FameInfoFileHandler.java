/*
 * Collects readme messages about generated parameter files and writes them, with totals, to one
 * file. Lines are kept in the order they were added. startParameterFile adds an underlined
 * heading, and each message helper formats its text and passes it to addMessage, which prefixes
 * the severity label and increments the matching counter. outputToFile writes a fixed title, the
 * three totals and then every collected line, so the totals reflect only messages added before
 * that call.
 */
package com.ibm.cic.author.core.fame;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FameInfoFileHandler {
	private int numErrors;
	private int numWarnings;
	private int numInfoMessages;
	private List infoLines;
	private File outputFile;
	
	/**
	 * Severity codes used only for comparison in the counter and prefix helpers; addMessage
	 * accepts any int.
	 */
	public final static int ERROR = -1;
	public final static int INFO = 1;
	public final static int WARNING = 2;
	
	public FameInfoFileHandler(File file) {
		infoLines = new ArrayList();
		outputFile = file;
		numWarnings = 0;
		numInfoMessages = 0;
		numErrors = 0;
	}
	
	public void startParameterFile(String parameterFileName) {
		String messageString = "Messages for " + parameterFileName;
		// The blank line separates this section from the previous file's messages.
		infoLines.add("");
		infoLines.add(messageString);
		// The dash line matches the heading length. For example, "Messages for a.paramFile" is 24
		// characters and gets 24 dashes.
		infoLines.add(generateSeparator(messageString.length()));
	}
	
	private String generateSeparator(int numDashes) {
		String separator = "";
		for (int i = 0; i < numDashes; i++) {
			separator = separator + "-";
		}
		
		return separator;
	}
	
	private void incrementMessageCounter(int messageType) {
		if (messageType == ERROR) {
			numErrors++;
		}
		else if (messageType == INFO) {
			numInfoMessages++;
		}
		else if (messageType == WARNING) {
			numWarnings++;
		}
	}
	
	private String getMessageString(int messageType) {
		if (messageType == ERROR) {
			return "ERROR: ";
		}
		else if (messageType == INFO) {
			return "INFO: ";
		}
		else if (messageType == WARNING) {
			return "WARNING: ";
		}
		
		// An unknown type gets no prefix, and incrementMessageCounter counts it under no total.
		return "";
	}
	
	public void addRequiredParameterNotFoundMessage(String parameter) {
		addMessage(ERROR, "'" + parameter + "' could not be generated. This parameter must be inputted manually.");
	}
	public void addRequiredChildNotFoundMessage(String parent, String child) {
		addMessage(ERROR, "'" + parent + "' requires child parameter '" + child + 
				"' and thus was not generated. This parameter must be inputted manually.");
	}
	
	public void addOptionalParameterNotFoundMessage(String parameter) {
		addMessage(WARNING, "'" + parameter + "' could not be generated. If necessary, this parameter will need to be added manually.");
	}
	
	public void addOptionalParameterNotFoundMessage(String parameter, String infoType) {
		addMessage(WARNING, "'" + parameter + "' infoType='" + infoType + "' could not be generated. If necessary, this parameter will need to be added manually.");
	}
	
	public void addMessage(int messageType, String message) {
		infoLines.add(getMessageString(messageType) + message);
		incrementMessageCounter(messageType);
	}
	
	public void addParameterMissingRequiredParameter(String parameter, String requiredParameters) {
		addMessage(ERROR, "'" + parameter + "' relies on the result of parameter(s) '" +
				requiredParameters + "', which could not be generated. This parameter must be inputted manually.");
	}
	public void addUsedDifferentParameterMessage(String parameterReplaced, String parameterUsed) {
		addMessage(INFO, parameterReplaced + " used the value provided for " + parameterUsed);
	}
	public void addGeneratedParameterMessage(String parameter) {
		// Generated values are reported as warnings, not info, so they appear in the WARNINGS
		// total.
		addMessage(WARNING, parameter + " was generated from offering metadata. Doublecheck that the information is correct.");
	}
	
	public void outputToFile() {
		Iterator iter = infoLines.iterator();

		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(outputFile));
			out.write("Readme for Fame Files");
			out.newLine();
			out.write("---------------------");
			out.newLine();
			// The tabs align the three totals into a column.
			out.write("Total ERRORS: \t\t" + String.valueOf(numErrors));
			out.newLine();
			out.write("Total WARNINGS: \t" + String.valueOf(numWarnings));
			out.newLine();
			out.write("Total INFO: \t\t" + String.valueOf(numInfoMessages));
			out.newLine();
	
			while (iter.hasNext()) {
				out.write((String) iter.next());
				out.newLine();
			}
			  
			out.flush();
			out.close();
		}
		catch (Exception e) {
			throw new IllegalStateException("Unable to write " + outputFile.getAbsolutePath(), e);
		}
	}

}
