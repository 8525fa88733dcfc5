package com.ibm.cic.common.core.internal.utils;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.downloads.TransferUtils;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.Parser;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.xml.sax.SAXException;

public class CicParserUtils {
	/**
	 * Get the CIC object from a file.
	 *  
	 * @param fileName name of the file to parse
	 * @return the parsed <code>IContent</code> object, <code>null</code> if an error occurred
	 */
	public static IContent getObjectFromFile(String fileName) {
		IContent return_value = null;
		try {
			// The stream opened here is not closed by this method.
			return_value = getObjectFromStream(new FileInputStream(new File(fileName)), fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return return_value;
	}
	
	/**
	 * Get the CIC object from an input stream.
	 *  
	 * @param is input stream to use in parsing
	 * @param filePath the path associated with the stream
	 * @return the parsed <code>IContent</code> object, <code>null</code> if an error occurred
	 */
	public static IContent getObjectFromStream(InputStream is, String filePath) {
    	IContent return_value = null;
		Parser parser = new Parser(ComIbmCicCommonCorePlugin.getDefault().getContext());
        try {
        	// A null stream yields null without parsing, which covers getStreamForURL returning
        	// null after a CoreException.
        	if (null != is)
        		return_value = parser.parse(is, filePath);
        } catch (SAXException e) {
        	// SAX errors are logged; IO and configuration errors only go to stderr. All of them
        	// end in a null return.
        	Logger.getGlobalLogger().error(e.getLocalizedMessage(), e);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return return_value;
	}
	
	/**
	 * Get an input stream for the given URL.
	 * 
	 * @param url the URL for which we want the input stream
	 * @return the input stream
	 * @throws FileNotFoundException if the resource cannot be found
	 */
	public static InputStream getStreamForURL(URL url) throws FileNotFoundException {
		InputStream return_value = null;
        try {
			return_value = TransferUtils.getStreamForURL(url, new NullProgressMonitor());
		} catch (FileNotFoundException e) {
			// Rethrown so the caller can tell a missing resource from other failures, which are
			// logged and give null.
			throw e;
		} catch (CoreException e) {
        	Logger.getGlobalLogger().info(e.getLocalizedMessage(), e);
		}
		return return_value;
	}
	
	/**
	 * Get the CIC object from a URL.
	 *  
	 * @param url the url to read the content from
	 * @return the parsed <code>IContent</code> object, <code>null</code> if an error occurred
	 * @throws FileNotFoundException if the resource cannot be found
	 */
	public static IContent getObjectFromFile(URL url) throws FileNotFoundException {
	    // The path part of the URL is passed to the parser as the stream's file path.
	    return getObjectFromStream(CicParserUtils.getStreamForURL(url), url.getPath());
	}
}
