/*
 * Read-only repository whose content comes from a RepositoryGroup of member repositories, listed
 * as site property values under keys that start with repository.url. The constructor creates the
 * layout policy and the file-based site properties. initializeRepository then builds the group,
 * loads the properties and checks the layout policy, and setRepositoryInfo adds one existing
 * repository per listed URL. Queries, the open state and artifact TOC calls delegate to the group.
 * Content writes throw, and update-offering changes return a cancel status.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.internal.repository.RepositoryInfo;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Class for Composite repository.
 */
public class CompositeRepository extends AbstractReadRepository {

    private static final String TYPE_COMPOSITE_REPOSITORY  = "Composite"; //$NON-NLS-1$

    private static final String VERSION_COMPOSITE_REPOSITORY  = "0.0.0.1"; //$NON-NLS-1$

    /**
     * Any site property key that starts with this prefix counts as a member entry, whatever
     * follows the prefix; the key's value is the member's location.
     */
    private static final String REPOSITORY_URL = "repository.url."; //$NON-NLS-1$

    /**
     * Null until initializeRepository succeeds. The delegating methods dereference it directly,
     * while getRepositories checks for null.
     */
    private RepositoryGroup group = null;
    protected LayoutPolicy layoutPolicy = null;

    /**
     * Creates a composite repository of the default type and version.
     */
    public CompositeRepository() {
        this(TYPE_COMPOSITE_REPOSITORY, VERSION_COMPOSITE_REPOSITORY);
    }

    public CompositeRepository(String type, String version) {
        super(type, version);
        // The policy must exist before the site properties are built, because they are constructed
        // from getLayoutPolicy(). Subclasses supply a different policy by overriding
        // createLayoutPolicy.
        layoutPolicy = createLayoutPolicy(this);
        setSiteProperties(new RepositoryFileBasedSiteProperties(getLayoutPolicy()));
    }

    protected LayoutPolicy createLayoutPolicy(IRepository repository) {
        return new CompositeLayoutPolicy(this);
    }

    public IStatus initializeRepository(IRepositoryInfo repInfo) {
        // If the superclass rejects the info, no group is built and a cancel status is returned
        // instead of the superclass's own status.
        if (super.initializeRepository(repInfo).isOK()) {
            group = new RepositoryGroup(repInfo.getName());
            getSiteProperties().load();

            IStatus return_value = checkVersion();

            return return_value;
        }
        return Status.CANCEL_STATUS;
    }

    protected IStatus checkVersion() {
        String policy = getSiteProperties().getProperty("LayoutPolicy"); //$NON-NLS-1$
        if (policy.length() > 0) {
            if (!policy.equals(getLayoutPolicy().getId())) {
            	return RepositoryStatus.ST_ERROR_UNSUPPORTED_LAYOUT_POLICY;

            }

            String version = getSiteProperties().getProperty("LayoutPolicyVersion"); //$NON-NLS-1$
            if (version.length() > 0) {
                if (version.compareToIgnoreCase(getLayoutPolicy().getVersion()) < 0) {
                	return RepositoryStatus.ST_ERROR_UNSUPPORTED_LAYOUT_POLICY_VERSION;
                }
            }
        }
        return Status.OK_STATUS;
    }

    /**
     * Collects the values, not the keys, of matching properties, in the order the map iterates its
     * keys.
     */
    private List getRepositoryUrlsInSiteProperties(IRepositoryInfo info) {
        List list = new LinkedList();
        Map properties = getSiteProperties().getProperties();
        for (Iterator itor = properties.keySet().iterator(); itor.hasNext();) {
            String key = (String) itor.next();
            if (key.startsWith(REPOSITORY_URL)) {
                list.add(properties.get(key));
            }
        }
        return list;
    }

    /**
     * Runs after the superclass has stored the info. Each listed URL becomes a RepositoryInfo that
     * carries only a location and is added to the group as an existing repository.
     */
    protected void setRepositoryInfo(IRepositoryInfo info) throws CoreException, IOException {
        super.setRepositoryInfo(info);
        List urls = getRepositoryUrlsInSiteProperties(info);
        for (int i = 0; i < urls.size(); i++) {
            IRepositoryInfo ri = new RepositoryInfo(null, null, null,
                    new CicFileLocation((String) urls.get(i)), null);
            group.addExistingRepository(ri, false);
        }
    }

    public IContent addContent(IContent content) {
        throw new UnsupportedOperationException();
    }

    public IStatus addContent(List contentList) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns a fresh status, which reloads the site properties; canCreateRepository gives the
     * same answer.
     */
    public IStatus canAddExistingRepository(IRepositoryInfo info) {
        IStatus return_value = getStatus(true);

        return return_value;
    }

    public IStatus canCreateRepository(IRepositoryInfo repInfo) {
        return canAddExistingRepository(repInfo);
    }

    public IStatus clear() {
        return group.clear();
    }

    public void close() {
        group.setOpen(false);
    }

    public IStatus delete(boolean mustClear) {
        throw new UnsupportedOperationException();
    }

    /**
     * The locations of the repositories a composite repository refers to, resolved against it.
     */
    public class ReferencedRepositoriesSetter {
        /**
         * A path that is absolute for java.io.File is kept as is. So is a string whose first colon
         * comes after index 1, as with an http: scheme, where the colon is at index 4. Anything
         * else is appended to this repository's location. For example, with location /repos/main,
         * sub/one becomes /repos/main/sub/one.
         */
        public String[] getAllRepositoryResolvedLocations() {
            List urls = getRepositoryUrlsInSiteProperties(getRepositoryInfo());
            String[] locations = new String[urls.size()];
            for (int i = 0; i < locations.length; i++) {
                String url = (String) urls.get(i);
                // as the group opens them; a relative path is taken from this repository
                locations[i] = new java.io.File(url).isAbsolute() || url.indexOf(':') > 1 ? url : getLocation().append(url).toString();
            }
            return locations;
        }
    }

    /**
     * The repositories the composite refers to; empty before it is initialized.
     */
    public java.util.Collection getRepositories() {
        return group == null ? java.util.Collections.EMPTY_LIST : group.getRepositories();
    }

    /**
     * ReferencedRepositoriesSetter is answered without touching the group. Every other adapter
     * request is passed to the group.
     */
    public Object getAdapter(Class adapter) {
        if (adapter == ReferencedRepositoriesSetter.class)
            return new ReferencedRepositoriesSetter();
        return group.getAdapter(adapter);
    }

    public List getAllAssemblies(IProgressMonitor progressMonitor) {
        return group.getAllAssemblies(progressMonitor);
    }

    public List getAllContentElements(IProgressMonitor monitor) {
        return group.getAllContentElements(monitor);
    }

    public List getAllFixes(IProgressMonitor progressMonitor) {
        return group.getAllFixes(progressMonitor);
    }

    public List getAllIus(IProgressMonitor progressMonitor) {
        return group.getAllIus(progressMonitor);
    }

    /**
     * Offerings found in member repositories are re-pointed at this composite's reference, so
     * callers see the composite as their repository. The offering objects themselves are changed
     * in place.
     */
    public List getAllOfferings(IProgressMonitor progressMonitor) {
        List return_value = group.getAllOfferings(progressMonitor);

        for( Iterator iter = return_value.iterator(); iter.hasNext(); ) {
            IContent offering =
                (IContent)iter.next();

            offering.setRepository(getRepositoryReference());

        }

        return return_value;
    }
    /**
     * Same re-pointing as getAllOfferings, applied to the updates of the given offering.
     */
    public List getAllUpdates(IIdentity offeringId, Version offeringVersion, IProgressMonitor progressMonitor) {
        List return_value = group.getAllUpdates(offeringId, offeringVersion, progressMonitor);

        for( Iterator iter = return_value.iterator(); iter.hasNext(); ) {
            IContent updateOffering =
                (IContent)iter.next();

            updateOffering.setRepository(getRepositoryReference());

        }

        return return_value;
    }

    /**
     * Asks the members in group order and returns the first non-null answer, or null if no member
     * has a content repository for the element.
     */
    public IContentRepository getContentRepository(IContent element) {

        IContentRepository return_value = null;
        for( Iterator iter = group.iterator(); iter.hasNext(); ) {
        	IRepository rep = (IRepository)iter.next();
        	return_value = rep.getContentRepository(element);
        	if ( return_value != null ) {

        		break;
        	}
        }
        return return_value;
    }

    public List getAllShareableEntities(IProgressMonitor progressMonitor) {
        return group.getAllShareableEntities(progressMonitor);
    }

    public List getAllSus(IProgressMonitor progressMonitor) {
        return group.getAllSus(progressMonitor);
    }


    @Override
	public IReadArtifactRepo.IArtifactTocCapabilities getArtifactTocCapabilities() {
		return group.getArtifactTocCapabilities();
	}

    public LayoutPolicy getLayoutPolicy() {
        return layoutPolicy;
    }

    /**
     * With reEvaluate, the site properties are cleared and reloaded first. A failed load returns
     * its own status, and an exception becomes a cannot-access status. The status is then set to
     * OK only when the properties name this policy's id and exactly its version and list at least
     * one repository URL. Unlike checkVersion, a higher version does not pass here. In every case
     * the superclass's getStatus supplies the result.
     */
    public IStatus getStatus(boolean reEvaluate) {
        LayoutPolicy lp = getLayoutPolicy();
        IRepositoryInfo info = getRepositoryInfo();
        if (reEvaluate) {
            getSiteProperties().clear();
            try {
                IStatus return_value = getSiteProperties().load();
                if (!return_value.isOK()) {
                    return return_value;
                }
            } catch (Exception e) {
                return new RepositoryStatus(
                		RepositoryStatus.ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY, this);
            }
        }

        Map properties = getSiteProperties().getProperties();
        if (lp.getId().equals(properties.get("LayoutPolicy")) //$NON-NLS-1$
                && lp.getVersion().equals(properties.get("LayoutPolicyVersion")) //$NON-NLS-1$
                && getRepositoryUrlsInSiteProperties(info).size() > 0) {
            setStatus(Status.OK_STATUS);
        }
        return super.getStatus(reEvaluate);
    }


    public boolean isOpen() {
        return group.isOpen();
    }

    public IContent moveContent(IContent content) {
        throw new UnsupportedOperationException();
    }

    public void open() {
        group.setOpen(true);
    }

	public boolean hasArtifactToc(IArtifactSession session,
			IProgressMonitor monitor) {
		return group.hasArtifactToc(session, monitor);
	}
	
	 public IReadArtifactRepo.IArtifactToc readArtifactToc( IArtifactSession session, IProgressMonitor monitor) throws CoreException {
        return group.readArtifactToc(session, monitor);
    }
	
    public IReadArtifactRepo.IArtifactToc readCachedArtifactToc(IArtifactSession session, IPath tocCache, IProgressMonitor monitor) throws CoreException {
        return group.readCachedArtifactToc(session, tocCache, monitor);
    }


    public void refresh() {
        group.refresh();
    }

    public IStatus saveContent(IContent content) {
        throw new UnsupportedOperationException();
    }

    public void setName(String name) {
        group.setName(name);
    }

    public void setOpen(boolean isOpen) {
        group.setOpen(isOpen);
    }

    /**
     * A composite does not record update offerings; both this call and unsetUpdateOffering return
     * a cancel status without changing anything.
     */
    public IStatus setUpdateOffering(IOffering updateOffering, IOffering baseOffering) {
    	return Status.CANCEL_STATUS;
    }

    public IStatus unsetUpdateOffering(IOffering updateOffering) {
    	return Status.CANCEL_STATUS;
    }

	/**
	 * Returns the first member, in group order, in which UpdateOfferingUtils.findOfferingOrUpdate
	 * finds the offering's identity and version. Returns null for a null offering or when no
	 * member matches.
	 */
	public IRepository getProviderRepository(IOffering offering) {
		if (offering != null) {

			for (Iterator iter = group.iterator(); iter.hasNext();) {

				IRepository rep = (IRepository) iter.next();
				if (UpdateOfferingUtils.findOfferingOrUpdate(rep, offering.getIdentity(), offering.getVersion(), null) != null) {
					return rep;
				}
			}
		}

		return null;
	}
}
