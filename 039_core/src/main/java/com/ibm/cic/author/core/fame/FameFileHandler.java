/*
 * Loads a parameter template into memory as one string per line, lets callers comment out or
 * rewrite entries in place, and then writes the edited lines to an output file. Each constructor
 * reads the whole template at once. Entries are found by text matching: a parameter header is a
 * trimmed line that is the name alone or the name followed by a space, a child value is "name="
 * anywhere on a line, and an info type is the name in double quotes. Edits change only the
 * in-memory list, so outputToFile must be called after them. Lines given to addLine are kept apart
 * and appended at the end.
 */
package com.ibm.cic.author.core.fame;

import com.ibm.cic.common.logging.ExceptionUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FameFileHandler {
	/**
	 * Template lines without line terminators, in file order; every edit method rewrites entries
	 * of this list by index.
	 */
	private List fileContents;
	/**
	 * Extra lines from addLine, written after the template and only when at least one was added.
	 */
	private List additionalLines;
	private File outputFile;
	
	public FameFileHandler(URL urlToTemplate, File outputFile) {
		this.outputFile = outputFile;
		fileContents = new ArrayList();
		additionalLines = new ArrayList();
		
		try {
			// Reads with the platform default charset; if reading fails, the list keeps whatever
			// lines were read before the failure.
			InputStream in = urlToTemplate.openStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(in));
	
			String line;
			while ((line = br.readLine()) != null) {
				fileContents.add(line);
			}
	
			in.close();
		}
		catch (Exception e) {
		}
	}
	
	public FameFileHandler(File templateFile, File outputFile) {
		this.outputFile = outputFile;
		fileContents = new ArrayList();
		additionalLines = new ArrayList();
		
		try {
			FileInputStream in = new FileInputStream(templateFile);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
	
			String line;
			while ((line = br.readLine()) != null) {
				fileContents.add(line);
			}
	
			// Closes the file stream opened here; on failure the error is logged and the lines
			// read so far are kept.
			in.close();
		}
		catch (Exception e) {
			ExceptionUtil.debugLogToReview(e);
		}
	}
	
	public FameFileHandler(InputStream in, File outputFile) {
		this.outputFile = outputFile;
		fileContents = new ArrayList();
		additionalLines = new ArrayList();
		
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
	
			String line;
			while ((line = br.readLine()) != null) {
				fileContents.add(line);
			}
	
			// The caller's stream is read to its end and closed here, so the caller must not reuse
			// it.
			in.close();
		}
		catch (Exception e) {
			ExceptionUtil.debugLogToReview(e);
		}
	}
	
	/**
	 * Only the first line that is a header for param or contains "param=" gets a "#" prefix,
	 * placed before any indentation. For example, "  name value" becomes "#  name value".
	 */
	public void commentParameter(String param) {
		for (int i = 0; i < fileContents.size(); i++) {
			String line = (String) fileContents.get(i);
			if (lineStartsWithParameter(line, param) || lineContainsParameter(line, param)) {
				line = "#" + line;
				fileContents.set(i, line);
				break;
			}
		}
	}
	
	/**
	 * For each header of param, scans forward until the quoted info type appears or the block
	 * ends. On a match, every line from the header up to the block end is prefixed with "#". A
	 * commented header no longer matches, so it is not processed twice.
	 */
	public void commentParameter(String param, String infoType) {
		for (int i = 0; i < fileContents.size(); i++) {
			String line = (String) fileContents.get(i);
			if (lineStartsWithParameter(line, param)) {
				int start = i;
				int end = fileContents.size();
				
				String innerLine = null;
				boolean comment = false;
				
				//check to see if the whole parameter has the correct infotype
				for (int j = i; j < fileContents.size(); j++) {
					innerLine = (String) fileContents.get(j);
					
					if (lineContainsInfoType(innerLine, infoType)) {
						comment = true;
						break;
					}
					else if (j != start && parameterIsOver(innerLine)){
						break;
					}
				}
				
				//comment the whole parameter
				if (comment) {
					// end starts as the list size, so a block with no closing line is commented
					// through to the last line.
					for (int j = start; j < fileContents.size(); j++) {
						innerLine = (String) fileContents.get(j);
								
						if (j != start && parameterIsOver(innerLine)){
							end = j;
							break;
						}
						
					}
				
					for (int j = start; j < end; j++) {
						innerLine = "#" + (String) fileContents.get(j);
						fileContents.set(j, innerLine);
					}
						
				}
			}
		}
	}
	
	/**
	 * A block ends at a line whose first character, before trimming, is "-", or at a blank line.
	 */
	private boolean parameterIsOver(String line) {
		if (line.startsWith("-") || line.trim().equals("")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Replaces the whole first header line with the name, a space and the quoted value, dropping
	 * indentation and any trailing text. For example, ("x", "a b") gives x "a b". The value is not
	 * escaped.
	 */
	public void replaceSimpleParameter(String param, String value) {
		for (int i = 0; i < fileContents.size(); i++) {
			String line = (String) fileContents.get(i);
			if (lineStartsWithParameter(line, param)) {
				line = simpleParamReplace(param, value);
				fileContents.set(i, line);
				break;
			}
		}
	}
	
	/**
	 * Do not include a trailing * for any child parameter name
	 */
	public void replaceChildParameter(String parentParam, String childParam, String value) {
		if (value != null) {
			// The value is used as a replaceFirst replacement, where a lone backslash is an
			// escape and a dollar sign a group reference, so each backslash is doubled and each
			// dollar sign escaped. For example, C:\dir is passed as C:\\dir and
			// written as C:\dir.
			value = value.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\$", "\\\\\\$");
		}
		
		for (int i = 0; i < fileContents.size(); i++) {
			String line = (String) fileContents.get(i);
			// Only the first parent header is used. The child search runs from that header to the
			// end of the file and is not stopped at the block end.
			if (lineStartsWithParameter(line, parentParam)) {
				for (int j = i; j < fileContents.size(); j++) {
					line = (String) fileContents.get(j);
					if (lineContainsParameter(line, childParam)) {
						line = childParamReplace(line, childParam, value);
						fileContents.set(j, line);
						return;
					}
				}
				return;
			}
		}
	}
	
	/**
	 * Runs three nested forward scans: the parent header, then the first line after it holding the
	 * quoted info type, then the first "infoValue=" line from there. The new value is escaped as
	 * in replaceChildParameter. Only the first parent header is considered.
	 */
	public void replaceInfoValue(String parentParam, String infoType, String infoValue) {
		for (int i = 0; i < fileContents.size(); i++) {
			String line = (String) fileContents.get(i);
			if (lineStartsWithParameter(line, parentParam)) {
				for (int j = i; j < fileContents.size(); j++) {
					line = (String) fileContents.get(j);
					if (lineContainsInfoType(line, infoType)) {
						for (int k = j; k < fileContents.size(); k++) {
							line = (String) fileContents.get(k);
							if (lineContainsParameter(line, "infoValue")) {
								line = childParamReplace(line, "infoValue", infoValue == null ? null : infoValue.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\$", "\\\\\\$"));
								fileContents.set(k, line);
								return;
							}
						}
						return;
					}
				}
				return;
			}
		}
	}
	
	private String simpleParamReplace(String param, String value) {
		return param + " " + "\"" + value + "\"";
	}
	
	private String childParamReplace(String line, String param, String value) {
		// The name is inserted into the regular expression unescaped, and the quoted value it
		// matches may contain no quote characters. Because matching is by substring, child "id"
		// also matches uid="7".
		return line.replaceFirst(param + "=\"([^\"])*\"", param + "=\"" + value + "\"");
	}
	
	private boolean lineStartsWithParameter(String line, String param) {
		// When the lengths are equal, only an exact match can succeed; otherwise the name must be
		// followed by a space, so "nameX" and a tab separator do not match.
		if (param.length() == line.trim().length()) {
			if (line.trim().equals(param)) {
				return true;
			}
		}
		else if (line.trim().startsWith(param + " ")) {
			return true;
		}
		
		return false;
	}
	
	private boolean lineContainsParameter(String line, String param) {
		if (line.trim().indexOf(param + "=") != -1) {
			return true;
		}
		
		return false;
	}
	
	private boolean lineContainsInfoType(String line, String param) {
		if (line.trim().indexOf("\"" + param + "\"") != -1) {
			return true;
		}
		
		return false;
	}
	
	public void addLine(String line) {
		additionalLines.add(line);
	}
	
	/**
	 * Overwrites the output file using the platform line separator. When added lines exist, a
	 * blank line and a three-line banner precede them. Any I/O failure is rethrown as
	 * IllegalStateException carrying the path.
	 */
	public void outputToFile() {
		Iterator iter = fileContents.iterator();
		Iterator additionalLineIter = additionalLines.iterator();

		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(outputFile));
			
			while (iter.hasNext()) {
				out.write((String) iter.next());
				out.newLine();
			}
			
			if (additionalLineIter.hasNext()) {
				out.newLine();
				out.write("##################################################################################################################");
				out.newLine();
				out.write("# Additional Parameters added to template");
				out.newLine();
				out.write("##################################################################################################################");
				out.newLine();
				
				while (additionalLineIter.hasNext()) {
					out.write((String) additionalLineIter.next());
					out.newLine();
				}
			}
			  
			out.flush();
			out.close();
		}
		catch (Exception e) {
			throw new IllegalStateException("Unable to write " + outputFile.getAbsolutePath(), e);
		}
	}

}
