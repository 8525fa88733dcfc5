package com.ibm.cic.author.eclipse.reader;

/**
 * A reader of Eclipse content (an install, an RCP application or an update site) that turns it
 * into metadata.
 */
public interface IEclipseReader {
}
