/*
 * Runs as a command-line application that turns an Eclipse installation into generated metadata
 * and artifacts. start gathers options from the application argument array and then from the
 * context's argument map, whose entries win when both set a value. It then checks that an Eclipse
 * location is present, and also an output location unless only analyzing, and works out the
 * artifact and metadata folders. Finally it loads the history repository and the
 * dependency-resolution repositories into a service group, picks a generator-info variant through
 * the factory, and runs the generator's read, validate and write steps in that order.
 */
package com.ibm.cic.author.eclipse.reader.internal;

import com.ibm.cic.author.eclipse.reader.IGeneratorInfo;
import com.ibm.cic.author.eclipse.reader.IMetadataGenerator;
import com.ibm.cic.author.eclipse.reader.MetadataGeneratorFactory;
import com.ibm.cic.author.eclipse.reader.internal.util.LogUtil;
import com.ibm.cic.author.eclipse.reader.util.RepositoryUtil;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.utils.PlatformUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.osgi.util.NLS;

public class EclipseToCicApplication implements IApplication {
	private static final String ECLIPSE_LOCATION_ARG = "-eclipse"; //$NON-NLS-1$
	private static final String OUTPUT_LOCATION_ARG = "-output"; //$NON-NLS-1$
	private static final String ANALYZE_ONLY_ARG = "-analyzeOnly"; //$NON-NLS-1$
	private static final String SEPARATE_FOLDERS_ARG = "-separateFolders"; //$NON-NLS-1$
	private static final String GENERATE_OFFERINGS_ARG = "-generateOfferings"; //$NON-NLS-1$
	private static final String HISTORY_REPOSITORY_ARG = "-history"; //$NON-NLS-1$
	private static final String REPOSITORIES_ARG = "-repositories"; //$NON-NLS-1$
	private static final String ADD_DIGESTS_LOCATION_ARG = "-addDigests"; //$NON-NLS-1$
	private static final String APP_NAME = "-applicationName"; //$NON-NLS-1$
	private static final String APP_VERSION = "-applicationVersion"; //$NON-NLS-1$
	private static final String LAUNCHER_NAME = "-launcherName"; //$NON-NLS-1$
	private static final String HELP_ARG = "-help"; //$NON-NLS-1$

	/**
	 * Returned for missing context, missing required arguments, folder-creation failure or an
	 * exception while reading, validating or writing. Success returns IApplication.EXIT_OK.
	 */
	public static final Integer EXIT_ERROR = Integer.valueOf(1);

	/**
	 * Create the folder specified.
	 *
	 * @param folder - String containing the folder to be created
	 * 
	 * @return Return true if the folder exists or was successfully created.
	 */
	private boolean createFolder(String folder)
	{
		// A null folder counts as success and nothing is created; an existing folder is left as it
		// is.
		if (folder != null)
		{
			File folderFile = new File(folder);
			if (!folderFile.exists())
			{
				// mkdirs also creates missing parent folders; on failure the error goes to
				// standard error and start returns EXIT_ERROR.
				if (!folderFile.mkdirs())
				{
					System.err.println(NLS.bind(Messages.Eclipse2CICApplication_ErrorCreatingFolder,folder));
					return false;
				}
			}
		}

		return true;
	}
	
	/**** 
	 * Returns an array containing all the repositories to aid in IU dependency resolution
	 * 
	 * @return 
	 */
	private IRepository[] setupRepositoriesToResolveIUDependencies(String baseMetadataLocation,String inputRepositories)
	{
		// The metadata output location becomes a resolution repository unless it is null or
		// already appears in the input list.
		boolean addBaseMetadataLocation = (baseMetadataLocation == null) ? false:true;
		
		List repositoryList = new ArrayList();
		if(inputRepositories != null)
		{
			// Input locations are separated by semicolons, so "a;b" with metadata location "b"
			// loads a and b from the list and skips the separate add of b; a location for which no
			// repository comes back is dropped.
			StringTokenizer tokenizer = new StringTokenizer(inputRepositories,";");
			while (tokenizer.hasMoreTokens())
			{
				String repositoryLocation = tokenizer.nextToken();
				// This is an exact string comparison, so "b/" and "b" count as different
				// locations.
				if (baseMetadataLocation != null && repositoryLocation.equals(baseMetadataLocation))
				{
					addBaseMetadataLocation = false;
				}
				IRepository repository = RepositoryUtil.getRepository(repositoryLocation,false);
				if (repository != null)
				{
					repositoryList.add(repository);
				}
			}
		}
		
		// If base metadata location wasn't specified in the input repositories, add it
		if (addBaseMetadataLocation)
		{	
			IRepository repository = RepositoryUtil.getRepository(baseMetadataLocation,true);
			if (repository != null)
			{
				repositoryList.add(repository);
			}
		}	
		
		// Input repositories come first, in list order, followed by the metadata location when it
		// was added.
		IRepository[] repositoriesToAidResolution = new IRepository[repositoryList.size()];
		repositoryList.toArray(repositoriesToAidResolution);
		return repositoriesToAidResolution;
	}

	/**
	 * Prints help and returns EXIT_OK when the argument map is null or holds the help key, or when
	 * help appears in the argument array.
	 */
	public Object start(IApplicationContext context) throws Exception {
		String eclipseLocation = null;
		String outputLocation = null;
		String artifactsLocation = null;
		String metadataLocation = null;
		boolean analyzeOnly = false;
		String addDigestsLocation = null;
		String applicationName = null;
		// Used when no application version option is given.
		String applicationVersion = "1.0.0"; //$NON-NLS-1$
		String launcherName = null;
		boolean separateFolders = false;
		boolean generateOfferings = false;
		String historyRepositoryName = null;
		String repositoryList = null;

		if (context == null) {
			System.out.println(Messages.Eclipse2CICApplication_ProcessingCommandError);
			System.out.println(Messages.Eclipse2CICApplication_CommandLineArguments);
			// Error output is turned off before this return, as it is after the required-argument
			// check and a failed folder creation; the exception path logs instead.
			PlatformUtils.disableErrorOutput();
			return EXIT_ERROR;
		}

		Map arguments = context.getArguments();
		if ((arguments == null) || (arguments != null && arguments.containsKey(HELP_ARG))) {
			System.out.println(Messages.Eclipse2CICApplication_CommandLineArguments);
			return EXIT_OK;
		}

		if (arguments.containsKey(IApplicationContext.APPLICATION_ARGS)) {
			String[] args = (String[]) arguments.get(IApplicationContext.APPLICATION_ARGS);
			// Options match case-insensitively, and an option that takes a value consumes the next
			// element by advancing i, so "-output /out" sets outputLocation to /out and the loop
			// resumes after it. Unrecognized elements are reported and skipped.
			for (int i = 0; args != null && i < args.length; i++) {
				if (args[i].equalsIgnoreCase(ECLIPSE_LOCATION_ARG))
				{
					eclipseLocation = args[++i];
				}
				else if (args[i].equalsIgnoreCase(OUTPUT_LOCATION_ARG))
				{
					outputLocation = args[++i];
				}
				else if (args[i].equalsIgnoreCase(ANALYZE_ONLY_ARG))
				{
					analyzeOnly = true;
				}
				else if (args[i].equalsIgnoreCase(SEPARATE_FOLDERS_ARG))
				{
					separateFolders = true;
				}
				else if (args[i].equalsIgnoreCase(GENERATE_OFFERINGS_ARG))
				{
					generateOfferings = true;
				}
				else if (args[i].equalsIgnoreCase(ADD_DIGESTS_LOCATION_ARG))
				{
					addDigestsLocation = args[++i];
				}
				else if (args[i].equalsIgnoreCase(APP_NAME))
				{
					applicationName = args[++i];
				}
				else if (args[i].equalsIgnoreCase(APP_VERSION))
				{
					applicationVersion = args[++i];
				}
				else if (args[i].equalsIgnoreCase(LAUNCHER_NAME))
				{
					launcherName = args[++i];
				}
				else if (args[i].equalsIgnoreCase(HISTORY_REPOSITORY_ARG))
				{
					historyRepositoryName = args[++i];
				}
				else if (args[i].equalsIgnoreCase(REPOSITORIES_ARG))
				{
					repositoryList = args[++i];
				}
				else if (args[i].equalsIgnoreCase(HELP_ARG))
				{
					System.out.println(Messages.Eclipse2CICApplication_CommandLineArguments);
					return EXIT_OK;
				}
				else
				{
					System.out.print(NLS.bind(Messages.Eclipse2CICApplication_IgnoringArgument,args[i]));
				}
			}
		}

		// Map entries are read after the array, so a map value replaces one given in the array,
		// while flag keys can only turn a flag on.
		if (arguments.containsKey(ECLIPSE_LOCATION_ARG))
			eclipseLocation = (String) arguments.get(ECLIPSE_LOCATION_ARG);

		if (arguments.containsKey(OUTPUT_LOCATION_ARG))
			outputLocation = (String) arguments.get(OUTPUT_LOCATION_ARG);


		if (arguments.containsKey(ANALYZE_ONLY_ARG))
			analyzeOnly = true;

		if (arguments.containsKey(SEPARATE_FOLDERS_ARG))
			separateFolders = true;

		if (arguments.containsKey(GENERATE_OFFERINGS_ARG))
			generateOfferings = true;

		if (arguments.containsKey(ADD_DIGESTS_LOCATION_ARG))
			addDigestsLocation = (String) arguments.get(ADD_DIGESTS_LOCATION_ARG);

		if (arguments.containsKey(APP_NAME))
			applicationName = (String) arguments.get(APP_NAME);

		if (arguments.containsKey(APP_VERSION))
			applicationVersion = (String) arguments.get(APP_VERSION);

		if (arguments.containsKey(LAUNCHER_NAME))
			launcherName = (String) arguments.get(LAUNCHER_NAME);

		if (arguments.containsKey(HISTORY_REPOSITORY_ARG))
			historyRepositoryName = (String) arguments.get(HISTORY_REPOSITORY_ARG);

		if (arguments.containsKey(REPOSITORIES_ARG))
			repositoryList = (String) arguments.get(REPOSITORIES_ARG);

		// The Eclipse location is always required, but the output location only when not
		// analyzing, so analyze-only runs may leave outputLocation null.
		if (eclipseLocation == null || eclipseLocation.length() == 0 || 
			(!analyzeOnly && (outputLocation == null || outputLocation.length() == 0))) {
			System.out.println(Messages.Eclipse2CICApplication_RequiredArgumentsNotSpecified);
			System.out.println(Messages.Eclipse2CICApplication_CommandLineArguments);
			PlatformUtils.disableErrorOutput();
			return EXIT_ERROR;
		}

		try {

			// With separate folders, an output of /out puts artifacts under /out/artifacts and
			// metadata under /out/metadata; otherwise both use /out. With no output, both stay
			// null.
			if (outputLocation != null)
			{
				if (separateFolders)
				{
					artifactsLocation = new Path(outputLocation).append("artifacts").toOSString();
					metadataLocation = new Path(outputLocation).append("metadata").toOSString();
				}
				else
				{
					artifactsLocation = outputLocation;
					metadataLocation = outputLocation;
				}
			}

			IRepository historyRepository = RepositoryUtil.getRepository(historyRepositoryName,true);
			// Built from metadataLocation, so the output folder can also serve as a resolution
			// source; an analyze-only run without output leaves it out.
			IRepository[] repositories = setupRepositoriesToResolveIUDependencies(metadataLocation,repositoryList);
			// Each resolution repository joins this named group, which is emptied only after a
			// successful write.
			RepositoryGroup serviceGroup = new RepositoryGroup("EclipsetoCIC.service");
			for (int i = 0; i < repositories.length; i++)	{
				serviceGroup.addExistingRepository(repositories[i], false);
			}
			
			boolean rcpApplication = false;

			// A non-empty application name selects the RCP application variants of
			// createGeneratorInfo.
			if (applicationName != null && applicationName.length() > 0)
			{
				// The repository list arg is not required for an RCP app build
				rcpApplication = true;
				if (repositoryList != null)
				{
					System.out.println(Messages.Eclipse2CICApplication_RepositoryNotRequired);
				}
			}
			
			IGeneratorInfo info = null;
			MetadataGeneratorFactory factory = new MetadataGeneratorFactory();

			// Analyze-only runs pass no output folders and create none.
			if (analyzeOnly)
			{
				if (rcpApplication)
				{
					info = factory.createGeneratorInfo (eclipseLocation, analyzeOnly, applicationName, applicationVersion,
							historyRepository, serviceGroup);
				}
				else
				{
					info = factory.createGeneratorInfo(eclipseLocation, analyzeOnly, historyRepository, serviceGroup);
				}
			}
			else
			{
				// Both folders are created before any generator info is built; short-circuit
				// evaluation skips the metadata folder when the artifacts folder fails.
				if (!createFolder(artifactsLocation) || !createFolder(metadataLocation))
				{
					PlatformUtils.disableErrorOutput();
					return EXIT_ERROR;
				}

				if (rcpApplication)
				{
					// Without addDigests, null is passed for the digests location; otherwise the
					// location is wrapped in a File.
					if (addDigestsLocation == null)
					{
						info = factory.createGeneratorInfo(eclipseLocation, applicationName, applicationVersion,
								launcherName, null, new File(metadataLocation), new File(artifactsLocation), null,
								historyRepository, serviceGroup, generateOfferings);
					}
					else
					{
						info = factory.createGeneratorInfo(eclipseLocation, applicationName, applicationVersion,
								launcherName, null, new File(metadataLocation), new File(artifactsLocation),
								new File(addDigestsLocation), historyRepository, serviceGroup, generateOfferings);
					}
				}
				else
				{
					if (addDigestsLocation == null)
					{
						info = factory.createGeneratorInfo(eclipseLocation, new File(metadataLocation),
								new File(artifactsLocation), historyRepository, serviceGroup, null, null, 
								generateOfferings);
					}
					else
					{
						info = factory.createGeneratorInfo(eclipseLocation, new File(metadataLocation),
								new File(artifactsLocation), new File(addDigestsLocation), historyRepository, serviceGroup, 
								generateOfferings);
					}
				}
			}

			// The generator is obtained against the default repository group, while the service
			// group reaches it through the info.
			IMetadataGenerator generator = factory.getGenerator(RepositoryGroup.getDefault(), info);
			IProgressMonitor monitor = new NullProgressMonitor();
			// All three steps share one NullProgressMonitor, so no progress is shown; an exception
			// in any step skips the later steps and the group cleanup.
			generator.read(monitor);
			generator.validateMetaData(monitor);
			generator.writeMetaData(monitor);
			serviceGroup.removeAllRepositories();
		} catch (Exception e) {
			// Exceptions are logged and not rethrown, and the method returns EXIT_ERROR.
			LogUtil.log(Messages.Eclipse2CICApplication_ProcessingCommandError, e);
			return EXIT_ERROR;
		}

		return IApplication.EXIT_OK;
	}

	/**
	 * All work finishes inside start, so there is nothing to stop.
	 */
	public void stop() {
	}
}
