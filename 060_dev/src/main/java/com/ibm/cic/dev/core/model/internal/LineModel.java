package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Contains a list of lines read from a file. This is used for resources which
 * do not have well-defined structure. The lines within the model can be
 * manipulated, rewriting the list by calling the write method.
 */
public class LineModel {
	/**
	 * fLines is replaced by null in dispose, so every method that uses it throws
	 * NullPointerException after dispose.
	 */
	private File fFile;
	private ArrayList<String> fLines;
	public LineModel(File f) {
		this.fFile = f;
		fLines = new ArrayList<String>();
	}
	
	/**
	 * Read the model's file. Any unwritten content will be lost.
	 * @throws IOException
	 */
	public void read() throws IOException {
		// Clearing first makes a repeated read replace the lines rather than append to them.
		fLines.clear();
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(fFile);
			byte[] buffer = new byte[256];
			int read = fin.read(buffer);
			StringBuffer line = new StringBuffer();
			boolean afterCR = false;
			while (read > 0) {
				for (int i = 0; i < read; i++) {
					// Each '\r', '\n' or '\r' '\n' pair ends the current line and is not stored. Masking with
					// 0xFF maps each byte 0-255 to the same char code, which the Latin-1 writer in
					// writeTo turns back into that byte.
					boolean skip = afterCR && buffer[i] == '\n';
					afterCR = buffer[i] == '\r';
					if (skip)
						continue;
					if ((char)buffer[i] == '\r' || (char)buffer[i] == '\n') {
						fLines.add(line.toString());	
						line.setLength(0);
					}
					else
						line.append((char)(buffer[i] & 0xFF));
				}
				read = fin.read(buffer);	
			}
			// Text after the last line break is kept as a final line. A trailing break adds no
			// empty line.
			if (line.length() > 0)
				fLines.add(line.toString());
		} catch (IOException e) {
			throw e;
		}finally {
			// Close failures are ignored so they cannot replace an exception thrown while reading.
			try {
				if (fin != null) {
					fin.close();
					fin = null;
				}
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Clear the model contents. Once called this instance must be
	 * thrown away.
	 */
	public void dispose() {
		fLines.clear();
		fFile = null;
		fLines = null;
	}
	
	/**
	 * Get the number of lines read from the file.
	 * @return the line count
	 */
	public int lineCount() {
		return fLines.size();
	}
	
	/**
	 * Get the line at the given index in the file.
	 * @param index 0 based index of line to get.
	 * @return the line.
	 */
	public String getLine(int index) {
		return fLines.get(index);
	}
	
	/**
	 * Get an iterator of lines contained in the model.
	 * @return the iterator.
	 */
	public Iterator lineIterator() {
		return fLines.iterator();
	}
	
	/**
	 * Add a line to the end of the current set of lines. This does not
	 * cause the model to be written to the file - {@link #write()} must
	 * be called to do so.
	 * @param line
	 */
	public void appendLine(String line) {
		fLines.add(fLines.size(), line);
	}
	
	/**
	 * Add a line as the given position, causing all subsequent lines
	 * to shift. This does not
	 * cause the model to be written to the file - {@link #write()} must
	 * be called to do so.
	 * @param idx 0-based index to insert the specfied line at.
	 * @param line
	 */
	public void insert(int idx, String line) {
		fLines.add(idx, line);
	}
	
	/**
	 * Set a line in the model at the given index.
	 * @param line the index to replace
	 * @param content the new contents
	 */
	public void setLine(int line, String content) {
		fLines.set(line, content);
	}
	
	/**
	 * Write the line model back to the file. This rewrites the
	 * file contents with the current lines in the model.
	 * @throws IOException
	 */
	public void write() throws IOException {
		writeTo(fFile);
	}
	
	public void writeTo(File f) throws IOException {
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(Encodings.LATIN1.writer(f));
			Iterator iter = lineIterator();
			while (iter.hasNext()) {
				String l = (String) iter.next();
				// println ends every line, the last one included, with the platform line
				// separator, whatever separator the file used before.
				writer.println(l);
			}
			writer.flush();
		} catch (IOException e) {
			throw e;
		}
		finally {
			FileUtil.close(writer);
		}
	}
	
	/**
	 * Remove content line content from the model.
	 * @param startline
	 * @param count
	 */	
	public void removeLines(int startline, int count) {
		for (int i = startline; i < startline + count; i++)
			fLines.remove(startline);	
	}
}
