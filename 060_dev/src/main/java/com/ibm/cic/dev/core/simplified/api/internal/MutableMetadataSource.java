/*
 * Reads authoring metadata files from disk, parses them with CICParser and files the results into
 * the per-kind lists inherited from MetadataSource. addMetadata chooses a path by extension: a jar
 * is parsed only if it holds an offering entry, while assembly, offering, su and fix files are
 * parsed as XML streams. Both paths end in addContent, which stamps the file location on the
 * content and passes it to mapContent. Parse, read and configuration failures become
 * CoreExceptions carrying an error status.
 */
package com.ibm.cic.dev.core.simplified.api.internal;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.ICicResolver;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.internal.CICParser;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.xml.core.FileUtility;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.simplified.api.IMutableMetadataSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.xml.sax.SAXException;

public class MutableMetadataSource extends MetadataSource implements IMutableMetadataSource {
	
	public MutableMetadataSource() {
		super();
	}

	public void addMetadata(File f) throws CoreException {
		String ext = FileUtility.getExt(f);
		// Extensions are compared with their leading dot; a file with any other extension is
		// ignored without error.
		if (".jar".equals(ext)) {
			// A jar with no entry ending in .offering, or one that cannot be opened, is skipped
			// silently rather than reported.
			if (isOfferingJar(f)) {
				CICParser parser = new CICParser(CICDevCore.getDefault().getBundle().getBundleContext());
				try {
					ICicResolver resolver =  parser.parseJar(f);
					IContent content = resolver.getContent();
					addContent(content, f);
					
				} catch (IOException e) {
					IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.MutableMetadataSource_err_jar_parse, e);
					throw new CoreException(err);
				} catch (SAXException e) {
					IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.MutableMetadataSource_err_jar_parse, e);
					throw new CoreException(err);
				} catch (ParserConfigurationException e) {
					IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.MutableMetadataSource_err_internal, e);
					throw new CoreException(err);
				}
			}
			
		} else if (".assembly".equals(ext) || ".offering".equals(ext) || ".su".equals(ext) || ".fix".equals(ext)) {
			FileInputStream fin = null;
			BufferedInputStream bin = null;
			IStatus err;
			try {
				fin = new FileInputStream(f);
				bin = new BufferedInputStream(fin);
				CICParser parser = new CICParser(CICDevCore.getDefault().getBundle().getBundleContext());
				// The parser gets the absolute path along with the stream; a null result is
				// skipped rather than added.
				IContent content = parser.parse(bin, f.getAbsolutePath());
				if (content != null) {
					addContent(content, f);
				}
			} catch (FileNotFoundException e) {
				err = CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.MutableMetadataSource_err_file_not_found, f.getAbsolutePath()), e);
				throw new CoreException(err);
			} catch (SAXException e) {
				err = CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.MutableMetadataSource_err_file_not_parsed, f.getAbsolutePath()), e);
				throw new CoreException(err);
			} catch (IOException e) {
				err = CICDevCore.getDefault().createErrorStatus(Messages.MutableMetadataSource_err_file_read +f.getAbsolutePath(), e);
				throw new CoreException(err);
			} catch (ParserConfigurationException e) {
				err = CICDevCore.getDefault().createErrorStatus(Messages.MutableMetadataSource_err_internal, e);
				throw new CoreException(err);
			} finally {
				// The buffered stream is closed before the file stream it wraps.
				FileUtil.close(bin);
				FileUtil.close(fin);
				bin = null;
				fin = null;
			}
			
		}
	}

	/**
	 * Synchronized, so calls on one instance run one at a time; addMetadata itself is not
	 * synchronized. The location is set first, so content matching none of the four kinds still
	 * gets a location and still reaches mapContent. Checks run offering, assembly, SU, fix, and
	 * the first match wins.
	 */
	public synchronized void addContent(IContent content, File f) {
		content.setLocation(new CicFileLocation(f.getAbsolutePath()));
		if (content instanceof IOffering) {
			fOfferings.add(content);
		} else if (content instanceof IAssembly) {
			fAssemblies.add(content);
		} else if (content instanceof IShareableUnit) {
			fSUs.add(content);
		} else if (content instanceof IFix) {
			fFixes.add(content);
		}
		mapContent(content,f);
		
	}

	/**
	 * Reads entries in order and returns true at the first name ending in .offering; any I/O
	 * failure, including a missing file, yields false.
	 */
	private boolean isOfferingJar(File f) {
		JarInputStream jin = null;
		FileInputStream fin = null;
		
		try {
			fin = new FileInputStream(f);
			jin = new JarInputStream(fin);
			JarEntry next = jin.getNextJarEntry();
			while (next != null) {
				String name = next.getName();
				if (name.endsWith(".offering")) { //$NON-NLS-1$
					return true;
				}
				next = jin.getNextJarEntry();
			}
		} catch (FileNotFoundException e) {
			// skip
		} catch (IOException e) {
			// skip
		} finally {
			FileUtil.close(jin);
			FileUtil.close(fin);
			jin = null;
			fin = null;	
		}
		return false;
	}
	
	/**
	 * Empties the four per-kind lists that addContent fills.
	 */
	public void clear() {
		fOfferings.clear();
		fSUs.clear();
		fAssemblies.clear();
		fFixes.clear();
	}

}
