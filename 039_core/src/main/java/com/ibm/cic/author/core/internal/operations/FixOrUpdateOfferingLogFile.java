/*
 * Writes an XML report of what a copied fix or update contains: artifact counts and byte totals,
 * the changed assemblies, installation contexts, shareable units and fragments, and the sorted
 * artifact paths grouped as new, same or not included. The static write method is the only entry
 * point, and it takes all its input from an ILogFileInfo. That input splits included artifacts
 * into new and base ones through isBaseArtifact. The private helpers share one XMLWriter and each
 * emits one child section inside the open root element, leaving the section out when it has
 * nothing to list.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.artifactrepo.ArtifactOfInstallableUnit;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactToPathUtil;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.ISuFragment;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.utils.FilterCollectionUtil;
import com.ibm.cic.common.core.utils.Comparators;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.XMLWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Version;

/**
 * Generates an XML log file of the content affected by a fix or an update 
 */
public class FixOrUpdateOfferingLogFile {

	/**
	 * An empty array, so the XMLWriter is given no processing instructions to emit.
	 */
	private static XMLWriter.ProcessingInstruction[] PI_ELEMENTS = new XMLWriter.ProcessingInstruction[0];

	/**
	 * Element and attribute names used in the log; the writer methods below refer to them only
	 * through this interface.
	 */
	public static interface XC {
		String ELEM_FIX_INFO = "FixInfo"; //$NON-NLS-1$
		String ELEM_STATISTICS= "Statistics"; //$NON-NLS-1$
		String ELEM_ASSEMBLIES = "Assemblies"; //$NON-NLS-1$
		String ELEM_ASSEMBLY = "Assembly"; //$NON-NLS-1$
		String ELEM_INSTALLATION_CONTEXTS = "InstallationContexts"; //$NON-NLS-1$
		String ELEM_INSTALLATION_CONTEXT = "InstallationContexts"; //$NON-NLS-1$
		String ELEM_SHAREABLE_UNITS = "ShareableUnits"; //$NON-NLS-1$
		String ELEM_SHAREABLE_UNIT = "ShareableUnit"; //$NON-NLS-1$
		String ELEM_SU_FRAGMENTS = "SuFragments"; //$NON-NLS-1$
		String ELEM_SU_FRAGMENT = "SuFragments"; //$NON-NLS-1$
		String ELEM_NEW_ARTIFACTS = "NewArtifacts"; //$NON-NLS-1$
		String ELEM_SAME_ARTIFACTS = "SameArtifacts"; //$NON-NLS-1$
		String ELEM_ARTIFACT = "Artifact"; //$NON-NLS-1$
		String ELEM_NOT_INCLUDED_ARTIFACTS = "NotIncludedArtifacts";

		String ATT_BASE_VERSION = "baseVersion"; //$NON-NLS-1$

		String ATT_SE_COUNT = "SECount"; //$NON-NLS-1$
		String ATT_SUF_COUNT = "SUFCount"; //$NON-NLS-1$
		String ATT_NOT_INCLUDED_SELECTABLE_ARTIFACT_COUNT = "selectableArtifactNotIncludedCount"; //$NON-NLS-1$
		String ATT_INCLUDED_ARTIFACT_COUNT = "includedArtifactCount"; //$NON-NLS-1$
		String ATT_NEW_ARTIFACT_COUNT = "newArtifactCount"; //$NON-NLS-1$
		String ATT_INCLUDED_ARTIFACTS_BYTES = "includedArtifactBytes"; //$NON-NLS-1$
		String ATT_INCLUDED_ARTIFACTS_MB = "includedArtifactMB"; //$NON-NLS-1$
		String ATT_NEW_ARTIFACT_BYTES = "newArtifactBytes"; //$NON-NLS-1$
		String ATT_NEW_ARTIFACT_MB = "newArtifactMB"; //$NON-NLS-1$
		String ATT_ARTIFACT_COUNT_UNKNOWN_SIZE = "artifactCountUnknownSize"; //$NON-NLS-1$

		String ATT_HREF = "href"; //$NON-NLS-1$

		String ATT_METHOD = "method"; //$NON-NLS-1$
		String ATT_ID = "id"; //$NON-NLS-1$
		String ATT_VERSION = "version"; //$NON-NLS-1$
		String ATT_TOTAL_SIZE = "bytes"; //$NON-NLS-1$
		String ATT_TOTAL_MB = "MB"; //$NON-NLS-1$

		String ATT_COUNT = "count"; //$NON-NLS-1$
		String ATT_UNKNOWN_COUNT = "countUnknownSize"; //$NON-NLS-1$
	}
	
	/**
	 * Writes the content affected by a fix or an update into an XML log file.
	 * <p>I/O errors are printed, not thrown.
	 * @param copiedOofInNewRepoGroup the resulting update
	 * @param logFileInfo represents both input and the resulting log file  
	 */
	public static void write(IOfferingOrFix copiedOofInNewRepoGroup, ILogFileInfo logFileInfo) {
		// The file is opened with FileOutputStream, so an existing log at this path is overwritten
		// rather than appended to.
		File logFile = logFileInfo.getFile();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(logFile);
			XMLWriter writer = new XMLWriter(fos, PI_ELEMENTS);
			writer.start(logFileInfo.getRootElem());
			//
			//statistics
			//
			int includedCount = 0;
			// A download size of Long.MIN_VALUE is treated as unknown. Such artifacts are counted
			// but never added to any byte total.
			long includedSize = 0;
			long newSize = 0;
			int newCount = 0;
			int unknownArtifactSizes = 0;
			// New artifacts count toward both the included and the new totals. For example, sizes
			// 2,000,000 and unknown give includedCount 2, newCount 2, newSize 2,000,000 and one
			// unknown.
			for(Iterator iter = getIncludedArtifacts(logFileInfo, /*new artifacts*/true).iterator(); iter.hasNext(); ) {
				ArtifactOfInstallableUnit iuArtifact = (ArtifactOfInstallableUnit) iter.next();
				IArtifact artifact = iuArtifact.getArtifact();
				long dlSize = artifact.getContentInfo().getSizeInfo().getDownloadSize();
				if (dlSize == Long.MIN_VALUE) {
					unknownArtifactSizes++;
					newCount++;
					includedCount++;
					continue;
				}
				includedSize += dlSize;
				includedCount++;
				newSize += dlSize;
				newCount++;
			}
			// Base artifacts raise only the included totals, so includedCount always equals
			// newCount plus the number of base artifacts.
			for(Iterator iter = getIncludedArtifacts(logFileInfo, /*existing artifacts*/false).iterator(); iter.hasNext(); ) {
				ArtifactOfInstallableUnit iuArtifact = (ArtifactOfInstallableUnit) iter.next();
				IArtifact artifact = iuArtifact.getArtifact();
				long dlSize = artifact.getContentInfo().getSizeInfo().getDownloadSize();
				if (dlSize == Long.MIN_VALUE) {
					unknownArtifactSizes++;
					includedCount++;
					continue;
				}
				includedSize += dlSize;
				includedCount++;
			}
			// Not-included artifacts feed only the unknown-size counter, so
			// artifactCountUnknownSize covers all three groups. Their own count is taken from the
			// collection size.
			for(Iterator iter = logFileInfo.getNotIncludedIuArtifacts().iterator(); iter.hasNext(); ) {
				ArtifactOfInstallableUnit iuArtifact = (ArtifactOfInstallableUnit) iter.next();
				IArtifact artifact = iuArtifact.getArtifact();
				long dlSize = artifact.getContentInfo().getSizeInfo().getDownloadSize();
				if (dlSize == Long.MIN_VALUE) {
					unknownArtifactSizes++;
				}
			}
			// These attributes are written after the root element starts and before Statistics
			// starts, so they describe the root element.
			writer.attribute(XC.ATT_METHOD, logFileInfo.getCollectionAlgorithm());
			writer.attribute(XC.ATT_ID, copiedOofInNewRepoGroup.getIdentity().getId());
			writer.attribute(XC.ATT_VERSION, copiedOofInNewRepoGroup.getVersion().toString());
			writer.attribute(XC.ATT_BASE_VERSION, logFileInfo.getBaseOfferingVersion().toString());
			writer.start(XC.ELEM_STATISTICS);
			Collection changedSEAndSUFs = logFileInfo.getChangedSEAndSUFs();
			// Splits the changed items by type: everything that is not an ISuFragment goes to
			// changedSEs, and the fragments go to changedSUFs.
			Collection changedSEs = FilterCollectionUtil.filter(changedSEAndSUFs, new FilterCollectionUtil.NotFilter(new FilterCollectionUtil.InstanceOfFilter(ISuFragment.class)));
			// A null filter result leaves out the count attribute here and also skips the matching
			// sections below.
			if (changedSEs != null)
				writer.attribute(XC.ATT_SE_COUNT, changedSEs.size());
			Collection changedSUFs = FilterCollectionUtil.filter(changedSEAndSUFs, new FilterCollectionUtil.InstanceOfFilter(ISuFragment.class));
			if (changedSUFs != null)
				writer.attribute(XC.ATT_SUF_COUNT, changedSUFs.size());			
			writer.attribute(XC.ATT_NOT_INCLUDED_SELECTABLE_ARTIFACT_COUNT, logFileInfo.getNotIncludedIuArtifacts().size());
			writer.attribute(XC.ATT_INCLUDED_ARTIFACT_COUNT, includedCount);
			writer.attribute(XC.ATT_NEW_ARTIFACT_COUNT, newCount);
			writer.attribute(XC.ATT_ARTIFACT_COUNT_UNKNOWN_SIZE, unknownArtifactSizes);
			writer.attribute(XC.ATT_INCLUDED_ARTIFACTS_BYTES, new Long(includedSize).toString());
			// Integer division truncates to whole mebibytes, so 3,500,000 bytes is written as 3
			// MB.
			writer.attribute(XC.ATT_INCLUDED_ARTIFACTS_MB, new Long(includedSize / (1024 * 1024)).toString());
			writer.attribute(XC.ATT_NEW_ARTIFACT_BYTES, new Long(newSize).toString());
			writer.attribute(XC.ATT_NEW_ARTIFACT_MB, new Long(newSize / (1024 * 1024)).toString());
			writer.end();
			//
			// changes
			//
			if (changedSEs != null) {
				// Writes assemblies first, then installation contexts, then the remaining
				// shareable units, so each type of change has its own section in the log.
				writeAssemblies(writer, changedSEs);
				writeInstallationContexts(changedSEs, writer);
				writeSUs(changedSEs, writer);			
			}
			if (changedSUFs != null) {
				writeSUFs(changedSUFs, writer);			
			}
			//
			//artifacts
			//
			writeUpdateArtifacts(writer, logFileInfo, XC.ELEM_NEW_ARTIFACTS, true);
			writeUpdateArtifacts(writer, logFileInfo, XC.ELEM_SAME_ARTIFACTS, false);
			writeNotIncludedArtifacts(writer, logFileInfo, XC.ELEM_NOT_INCLUDED_ARTIFACTS);
			writer.end(logFileInfo.getRootElem());
			// Flushes the writer and then syncs the file descriptor, so the bytes are forced to
			// disk before the writer is closed.
			writer.flush();
			FileUtil.fdSync(fos.getFD());
			writer.close();
		} catch (SyncFailedException e) {
			// Both kinds of I/O failure are only printed. The caller gets no signal and may be
			// left with a partial log file.
			e.printStackTrace();
		} catch (IOException e) {
			// TODO log exception
			e.printStackTrace();
		} finally {
			// The finally block closes the stream even when writing fails part way through.
			if (fos != null )
				FileUtil.close(fos);
		}		
	}

    /**
     * Supplies everything write needs. getIuArtifacts, inherited from the collector, gives the
     * included artifacts, and isBaseArtifact decides whether each one is listed as new or same.
     */
    interface ILogFileInfo extends ArtifactCollectUtils.IArtifactCollector {
        public File getFile();
        public String getCollectionAlgorithm();
        public String getRootElem();
        public boolean isBaseArtifact(IArtifact artifact);
        public Collection getNotIncludedIuArtifacts();
        Version getBaseOfferingVersion();
        Collection/*<IShareableItem>*/ getChangedSEAndSUFs();
    }
    
    /**
     * @param logFileInfo
     * @param newArtifacts true for artifacts not in the base, false for base artifacts
     */
    private static Collection getIncludedArtifacts(ILogFileInfo logFileInfo, boolean newArtifacts) {
        // Builds a new list on every call and keeps the collector's order, taking only one side of
        // the base/new split.
        Collection/*<ArtifactOfInstallableUnit>*/ c = logFileInfo.getIuArtifacts();
		Collection/*<ArtifactOfInstallableUnit>*/ iuArtifacts = new ArrayList/*<ArtifactOfInstallableUnit>*/(c.size());
		for(Iterator iter = c.iterator(); iter.hasNext(); ) {
			ArtifactOfInstallableUnit iuArtifact = (ArtifactOfInstallableUnit) iter.next();
			IArtifact artifact = iuArtifact.getArtifact();
			// When newArtifacts is true, artifacts that are not in the base are kept. When it is
			// false, only base artifacts are kept.
			if (newArtifacts ? !logFileInfo.isBaseArtifact(artifact) : logFileInfo.isBaseArtifact(artifact) )
				iuArtifacts.add(iuArtifact);
		}
		return iuArtifacts;
    }

	/**
	 * Picks new or base artifacts with getIncludedArtifacts and writes them under the given
	 * element name.
	 */
	private static void writeUpdateArtifacts(XMLWriter writer, ILogFileInfo logFileInfo, String elemArtifacts, boolean newArtifacts) {
		Collection iuArtifacts = getIncludedArtifacts(logFileInfo, newArtifacts);
		writeArtifacts(writer, iuArtifacts, elemArtifacts);
	}
	
	/**
	 * @param writer
	 * @param logFileInfo
	 * @param elemArtifacts
	 */
	private static void writeNotIncludedArtifacts(XMLWriter writer, ILogFileInfo logFileInfo, String elemArtifacts) {
		// Lists the selectable artifacts that were left out of the update, in the same format as
		// the included ones.
		writeArtifacts(writer, logFileInfo.getNotIncludedIuArtifacts(), elemArtifacts);
	}

	private static void writeArtifacts(XMLWriter writer, Collection/*<ArtifactOfInstallableUnit>*/ iuArtifacts, String elemArtifacts) {
		Collection/*<ArtifactOfInstallableUnit>*/ c = iuArtifacts;
		// A TreeSet orders the paths as strings and drops duplicates. The count attribute is
		// therefore the number of distinct paths, while totalSize and unknownCount add up every
		// entry.
		TreeSet orderedSet = new TreeSet();
		int unknownCount = 0;
		long totalSize = 0;
		for(Iterator iter = c.iterator(); iter.hasNext(); ) {
			ArtifactOfInstallableUnit iuArtifact = (ArtifactOfInstallableUnit) iter.next();
			IArtifact artifact = iuArtifact.getArtifact();
			long dlSize = artifact.getContentInfo().getSizeInfo().getDownloadSize();
			if (dlSize == Long.MIN_VALUE) {
				unknownCount++;
			} else {
				totalSize += dlSize;
			}
			String artifactPath = getArtifactPath(artifact);
			orderedSet.add(artifactPath);
		}
		// An empty group writes no element at all, not even one with zero counts.
		if (orderedSet.isEmpty())
			return;
		writer.start(elemArtifacts);
		writer.attribute(XC.ATT_COUNT, orderedSet.size());
		writer.attribute(XC.ATT_TOTAL_SIZE, new Long(totalSize).toString());
		writer.attribute(XC.ATT_TOTAL_MB, new Long(totalSize / (1024 * 1024)).toString());
		writer.attribute(XC.ATT_UNKNOWN_COUNT, unknownCount);
		for(Iterator iter = orderedSet.iterator(); iter.hasNext(); ) {
			String path = (String) iter.next();
			writer.start(XC.ELEM_ARTIFACT);
			writer.attribute(XC.ATT_HREF, path);
			writer.end();
		}
		writer.end();
	}

	/**
	 * The href value is the artifact's repository-relative path from ArtifactToPathUtil, turned
	 * into a string.
	 */
	private static String getArtifactPath(IArtifact artifact) {
        IPath path = ArtifactToPathUtil.getArtifactPath(artifact);
        return path.toString();
	}

	private static void writeSUs(Collection changedSEs, XMLWriter writer) {
		ArrayList sorted = new ArrayList();
		// Keeps only shareable units that do not define an installation context. Those that do are
		// written by writeInstallationContexts, so each unit lands in exactly one of the two
		// sections.
		FilterCollectionUtil.filter(changedSEs, sorted, new FilterCollectionUtil.CollectionFilter() {
		
			public boolean include(Object o) {
				if (o instanceof IShareableUnit) {
					IShareableUnit su = (IShareableUnit) o;
					return !su.definesAnInstallationContext();
				}
				return false;
			}
		});
		// Sorting with CONTENT_COMPARATOR keeps the listing order stable from one run to the next.
		Collections.sort(sorted, Comparators.CONTENT_COMPARATOR);
		if (sorted.isEmpty())
			return;
		writer.start(XC.ELEM_SHAREABLE_UNITS);
		for(Iterator iter = sorted.iterator(); iter.hasNext(); ) {
			IShareableUnit su = (IShareableUnit) iter.next();
			printSU(writer, su);
		}
		writer.end();
	}

	private static void writeSUFs(Collection changedSUFs, XMLWriter writer) {
		// Returns before any sorting when the list is empty, so no SuFragments element is written.
		if (changedSUFs.isEmpty())
			return;
		ArrayList sorted = new ArrayList(changedSUFs);
		Collections.sort(sorted, Comparators.CONTENT_COMPARATOR);
		writer.start(XC.ELEM_SU_FRAGMENTS);
		for(Iterator iter = sorted.iterator(); iter.hasNext(); ) {
			ISuFragment suf = (ISuFragment) iter.next();
			printSUF(writer, suf);
		}
		writer.end();
	}

	/**
	 * Each fragment is written as an empty element that carries only its id and version.
	 */
	private static void printSUF(XMLWriter writer, ISuFragment suf) {
		printContent(writer, XC.ELEM_SU_FRAGMENT, suf);
	}
	
    private static void printSU (XMLWriter writer, IShareableUnit su) {
		printContent(writer, XC.ELEM_SHAREABLE_UNIT, su);
    }

    private static void printIC (XMLWriter writer, IShareableUnit su) {
		printContent(writer, XC.ELEM_INSTALLATION_CONTEXT, su);
    }
    
    private static void printAssembly (XMLWriter writer, IAssembly assembly) {
		printContent(writer, XC.ELEM_ASSEMBLY, assembly);
    }
    
	/**
	 * Writes a self-closing element carrying the content's identity id and its version string,
	 * with no child elements.
	 */
	private static void printContent(XMLWriter writer, String elem, IContent content) {
		writer.start(elem);
		writer.attribute(XC.ATT_ID, content.getIdentity().getId());
		writer.attribute(XC.ATT_VERSION, content.getVersion().toString());
		writer.end();
	}

	private static void writeInstallationContexts(Collection changedSEs, XMLWriter writer) {
		ArrayList sorted = new ArrayList();
		// The mirror of the filter in writeSUs: it keeps only shareable units for which
		// definesAnInstallationContext is true.
		FilterCollectionUtil.filter(changedSEs, sorted, new FilterCollectionUtil.CollectionFilter() {
		
			public boolean include(Object o) {
				if (o instanceof IShareableUnit) {
					IShareableUnit su = (IShareableUnit) o;
					return su.definesAnInstallationContext();
				}
				return false;
			}
		});
		Collections.sort(sorted, Comparators.CONTENT_COMPARATOR);
		if (sorted.isEmpty())
			return;
		writer.start(XC.ELEM_INSTALLATION_CONTEXTS);
		for(Iterator iter = sorted.iterator(); iter.hasNext(); ) {
			IShareableUnit su = (IShareableUnit) iter.next();
			printIC(writer, su);
		}
		writer.end();
	}

	/**
     * @param writer
     * @param changedSEs
     */
    private static void writeAssemblies(XMLWriter writer, Collection changedSEs) {
        // Keeps only the IAssembly instances among the changed items, in a new list that is then
        // sorted by CONTENT_COMPARATOR.
        ArrayList sorted = FilterCollectionUtil.filter(changedSEs, IAssembly.class);
        Collections.sort(sorted, Comparators.CONTENT_COMPARATOR);
        if (sorted.isEmpty())
            return;
        writer.start(XC.ELEM_ASSEMBLIES);
        for(Iterator iter = sorted.iterator(); iter.hasNext(); ) {
            IAssembly assembly = (IAssembly) iter.next();
            printAssembly(writer, assembly);
        }
        writer.end();
    }

}
