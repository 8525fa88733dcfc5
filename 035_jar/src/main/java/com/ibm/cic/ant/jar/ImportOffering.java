package com.ibm.cic.ant.jar;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.repository.IContentRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.StandardRepository;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DirSet;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * This class is responsible for providing an ANT Task to import an Offering and all the dependencies to a StandardRepository created from a directory.
 * 
 */
public class ImportOffering extends BaseTask
{
	private File fDestination;
	private IRepository fRepo;

	private void checkArgs()
		throws BuildException
	{
		boolean fail = false;
		//check Destination first
		if (fDestination == null) {
			log("No Destination Dir provided", Project.MSG_ERR);
			fail = true;
		}
		else if (fDestination.exists() == false) {
			//we can try to create it
			if (fDestination.mkdir() == false) {
				log("Unable to create destination", Project.MSG_WARN);
			}
		}
		else {
			if (fDestination.isDirectory() == false) {
				//its been provided but its not a dir.
				log("The destination was not a directory.", Project.MSG_ERR);
				fail = true;
			}
		}

		// Runs even when the destination check has already failed, so every problem is logged
		// before the single BuildException.
		fRepo = createTarget();
		if (fRepo == null) {
			log("Creation of target repository failed", Project.MSG_ERR);
			fail = true;
		}

		// offerings must be non-null here. Unlike CopyOffering, this task does not replace a null
		// list, so it depends on at least one addOffering call or on the base class.
		if (offerings.size() == 0) {
			log("No Offerings were specified.", Project.MSG_ERR);
			fail = true;
		}

		if (fail == true) {
			throw new BuildException("Invalid parameters.");
		}
	}

	/**
	 * This method validates the parameters and then iterates over the offerings, finds the offering in the repositories then adds the content to the target.
	 */
	protected void doExecute()
		throws BuildException
	{
		try {
			// checkArgs runs before the group is created. If it fails, resetRepositoryGroup in
			// finally still runs without a matching createRepositoryGroup.
			checkArgs();
			createRepositoryGroup("import.group");
			dumpSrcRepositories();
			dumpIds("Offerings", offerings);

			openSourceRepositories();

			Iterator iter = offerings.iterator();
			while (iter.hasNext()) {
				OfferingId offering = (OfferingId) iter.next();
				processOffering(offering);
			}
		}
		catch (RuntimeException e) {
			// BuildException is rethrown as is, and any other runtime exception is wrapped so Ant
			// reports it as a build failure.
			if (e instanceof BuildException) {
				e.fillInStackTrace();
				throw e;
			}
			else {
				BuildException be = new BuildException(e);
				throw be;
			}

		}
		finally {
			resetRepositoryGroup();
		}

		// Only reached on success. fRepo is not disposed when an exception leaves the try block.
		fRepo.dispose();
		log("Task Complete");

	}

	private IRepository createTarget()
	{
		return StandardRepository.create(fDestination);
	}

	/**
	 * <p>
	 * Given an offeringID this operation will search through all the repositories to find the specified offering. Once an offering is found the content repository for that offering can be opened and
	 * content fetched.
	 * </p>
	 * <p>
	 * All the content contained in the repository is fetched for the offering.
	 * </p>
	 * <p>
	 * The content is then written to the {@link IRepository} provided to this Task.
	 * </p>
	 * 
	 * @param offering
	 *            The offering to find.
	 * @throws BuildException
	 *             if writing to the target fails
	 */
	private void processOffering(OfferingId offering)
		throws BuildException
	{
		IOffering off = findOfferingContent(offering);
		// A missing offering or content repository is logged and skipped, so the task continues
		// with the remaining offerings.
		if (off != null) {
			IRepository rep = off.getRepository();
			IContentRepository contentRepo = rep.getContentRepository(off);
			if (contentRepo == null) {
				log("Could not open content repository for offering: " + offering.getId() + " (" + offering.getVersion() + ")", Project.MSG_ERR);
				return;
			}
			List ses = contentRepo.getAllShareableEntities(new NullProgressMonitor());
			Iterator iter = ses.iterator();
			while (iter.hasNext()) {
				IShareableEntity se = (IShareableEntity) iter.next();
				try {
					log("Writing content: " + se.getIdentity().toString());
					fRepo.addContent(se);
				}
				catch (IOException e) {
					throw new BuildException("Error writing to target", e);
				}
			}
		}
		else {
			log("Could not find Offering: " + offering.getId() + " (" + offering.getVersion() + ")", Project.MSG_ERR);
		}
	}

	/**
	 * Set the destination Dir where the new {@link IRepository} will be written.
	 * 
	 * @param dir
	 *            the destination directory
	 */
	public void setDestMetadataDir(File dir)
	{
		fDestination = dir;
	}

	/**
	 * Adds a URL Repository
	 * 
	 * @param repo
	 *            the URL repository
	 */
	public void addURLRepository(UrlRepository repo)
	{
		super.addSrcRepository(repo);
	}

	/**
	 * Adds a DirSet
	 * 
	 * @param repo
	 *            the directory repository set
	 */
	public void addDirRepository(DirSet repo)
	{
		super.addSrcRepository(repo);
	}

	/**
	 * Adds an offering to be copied.
	 * 
	 * @param offering
	 *            to be copied.
	 */
	public void addOffering(OfferingId offering)
	{
		super.addOffering(offering);
	}

}
