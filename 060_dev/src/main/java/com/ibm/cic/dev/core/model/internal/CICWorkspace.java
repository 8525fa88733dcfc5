/*
 * Keeps the in-memory registry of author projects and repository projects and tells registered
 * listeners when the model changes. Projects enter the registry through the add methods, or lazily
 * when a lookup by IProject finds an unregistered project with the author or repository nature and
 * builds a model object for it. Changes arrive through notifyModelChanged, which collects deltas
 * in a shared list and hands a snapshot of them, with a snapshot of the listeners, to a publisher
 * run by SafeRunner. A change to either compatibility preference key makes every project fire a
 * "prop.comp" property change.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.ICICWorkspaceListener;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorProject;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.model.ICICWorkspace;
import com.ibm.cic.dev.core.model.IRepositoryProject;
import com.ibm.cic.dev.core.model.ISourceFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.framework.Version;

public class CICWorkspace implements ICICWorkspace, IEclipsePreferences.IPreferenceChangeListener {

    /**
     * Two separate registries; every lookup searches the author list before the repository list,
     * and getProjects joins them in that order.
     */
    private Vector fRepoProjects, fAuthProjects;

    private Vector fListeners;

    /**
     * When true, notifications only mark the model dirty instead of publishing; releaseEvents
     * clears it and publishes any pending deltas.
     */
    private boolean fHoldEvents = false;
    private boolean fModelDirty = false;
    /**
     * Pending deltas with duplicates dropped by addDelta; guarded by its own monitor and emptied
     * each time fireWorkspaceModified takes a snapshot.
     */
    private ArrayList fEventDeltas;

    /**
     * One reusable runnable: fireWorkspaceModified sets the delta and listener arrays, then passes
     * it to SafeRunner, which calls run and routes any thrown exception to handleException.
     */
    private static class EventPublisher implements ISafeRunnable {
        private Object[] fDelta;
        private ICICWorkspaceListener[] fL;

        public void setDelta(Object[] delta) {
            fDelta = delta;
        }

        public void setListners(ICICWorkspaceListener[] listeners) {
            fL = listeners;
        }

        public void handleException(Throwable exception) {
        }

        /**
         * Every listener gets the same delta array and the workspace obtained from CICDevCore, in
         * registration order.
         */
        public void run() throws Exception {
            for (int i = 0; i < this.fL.length; i++) {
                this.fL[i].workspaceModified(CICDevCore.getDefault().getWorkspace(), fDelta);
            }
        }
    }

    private EventPublisher fPublisher;

    public CICWorkspace() {
        fRepoProjects = new Vector();
        fAuthProjects = new Vector();
        fListeners = new Vector();
        fEventDeltas = new ArrayList();
        fPublisher = new EventPublisher();
        // The CICDevCore default instance must exist before a workspace is built; preferenceChange
        // then receives every change to its raw preference node.
        CICDevCore.getDefault().getRawPreferences().addPreferenceChangeListener(this);
    }

    /**
     * Removes a project from the registered CIC project model.
     * 
     * @param project
     *            The project to remove.
     */
    public void removeCICProject(ICICProject project) {
        // The project is disposed after removal; one that is neither an author nor a repository
        // project is left registered nowhere and not disposed.
        if (project instanceof IAuthorProject) {
            this.fAuthProjects.remove(project);
            project.dispose();
        } else if (project instanceof IRepositoryProject) {
            this.fRepoProjects.remove(project);
            project.dispose();
        }
    }

    @Override
    public synchronized IAuthorProject[] getAuthorProjects() {
        IAuthorProject[] ret = new IAuthorProject[fAuthProjects.size()];
        return (IAuthorProject[]) fAuthProjects.toArray(ret);
    }

    @Override
    public synchronized ICICProject[] getProjects() {
        // Author projects come first, then repository projects; two author projects and one
        // repository project give a length-3 array with the repository project at index 2.
        ICICProject[] ret = new ICICProject[fAuthProjects.size() + fRepoProjects.size()];
        ICICProject[] auths = new ICICProject[fAuthProjects.size()];
        ICICProject[] repos = new ICICProject[fRepoProjects.size()];
        auths = (ICICProject[]) fAuthProjects.toArray(auths);
        repos = (ICICProject[]) fRepoProjects.toArray(repos);
        System.arraycopy(auths, 0, ret, 0, auths.length);
        System.arraycopy(repos, 0, ret, auths.length, repos.length);
        return ret;
    }

    @Override
    public synchronized ICICProject getProject(String name) {
        // Matching is by exact name, and since author projects are searched first an author
        // project wins over a repository project of the same name.
        Iterator iter = fAuthProjects.iterator();
        while (iter.hasNext()) {
            ICICProject next = (ICICProject) iter.next();
            if (next.getName().equals(name)) {
                return next;
            }
        }

        iter = fRepoProjects.iterator();
        while (iter.hasNext()) {
            ICICProject next = (ICICProject) iter.next();
            if (next.getName().equals(name)) {
                return next;
            }
        }

        return null;
    }

    @Override
    public synchronized IRepositoryProject[] getRepositoryProjects() {
        IRepositoryProject[] ret = new IRepositoryProject[fRepoProjects.size()];
        return (IRepositoryProject[]) fRepoProjects.toArray(ret);
    }

    @Override
    public ICICProject getCICProject(IProject project) {
        // Unlike getAuthorProject and getRepositoryProject, this lookup returns only already
        // registered projects and never creates one.
        if (project == null || !project.isAccessible()) {
            return null;
        }
        Iterator authIter = fAuthProjects.iterator();
        while (authIter.hasNext()) {
            IAuthorProject proj = (IAuthorProject) authIter.next();
            if (proj.equals(project)) {
                return proj;
            }
        }
        Iterator repoIter = fRepoProjects.iterator();
        while (repoIter.hasNext()) {
            IRepositoryProject repProj = (IRepositoryProject) repoIter.next();
            if (repProj.equals(project)) {
                return repProj;
            }
        }
        return null;
    }

    @Override
    public synchronized IRepositoryProject getRepositoryProject(IProject project) {
        if (project == null || !project.isAccessible()) {
            return null;
        }
        Iterator iter = fRepoProjects.iterator();
        while (iter.hasNext()) {
            IRepositoryProject rp = (IRepositoryProject) iter.next();
            if (rp.equals(project)) {
                return rp;
            }
        }
        // As for author projects: a project with the repository nature that is not registered yet
        // is created and registered here.
        if (CICDevCore.getDefault().hasRepositoryNature(project)) {
            IRepositoryProject rp = new RepositoryProject(this, project, new NullProgressMonitor());
            addRepositoryProject(rp);
            return rp;
        }
        return null;
    }

    @Override
    public synchronized IAuthorProject getAuthorProject(IProject project) {
        if (project == null || !project.isAccessible()) {
            return null;
        }
        Iterator iter = fAuthProjects.iterator();
        while (iter.hasNext()) {
            IAuthorProject ap = (IAuthorProject) iter.next();
            if (ap.equals(project)) {
                return ap;
            }
        }
        // Not registered yet: a project with the author nature gets a model object built without
        // marker updates and registered, so the next lookup finds it; a CoreException from the
        // nature check or construction is logged and gives null.
        try {
            if (CICDevCore.getDefault().hasAuthorNature(project)) {
                IAuthorProject ap = createAuthorProject(project, false);
                addAuthorProject(ap);
                return ap;
            }
        } catch (CoreException ex) {
            CICDevCore.getDefault().logException(ex);
            return null;
        }
        return null;
    }

    /**
     * No duplicate check here, unlike addAuthorProject; getRepositoryProject calls it only after
     * its own search found no match.
     */
    public synchronized void addRepositoryProject(IRepositoryProject project) {
        fRepoProjects.add(project);
    }

    public synchronized void addAuthorProject(IAuthorProject project) {
        if (!fAuthProjects.contains(project)) {
            fAuthProjects.add(project);
        }
    }

    public IAuthorProject createAuthorProject(IProject project) throws CoreException {
        return createAuthorProject(project, true);
    }

    /**
     * Builds the model object without registering it, so callers must add it themselves; the
     * one-argument form asks for marker updates.
     */
    public IAuthorProject createAuthorProject(IProject project, boolean updateMarkers) throws CoreException {
        AuthorProject ret = new AuthorProject(this, project, updateMarkers, new NullProgressMonitor());
        return ret;
    }

    @Override
    public void addListener(ICICWorkspaceListener listener) {
        synchronized (fListeners) {
            fListeners.add(listener);
        }
    }

    @Override
    public void removeListener(ICICWorkspaceListener listener) {
        synchronized (fListeners) {
            fListeners.remove(listener);
        }
    }

    /**
     * Deltas and listeners are each copied under their own lock, so listeners run outside both
     * locks and may change the listener list or post new deltas while being notified.
     */
    private void fireWorkspaceModified() {
        Object[] delta = null;
        ICICWorkspaceListener[] l = null;
        synchronized (this.fEventDeltas) {
            delta = new Object[this.fEventDeltas.size()];
            delta = this.fEventDeltas.toArray(delta);
            this.fEventDeltas.clear();
        }
        synchronized (fListeners) {
            l = new ICICWorkspaceListener[fListeners.size()];
            l = (ICICWorkspaceListener[]) fListeners.toArray(l);
        }
        if (l != null && delta != null) {
            this.fEventDeltas.clear();
            this.fPublisher.setDelta(delta);
            this.fPublisher.setListners(l);
            SafeRunner.run(this.fPublisher);
        }
    }

    /**
     * A null delta adds nothing but still publishes whatever is pending; this form publishes only
     * while the platform is running, otherwise deltas stay queued for a later notification.
     */
    public void notifyModelChanged(Object delta) {
        if (delta != null) {
            addDelta(delta);
        }
        if (this.fHoldEvents) {
            this.fModelDirty = true;

        } else if (Platform.isRunning()) {
            fireWorkspaceModified();
        }
    }

    /**
     * Same as the single-delta form except that it publishes without checking whether the platform
     * is running.
     */
    public void notifyModelChanged(Object[] deltaElements) {
        if (deltaElements != null) {
            addDeltas(deltaElements);
        }
        if (this.fHoldEvents) {
            this.fModelDirty = true;

        } else {
            fireWorkspaceModified();
        }
    }

    public void holdEvents() {
    }

    /**
     * Publishes once for everything queued while events were held; the dirty flag is cleared
     * before publishing.
     */
    public void releaseEvents() {
        this.fHoldEvents = false;
        if (this.fModelDirty) {
            this.fModelDirty = false;
            fireWorkspaceModified();
        }
    }

    private void addDeltas(Object[] deltas) {
        for (int i = 0; i < deltas.length; i++)
            addDelta(deltas[i]);
    }

    /**
     * Duplicates are found with equals, so posting the same delta twice before a publish delivers
     * it once.
     */
    private void addDelta(Object delta) {
        synchronized (this.fEventDeltas) {
            if (!this.fEventDeltas.contains(delta)) {
                this.fEventDeltas.add(delta);
            }
        }
    }

    public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
        String prop = event.getKey();
        // Only the global and per-version compatibility keys matter; each project sends its
        // current compatibility version as a string, or null when it has none, as the new
        // "prop.comp" value, and every project must be a CICProject for the cast.
        if ("pkg.dev.compat.global".equals(prop) || "pkg.dev.compat.version".equals(prop)) {
            ICICProject[] projects = getProjects();
            for (int i = 0; i < projects.length; i++) {
                CICProject internal = (CICProject) projects[i];
                String val = null;
                Version ver = internal.getIMCompatibility();
                if (ver != null) {
                    val = ver.toString();
                }
                internal.firePropertyChanged("prop.comp", val);
            }
        }
    }

    @Override
    public void publishModel(IXMLTextModelItem root, IFile file) {
        // releaseEvents runs in finally so pending deltas are published even on the early returns.
        holdEvents();
        try {
            IProject owner = file.getProject();
            IAuthorProject ap = getAuthorProject(owner);
            if (ap == null) {
                return;
            }
            // The first source file whose core file equals the given file ends the search; its
            // content gets the parsed root only when it is an XMLMappedAuthorItem.
            ISourceFile[] mfs = ap.getSourceFiles();
            for (int t = 0; t < mfs.length; t++) {
                if (mfs[t].getCoreFile().equals(file)) {
                    IAuthorItem content = mfs[t].getContent();
                    if (content instanceof XMLMappedAuthorItem) {
                        XMLMappedAuthorItem xmlM = (XMLMappedAuthorItem) content;
                        xmlM.setXMLTextModelItem(root);
                    }
                    return;
                }
            }
        } finally {
            releaseEvents();
        }
    }
}
