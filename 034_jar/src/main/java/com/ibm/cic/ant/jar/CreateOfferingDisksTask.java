/*
 * An Ant task that writes the offerings of one directory repository onto disk volumes.
 * openSourceRepositories is overridden to add only the first usable directory from the DirSet
 * entries to the repository group. doExecute logs its inputs, then opens the repository and
 * collects the metadata and offering content into the shared content list. performOperation keeps
 * only the offerings and chooses which one labels the disks from diskSetId. It then creates
 * destDir and runs CreateOfferingDisksOperation. Failures of the operation surface as
 * BuildException.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.DirectoryRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.utils.SplitIdVersionUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.types.DirSet;
import org.apache.tools.ant.types.FileSet;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.osgi.framework.Version;

public class CreateOfferingDisksTask extends BaseTask {

	private File destDir;
	private String diskType;
	/**
	 * Kept as a string and parsed by CreateOfferingDisksOperation.create; if it is left unset,
	 * parsing fails there and the failure surfaces as a BuildException.
	 */
	private String diskCapacity;
	private String diskSetId;
	/**
	 * Optional; when unset it reaches the operation as a null Integer.
	 */
	private String maxDiskCount;

	public void init() throws BuildException {
		super.init();
	}

	public void setDestDir(File destDir) {
		this.destDir = destDir;
	}

	public void setDiskType(String diskType) {
		this.diskType = diskType;
	}

	public void setDiskCapacity(String diskCapacity) {
		this.diskCapacity = diskCapacity;
	}
	
	public void setMaxDiskCount(String maxDiskCount) {
		this.maxDiskCount = maxDiskCount;
	}

	public void setDiskSetId(String diskSetId) {
		this.diskSetId = diskSetId;
	}

	public void addDirRepository(DirSet dirRepositorySet) {
		super.addSrcRepository(dirRepositorySet);
	}
	
	public void addMetadataFiles(FileSet metadataFile) {
		super.addMetadataFiles(metadataFile);
	}
	
	public void addOffering(OfferingId offeringId) {
		super.addOffering(offeringId);
	}


	/**
	 * Only DirSet entries are looked at; any other entry type in srcRepositories fails the
	 * instanceof check and is skipped.
	 */
	protected void openSourceRepositories() {
		// Only one input repository is supported; further ones are ignored
		IRepository repo = null;
		Iterator iter = srcRepositories.iterator();
		while (iter.hasNext()) {
			Object o = iter.next();
			String srcRepository = null;
			if (o instanceof DirSet) {
				DirSet dirRepositorySet = (DirSet) o;
				DirectoryScanner ds = dirRepositorySet.getDirectoryScanner(getProject());
				File baseDir = ds.getBasedir();
				String[] includedDirectories = ds.getIncludedDirectories();
				for (int i = 0; i < includedDirectories.length; i++) {
					String repositoryPath = includedDirectories[i];
					File repositoryDir = new File(baseDir, repositoryPath);
					srcRepository = repositoryDir.getAbsolutePath();
					// Once one repository has been added, every later included directory, in this
					// DirSet or later ones, is logged and skipped.
					if (repo != null) {
						log("Only one source repository supported: ignoring " + srcRepository);
						continue;
					}
					IRepositoryInfo repoInfo = getRepositoryGroup().createRepositoryInfo(srcRepository, DirectoryRepository.REPOSITORY_TYPE, DirectoryRepository.REPOSITORY_VERSION, new CicFileLocation(srcRepository), null);

					// A failed add is only logged and leaves repo null, so the next directory gets
					// a try; for example, an invalid first directory and a valid second one end up
					// using the second.
					try {
						repo = getRepositoryGroup().addExistingRepository(repoInfo, true);

					} catch (CoreException e) {
						log(e.getMessage());
					} catch (IOException e) {
						log(e.getMessage());
					}
				}
			}
		}
		// Reached when no DirSet was given, the DirSets matched no directories, or every add
		// attempt failed.
		if (repo == null) {
			throw new BuildException("No valid input repository specified");
		}
	}

	/** Do the work */
	protected void doExecute() throws BuildException {

		if (destDir == null) {
			log("destDir:null");
		} else {
			log("destDir:" + destDir.toString());
		}
		
		dumpSrcRepositories();
		dumpFileSetVector(metadataFiles);
		dumpIds("Offerings", offerings);
		dumpIds("Ids", ids);

		try {
			// Unlike the other tasks, the group is created inside the try block, so the finally
			// reset runs even if creation itself throws.
			createRepositoryGroup("CreateOfferingDisksTask"); //$NON-NLS-1$
			openSourceRepositories();
			collectMetadataContent();
			collectOfferingContent();
			performOperation();
		} finally {
			resetRepositoryGroup();
		}

	}

	private void performOperation() throws BuildException {

		IContent[] contents = (IContent[]) getContentList().toArray(new IContent[getContentList().size()]);
		ArrayList offeringList = new ArrayList();
		for (int i = 0; i < contents.length; i++) {
			IContent content = contents[i];
			if (content instanceof IOffering) {
				IOffering offering = (IOffering) content;
				offeringList.add(offering);
			} else {
				// Content that is not an IOffering is logged and left out of the disks.
				log("ignoring " + content.getClass().getName() + " " + content.getIdentity().getId() + "version=" + content.getVersion().toString());
			}
		}
		IOffering[] offeringsArray = (IOffering[]) offeringList.toArray(new IOffering[offeringList.size()]);
		if (offeringsArray.length == 0) {
			log("No offering specified");
			return;
		}
		// The loop starts at index 1, so the first offering is not listed here; it is logged only
		// when it becomes the label offering.
		for (int i = 1; i < offeringsArray.length; i++) {
			IOffering offering = offeringsArray[i];
			log("Using Offering " + offering.getIdentity().getId() + "version=" + offering.getVersion().toString());
		}
		int labelIndex = 0;
		if (diskSetId == null) {
			logUseOfferingForDiskLabel("No diskSetId specified. Using first offering for disk label", offeringsArray, labelIndex);
		} else {
			Object[] idAndVersion = SplitIdVersionUtil.splitIdUnderscoreVersion(diskSetId);
			// Element 1 is null when diskSetId has no parsable version part, and the else branch
			// then keeps the first offering.
			if (idAndVersion[1] != null) {
				String id = (String) idAndVersion[0];
				Version version = (Version) idAndVersion[1];
				// The search starts at index 1 and labelIndex stays 0 when nothing matches. For
				// offerings [A_1.0, B_2.0], diskSetId "B_2.0" gives index 1, while "C_1.0" falls
				// back to index 0.
				for (int i = 1; i < offeringsArray.length; i++) {
					IOffering offering = offeringsArray[i];
					if (offering.getIdentity().getId().equals(id) && offering.getVersion().equals(version)) {
						labelIndex = i;
						break;
					}
				}
				logUseOfferingForDiskLabel("Using offering for disk label according to diskSetId", offeringsArray, labelIndex);
			} else {
				logUseOfferingForDiskLabel("diskSetId not in id_version format", offeringsArray, labelIndex);
			}
		}

		if (destDir != null) {
			// The result of mkdirs is not checked, and a null destDir is handed to the operation
			// unchanged.
			destDir.mkdirs();
		}
		CreateOfferingDisksOperation op = CreateOfferingDisksOperation.create(offeringsArray, labelIndex, destDir, diskType, diskCapacity, maxDiskCount);
		try {
			IStatus status = op.execute(new NullProgressMonitor());
			// Only the ERROR bit is tested, so a CANCEL status returned by execute does not fail
			// the build.
			if (status.matches(IStatus.ERROR)) {
				throw new BuildException(new CoreException(status));
			}
		} catch (Exception e) {
			throw new BuildException(e);
		}

	}

	/**
	 * labelIndex must be a valid index into offeringsArray.
	 */
	private void logUseOfferingForDiskLabel(String reason, IOffering[] offeringsArray, int labelIndex) {
		IOffering offering = offeringsArray[labelIndex];
		log(reason + ": using offering " + offering.getIdentity().getId() + "version=" + offering.getVersion().toString() + "for disk label");
	}

}
