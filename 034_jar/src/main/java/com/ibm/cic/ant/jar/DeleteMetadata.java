/*
 * An Ant task that deletes metadata content from its source repositories. doExecute fills the
 * shared content list from metadata files, offerings, updates, fixes and shareable entities. When
 * nothing was found and none of those selectors were given, it falls back to every content element
 * in the group. deleteMetadata then removes each element from the repository it belongs to and
 * logs the element's kind. The first ERROR status stops the run with a BuildException.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DirSet;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.osgi.framework.Version;

public class DeleteMetadata extends BaseTask {

	HashSet foundOfferings = new HashSet();

	public void init() throws BuildException {
		super.init();

	}

	public void addDirRepository(DirSet dirRepositorySet) {
		super.addSrcRepository(dirRepositorySet);
	}

	public void addUrlRepository(UrlRepository urlRepository) {
		super.addSrcRepository(urlRepository);
	}

	public void addOffering(OfferingId offeringId) {
		super.addOffering(offeringId);
	}

	public void addFix(FixId fixId) {
		super.addFix(fixId);
	}


	public void addShareableEntity(ShareableEntityId shareableEntityId) {
		super.addShareableEntity(shareableEntityId);
	}
	
	public void addId(Id id) {
		// Unlike the other adders, this creates the ids vector lazily and appends to it directly.
		if (ids == null) {
			ids = new Vector();
		}
		ids.add(id);
	}

	/**
	 * Do the work
	 */
	protected void doExecute() throws BuildException {

		dumpSrcRepositories();
		dumpIds("Offerings", offerings);
		dumpIds("Fixes", fixes);
		dumpIds("ShareableEntities", shareableEntities);
		dumpIds("Ids", ids);

		createRepositoryGroup("Export");
		try {
			openSourceRepositories();

			collectMetadataContent();
			collectOfferingContent();
			// Each offering element is also looked up as an update, so one element can add content
			// both from collectOfferingContent and from here.
			collectUpdateOfferingContent();
			collectFixContent();
			collectShareableEntityContent();
			collectContent();

			try {
				deleteMetadata();
			} catch (Exception e) {
				// The stack trace goes to standard error before wrapping; a BuildException thrown
				// by deleteContent is wrapped a second time here.
				e.printStackTrace();
				throw new BuildException(e);
			}
		} finally {
			resetRepositoryGroup();
		}

	}

	private void collectUpdateOfferingContent() {
		if (offerings != null) {
			Iterator iter = offerings.iterator();
			while (iter.hasNext()) {
				OfferingId offeringId = (OfferingId) iter.next();

				IIdentity id = new SimpleIdentity(offeringId.getId());
				Version version = offeringId.getVersion();
				IOffering o = getRepositoryGroup().findUpdate(id, version, new NullProgressMonitor());
				// An offering element with no matching update is logged and skipped; it is not
				// treated as an error.
				if (o == null) {
					log("update not found (this may be an offering): " + id.toString() + ',' + version.toString()); //$NON-NLS-1$
					continue;
				}
				getContentList().add(o);
			}
		}
	}

	/**
	 * Joins the identity's string form and the version with an underscore.
	 */
	public static String getName(IContent unit) {
		return unit.getIdentity().toString() + '_' + unit.getVersion();
	}

	private void collectContent() {

		// Any content found by the collectors is used as it is, with no fallback.
		if (getContentList().size() > 0) {
			return;
		}
		// The fallback to every content element applies only when no metadata files, shareable
		// entities, offerings or fixes were given. For example, an offering element that matches
		// nothing leaves the list empty, so nothing is deleted.
		if (metadataFiles == null && shareableEntities == null && offerings == null && fixes == null) {
			List allContentElements = getRepositoryGroup().getAllContentElements(new NullProgressMonitor());
			getContentList().addAll(allContentElements);
		}
	}

	private void deleteMetadata() throws Exception {
		Iterator iter = getContentList().iterator();
		while (iter.hasNext()) {
			IContent iContent = (IContent) iter.next();
			// Each element is deleted from the repository it reports, not from a single fixed
			// repository.
			deleteContent(iContent, iContent.getRepository(), new NullProgressMonitor());
		}
	}

	private void deleteContent(IContent content, IRepository repo, IProgressMonitor monitor) throws Exception {
		// Content without a repository is skipped without any log message.
		if (repo != null) {
			IStatus status = repo.deleteContent(content);

			String type = "Metadata entity "; //$NON-NLS-1$
			// Offerings are split into updates and regular offerings only to label the log
			// messages.
			if (content instanceof IOffering) {
				if (UpdateOfferingUtils.isUpdate(content)) {
					type = "Update "; //$NON-NLS-1$
				} else {
					type = "Offering "; //$NON-NLS-1$
				}

			} else if (content instanceof IFix) {
				type = "Fix "; //$NON-NLS-1$
			} else if (content instanceof IShareableEntity) {
				type = "ShareableEntity "; //$NON-NLS-1$
			}
			String name = String.valueOf(content.getIdentity()) + ", " + content.getVersion();

			// Only a status severity equal to ERROR fails the build, and it stops the loop, so
			// elements after the failing one are not deleted.
			if (status.getSeverity() == IStatus.ERROR) {
				String msg = "Failed to remove " + type + name + " " + status; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				log(msg, Project.MSG_ERR);
				throw new BuildException(msg);
			}

			// Any severity other than ERROR, including WARNING or CANCEL, is reported as deleted.
			log(type + name + " was deleted", Project.MSG_INFO); //$NON-NLS-1$

		}
	}

}
