package com.ibm.cic.author.core.internal;

import com.ibm.cic.author.core.internal.operations.BaseOperation;
import com.ibm.cic.author.core.internal.operations.DeployablesExportOperation;
import com.ibm.cic.common.core.internal.utils.CicConstants;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IContentRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.downloads.TransferManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * An application that will export a list of offerings from an arbitrary set of
 * repositories to a destination metadata repository and an optional additional
 * "binary" repository.
 * <p>
 * This application accepts a variable number of input arguments to specify how
 * to export the offerings.
 * <ol>
 * <li>An arbitrary of number of source repositories that contain the offerings
 * that you want to export</li>
 * <li>At least one offering to export</li>
 * <li>A destination metadata repository to export the specified offerings to</li>
 * <li>An optional destination "binary" repository for relative binary</li>
 * </ol>
 * 
 */

public class ExportOfferings implements IApplication {

	private RepositoryGroup repoService = RepositoryGroup.getDefault();

	public Object run(Object arguments) throws Exception {
		String[] args = null;
		LinkedHashSet sourceRepositories = new LinkedHashSet();
		LinkedHashSet offerings = new LinkedHashSet();
		String destinationMetadataRepo = null;
		String destinationArtifactRepo = null;
		java.util.ArrayList downloadHandlerOrder = null;

		// A null argument is not a String array, so it is rejected here.
		if (arguments instanceof String[]) {
			args = (String[]) arguments;
		} else {
			System.err.println("Argument not a String[]");
			throw new IllegalArgumentException("Argument not a String[]");
		}
		// break up the arguments
		int phase = 0;
		for (int i = 0; i < args.length; i++) {
			String param = args[i];
			System.out.println(param);
			// Download handler options may appear anywhere in the list and never change the phase.
			if (param.startsWith("-dlh=")) { //$NON-NLS-1$
				String handlerClassName = param.substring("-dlh=".length()); //$NON-NLS-1$
				if (downloadHandlerOrder == null) {
					downloadHandlerOrder = new java.util.ArrayList();
				}
				downloadHandlerOrder.add(handlerClassName);
				continue;
			}
			if (phase == 0) {
				// collecting source repositories
				if (param.endsWith(".offering") || param.endsWith(CicConstants.getJarFileDotExt())) { //$NON-NLS-1$
					// this arg is the first offering
					phase++;
				} else {
					// this arg is the next source repository
					File file = new File(param);
					// Directories are stored in canonical form so that one folder given by two
					// paths is kept only once by the set; other values are kept as typed.
					if (file.isDirectory()) {
						String path = file.getCanonicalPath();
						sourceRepositories.add(path);
					} else {
						sourceRepositories.add(param);
					}
				}
			}
			if (phase == 1) {
				// collecting offerings
				if (!param.endsWith(".offering") && !param.endsWith(CicConstants.getJarFileDotExt())) { //$NON-NLS-1$
					// not an offering, must be the destination repository
					// next phase
					phase++;
				} else {
					offerings.add(param);
				}
			}
			// Phase checks run in the order 0, 1, 4, 3, 2 so that an argument which ends one phase
			// is handled by the next phase in the same pass, yet moves forward only one step. For
			// example, "repoA x.offering dest bin" gives repoA as source, x.offering as offering,
			// dest as metadata repository and bin as artifact repository; a fifth argument throws.
			if (phase == 4) {
				// we already have the metadata and artifact repositories.
				System.err.println("One destination metadata and optional artifact repository allowed");
				throw new IllegalArgumentException("Only one destination repository allowed");
			}
			if (phase == 3) {
				// optional additional artifact repository
				destinationArtifactRepo = param;
				phase++;
			}
			if (phase == 2) {
				// get next argument which should be the destination repository
				destinationMetadataRepo = param;
				phase++;
			}
		} // end for loop

		// end of the arguments -- check for some required arguments
		if (sourceRepositories.size() == 0) {
			System.err.println("No source repository folders");
			throw new IllegalArgumentException("No source repository folders");
		}
		if (offerings.size() == 0) {
			System.err.println("No offerings");
			throw new IllegalArgumentException("No offerings");
		}
		if (destinationMetadataRepo == null) {
			System.err.println("No destination repository");
			throw new IllegalArgumentException("No destination repository");
		}

		File destArtifactDir;
		// A null artifact directory is passed to the export operation; the metadata repository
		// name is copied only so that the report shows where binaries go.
		if (destinationArtifactRepo == null) {
			// if no "binary" repository is supplied, then use the
			// same
			// repository for "binary" as we use for offering
			// metadata
			destArtifactDir = null;
			destinationArtifactRepo = destinationMetadataRepo;
		} else {
			destArtifactDir = new File(destinationArtifactRepo);
			destArtifactDir.mkdirs();
		}
		File destMetadataDir = new File(destinationMetadataRepo);
		destMetadataDir.mkdirs();

		// writer
		File resultFile = new File(destMetadataDir, "result.txt");
		// This overwrites any earlier result.txt. It is written before repositories are opened, so
		// the request is recorded even if the export later fails.
		PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(resultFile)));
		writer.println("Source Repositories:"); //$NON-NLS-1$
		for (Iterator i = sourceRepositories.iterator(); i.hasNext();) {
			String repo = (String) i.next();
			writer.println("  " + repo); //$NON-NLS-1$
		}
		writer.println("Offerings:"); //$NON-NLS-1$
		for (Iterator i = offerings.iterator(); i.hasNext();) {
			String offering = (String) i.next();
			writer.println("  " + offering); //$NON-NLS-1$
		}

		writer.println("Destination metadata repository: " + destinationMetadataRepo); //$NON-NLS-1$
		writer.println("Destination artifact repository: " + destinationArtifactRepo); //$NON-NLS-1$

		if (downloadHandlerOrder != null) {
			writer.println("Specified Download Handler Ordering:"); //$NON-NLS-1$
			for (Iterator i = downloadHandlerOrder.iterator(); i.hasNext();) {
				String handlerName = (String) i.next();
				writer.println(" " + handlerName); //$NON-NLS-1$
			}
		}
		writer.close();

		// If a user specified the download handler order, override the defaults
		if (downloadHandlerOrder != null) {
			// The handler order is set before any repository is opened or any download starts.
			TransferManager.INSTANCE.getChooseDownloadHandler().setOrderList(downloadHandlerOrder);
		}

		// add repositories
		for (Iterator i = sourceRepositories.iterator(); i.hasNext();) {
			String sourceRepoPath = (String) i.next();
			openRepository(sourceRepoPath);
		}

		// get the offerings to export
		ArrayList offeringList = new ArrayList(offerings.size());
		for (Iterator i = offerings.iterator(); i.hasNext();) {
			String offeringName = (String) i.next();
			// Offerings that cannot be read or found are skipped; the run fails only if none
			// remain.
			IOffering offering = getOfferingFromFile(offeringName);
			if (offering == null) {
				System.err.println("Offering is bad: " + offeringName);
				continue;
			}

			// The copy held by the source repositories is exported, not the one read from the
			// file.
			IOffering offeringInRepository = repoService.findOffering(offering.getIdentity(), offering
					.getVersion(), null);
			if (offeringInRepository == null) {
				System.err.println("Offering not in source repositories: " + offering.getIdentity().toString() + " "
						+ offering.getVersion().toString());
				continue;
			}
			offeringList.add(offeringInRepository);
		}

		if (offeringList.size() < 1) {
			System.err.println("no good offerings");
			throw new IllegalArgumentException("no good offerings");
		}

		// At this point we have a list of IOfferings to
		// export. So, create the export operation and run it.
		IContent[] content = (IContent[]) offeringList.toArray(new IContent[offeringList.size()]);
		DeployablesExportOperation exportOp = new DeployablesExportOperation(content, destMetadataDir, destArtifactDir,
				RepositoryGroup.getDefault());
		exportOp.execute(new NullProgressMonitor());

		return EXIT_OK;
	}

	/**
	 * Given the input name, get the offering from the file
	 * 
	 * @param fileName
	 * @return an IOffering or null if there is a problem
	 */

	IOffering getOfferingFromFile(String fileName) {
		IOffering return_value = null;
		IContentRepository rep = RepositoryUtils.getContentRepository(fileName);
		if (rep != null) {
			// The cast throws ClassCastException if the element is not an offering.
			return_value = (IOffering) rep.getElement();
		}
		return return_value;
	}

	/**
	 * Open the repository, add it to the repository group service
	 * 
	 * @param serverLocation
	 *            the repository location, either a server repository or a client
	 *            repository
	 */
	public void openRepository(String serverLocation) {
		BaseOperation.openRepository(repoService, serverLocation);
	}

	public Object start(IApplicationContext context) throws Exception {
		Map argsMap = context.getArguments();
		if (argsMap != null) {
			// Missing or non-array application arguments are rejected by run.
			return run(argsMap.get(IApplicationContext.APPLICATION_ARGS));
		} else {
			// An empty argument list fails the check for source repositories.
			return run(new String[0]);
		}
	}

	public void stop() {
	}
}
