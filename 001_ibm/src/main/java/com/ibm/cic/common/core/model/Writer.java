/*
 * Writes model units as XML through CICWriter: either one unit to a file or stream, or a unit
 * together with the content gathered by ContentCollection into a jar or a directory. Each unit in
 * a jar or directory is stored under a name built from its identity and version plus an extension
 * chosen by its type. There are two versions of getFileExt: one takes an instance and tests it
 * against the interfaces, the other takes a Class. The Class version loads the interface classes
 * by name on first use and keeps them in static fields.
 */
package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.model.internal.CICWriter;
import com.ibm.cic.common.core.model.utils.ContentCollection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * API for writing Offering, Fix, Assembly, ShareableUnit, and InstallableUnit 
 * content wrappers as XML.
 * 
 * @see com.ibm.cic.common.core.model.Parser
 */
public class Writer {

	/** 
	 * Extension for Offering, stored as File content 
	 */
	public final static String OFFERING_EXT = ".offering"; //$NON-NLS-1$
	
	/** 
	 * Extension Fix, stored as File content 
	 */
	public final static String FIX_EXT = ".fix"; //$NON-NLS-1$
	
	/**
	 * Extension for Assembly, stored as File content 
	 */
	public final static String ASSEMBLY_EXT = ".assembly"; //$NON-NLS-1$
	
	/**
	 * Extension for Shareable Units, stored as File content 
	 */
	public final static String SU_EXT = ".su"; //$NON-NLS-1$
	
	/**
	 * Extension for Installable Units, stored as File content 
	 */
	public final static String IU_EXT = ".iu"; //$NON-NLS-1$
	
	/**
	 * Every static write method creates a new CICWriter, so no writer state carries over from one
	 * call to the next.
	 */
	public static void writeOffering(IOffering offering, File outputFile) throws IOException {
        new CICWriter().writeOffering(offering, outputFile);
	}
	
	public static void writeOffering(IOffering offering, OutputStream output) throws IOException {
		new CICWriter().writeOffering(offering, output);
	}

	public static void writeFix(IFix fix, File outputFile) throws IOException {
		new CICWriter().writeFix(fix, outputFile);
	}

	public static void writeFix(IFix fix, OutputStream output) throws IOException {
		new CICWriter().writeFix(fix, output);
	}
	
	public static void write(IContent unit, File outputFile) throws IOException {
		new CICWriter().write(unit, outputFile);
	}
	
	public static void write(IContent unit, OutputStream output) throws IOException {
		new CICWriter().write(unit, output);
	}
	
	public static void writeJar(IContent theUnit, File jarFile) throws IOException {
		// The jar stream is closed in the finally block, even when writing one of the entries
		// fails part way.
		JarOutputStream jos = new JarOutputStream(new FileOutputStream(jarFile));
		try {
			ContentCollection contentCollection = new ContentCollection(theUnit);
			// Each unit becomes one jar entry named by getFileName. If two units share an identity
			// and version, putNextEntry rejects the second one with a ZipException.
			for (Iterator iter = contentCollection.iterator(); iter.hasNext();) {
				IContent content = (IContent) iter.next();
				ZipEntry ze = new ZipEntry(getFileName(content));
				jos.putNextEntry(ze);
				write(content, jos);
				jos.closeEntry();
			}
		} finally {
			jos.close();
		}
	}
	
	public static void writeDir(IContent theUnit, File outputDir) throws IOException {
		// Unlike the other methods, one CICWriter is reused here for every unit in the collection.
		CICWriter modelWriter = new CICWriter();
		// mkdir creates only the last directory level, so the parent of outputDir must already
		// exist. Its result is not checked, and an existing directory is simply reused.
		outputDir.mkdir();
		ContentCollection contentCollection = new ContentCollection(theUnit);
		for (Iterator iter = contentCollection.iterator(); iter.hasNext();) {
			IContent content = (IContent) iter.next();
			modelWriter.write(content, new File(outputDir, getFileName(content)));
		}
	}
	
	public static String getFileName(IContent unit) {
		// For a unit whose identity prints as "a.b" and whose version prints as "1.0", an offering
		// becomes "a.b_1.0.offering".
		return getName(unit) + getFileExt(unit);
	}
	
	public static String getName(IContent unit) {
		return unit.getIdentity().toString() + '_' + unit.getVersion();
	}
	
	public static String getFileExt(IContent unit) {
		// The checks run in the order offering, fix, assembly, shareable unit, installable unit.
		// Any other IContent, such as an ISuFragment, reaches the AssertionError.
		if (unit instanceof IOffering) {
			return OFFERING_EXT;
		} else if (unit instanceof IFix) {
			return FIX_EXT;
		} else if (unit instanceof IAssembly) {
			return ASSEMBLY_EXT;
		} else if (unit instanceof IShareableUnit) {
			return SU_EXT;
		} else if (unit instanceof IInstallableUnit) {
			return IU_EXT;
		} else {
			throw new AssertionError("unexpected unit type: " + unit);
		}
	}
	
	/**
	 * Lazily filled caches for getFileExt(Class). Each one stays null until that method first
	 * needs the type.
	 */
	static Class offeringClass;
	static Class shareableUnitClass;
	static Class assemblyClass;
	static Class fixClass;
	static Class installableUnitClass;
	
	/**
	 * Returns the file extension for this element class;
	 * throws an AssertionError if the class is not a known unit type.
	 */
	public static String getFileExt(Class elementClass) {
		// Each type uses the same three steps: read the cache into a local, load the class by name
		// if the cache is null, then store it. A missing class is reported as
		// NoClassDefFoundError.
		Class offeringType = offeringClass;
		if (offeringType == null) {
			try {
				offeringType = Class.forName("com.ibm.cic.common.core.model.IOffering");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			offeringClass = offeringType;
		}
		// isAssignableFrom is true for the interface itself and for any class or subinterface that
		// implements it.
		if (offeringType.isAssignableFrom(elementClass)) {
			return Writer.OFFERING_EXT;
		}
		Class shareableUnitType = shareableUnitClass;
		if (shareableUnitType == null) {
			try {
				shareableUnitType = Class.forName("com.ibm.cic.common.core.model.IShareableUnit");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			shareableUnitClass = shareableUnitType;
		}
		// This version checks the shareable unit type before assembly and fix, an order that
		// differs from getFileExt(IContent).
		if (shareableUnitType.isAssignableFrom(elementClass)) {
			return Writer.SU_EXT;
		}
		Class assemblyType = assemblyClass;
		if (assemblyType == null) {
			try {
				assemblyType = Class.forName("com.ibm.cic.common.core.model.IAssembly");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			assemblyClass = assemblyType;
		}
		if (assemblyType.isAssignableFrom(elementClass)) {
			return Writer.ASSEMBLY_EXT;
		}

		Class fixType = fixClass;
		if (fixType == null) {
			try {
				fixType = Class.forName("com.ibm.cic.common.core.model.IFix");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			fixClass = fixType;
		}
		if (fixType.isAssignableFrom(elementClass)) {
			return Writer.FIX_EXT;
		}

		Class installableUnitType = installableUnitClass;
		if (installableUnitType == null) {
			try {
				installableUnitType = Class.forName("com.ibm.cic.common.core.model.IInstallableUnit");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			installableUnitClass = installableUnitType;
		}
		if (installableUnitType.isAssignableFrom(elementClass)) {
			return Writer.IU_EXT;
		}
        // Reached only when elementClass matches none of the five interfaces.
        throw new AssertionError("unexpected unit type: " + elementClass);
	}
}
