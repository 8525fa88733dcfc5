/*
 * Builds a lazily loaded tree running from repository group to repositories, then to offerings and
 * fixes, then to feature groups, features and lineage ids, with each object wrapped in a
 * ContentWrapper. getChildren returns a node's cached children unless the node was invalidated;
 * otherwise it loads them in a forked, non-cancelable workbench runnable that reports progress.
 * The constructor puts an offering-type filter and a sorter on the tree viewer and registers with
 * the default repository group, so add and remove events invalidate the root and refresh the
 * viewer. Component nodes share one handler that passes dirty-state changes and possible deletions
 * on to the registered IDirtiedListeners.
 */
package com.ibm.cic.ros.ui.internal.providers;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.repository.DirectoryRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.JarRepository;
import com.ibm.cic.common.core.repository.RemoteRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.listeners.IRepositoryGroupEventListener;
import com.ibm.cic.common.core.repository.listeners.RepositoryGroupEventAdd;
import com.ibm.cic.common.core.repository.listeners.RepositoryGroupEventRemove;
import com.ibm.cic.common.ui.internal.model.IPropertyChangeListener;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.model.Property;
import com.ibm.cic.common.ui.internal.viewers.BaseTreeNodeContentProvider;
import com.ibm.cic.ros.ui.internal.model.ContentWrapper;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;
import com.ibm.cic.ros.ui.internal.model.ROEProperty;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class ROEContentProvider extends BaseTreeNodeContentProvider implements
		IRepositoryGroupEventListener
{
	private TreeViewer viewer;

	/**
	 * Root wraps the default repository group with no parent, and inputChanged replaces it when
	 * the input becomes null.
	 */
	private ContentWrapper rootWrapper = null;

	/**
	 * One instance is both the listener attached to every component node and the set of
	 * IDirtiedListeners it notifies.
	 */
	private DirtiedComponentHandler dirtiedComponentHandler = new DirtiedComponentHandler();

	/**
	 * Both flags decide whether offerings report children in hasChildren and what getChildren
	 * loads under them.
	 */
	private boolean includeFeatures;
	private boolean includeContributors;

	public static final int ORIGINAL = OfferingFilter.ORIGINAL;
	public static final int CUSTOM = OfferingFilter.CUSTOM;
	public static final int LICENSE = OfferingFilter.LICENSE;
	public static final int ALL_TYPES = OfferingFilter.ALL_TYPES;

	public ROEContentProvider(TreeViewer treeViewer, final boolean includeFeatures, final boolean includeContributors,
							  final int offeringTypeMask)
	{
		this.viewer = treeViewer;
		this.includeFeatures = includeFeatures;
		this.includeContributors = includeContributors;

		this.viewer.addFilter(new OfferingFilter(offeringTypeMask));
		this.viewer.setSorter(new Sorter());

		// The root is built before registration, so an event that arrives early still finds a root
		// to invalidate.
		rootWrapper = new ContentWrapper(RepositoryGroup.getDefault(), null);
		RepositoryGroup.getDefault().registerListener(this);
	}

	protected ITreeNode getRoot()
	{
		return rootWrapper;
	}

	/*
	 * @see IContentProvider#dispose()
	 */
	public void dispose()
	{
		RepositoryGroup.getDefault().unregisterListener(this);
	}

	private ITreeNode getRepositoryNode(IRepository repository)
	{
		return ROEModelUtils.findNestedChild(rootWrapper, repository);
	}

	/**
	 * Looks only among the immediate children of the component's repository node, and builds a new
	 * wrapper under that node when none matches.
	 */
	private ITreeNode getComponentNode(IContent component)
	{
		ITreeNode repNode = getRepositoryNode(component.getRepository());
		ITreeNode componentNode = ROEModelUtils.findImmediateChild(repNode, component);
		if (componentNode == null)
		{
			componentNode = createChildNode(repNode, component);
		}
		return componentNode;
	}

	private ITreeNode getFeatureNode(ITreeNode offeringNode, IFeatureBase feature)
	{
		// A cached match avoids the reload that doGetFeatureNode forces.
		ITreeNode featureNode = ROEModelUtils.findNestedChild(offeringNode, feature);
		if (featureNode == null)
		{
			featureNode = doGetFeatureNode(offeringNode, feature);
		}
		return featureNode;
	}

	/**
	 * Each level is invalidated and reloaded, then searched directly, then searched depth-first
	 * through its feature groups; it returns null when the feature is found nowhere below.
	 */
	private ITreeNode doGetFeatureNode(ITreeNode parentNode, IFeatureBase feature)
	{
		((ContentWrapper) parentNode).invalidate();
		Object[] childNodes = getChildren(parentNode);

		for (int ix = 0; ix < childNodes.length; ix++)
		{
			ITreeNode treeNode = (ITreeNode) childNodes[ix];
			if (treeNode.getObject().equals(feature))
			{
				return treeNode;
			}
		}

		for (int ix = 0; ix < childNodes.length; ix++)
		{
			ITreeNode treeNode = (ITreeNode) childNodes[ix];
			if (treeNode.getObject() instanceof IFeatureGroup)
			{
				ITreeNode childNode = doGetFeatureNode(treeNode, feature);
				if (childNode != null)
					return childNode;
			}
		}

		return null;
	}

	/**
	 * Repositories and components are found from the root, and any other object is treated as an
	 * IFeatureBase searched under the offering node that contains parentNode.
	 */
	public ITreeNode getNode(ITreeNode parentNode, Object object)
	{
		ITreeNode node = null;
		if (object instanceof IRepository)
		{
			node = getRepositoryNode((IRepository) object);
		} else if (ROEModelUtils.isComponent(object))
		{
			node = getComponentNode((IContent) object);
		} else
		{
			node = getFeatureNode(ROEModelUtils.getOfferingNode(parentNode),
					(IFeatureBase) object);
		}
		return node;
	}

	/**
	 * Repositories, fixes and feature groups always report children, and the phantom node gives an
	 * empty repository one. For offerings, with includeFeatures false and includeContributors
	 * true, a custom offering reports children but an original one does not.
	 */
	public boolean hasChildren(Object element)
	{
		ITreeNode node = (ITreeNode) element;
		Object content = node.getObject();

		if (content instanceof IRepository)
		{
			return true;
		}

		if (content instanceof IOffering)
		{
			if (includeFeatures)
				return true;
			else if (includeContributors)
			{
				if (OfferingProperty.getType((IOffering) content) == OfferingProperty.Type.CUSTOM)
					return true;
				else
					return false;
			} else
				return false;
		}

		if (content instanceof IFix)
			return true;

		if (content instanceof IFeatureGroup)
		{
			return true;
		}

		return false;
	}

	public Object[] getChildren(Object parentElement)
	{
		// A one-slot holder lets the anonymous runnables hand their result back, because they can
		// only capture final locals.
		final Object[][] result = new Object[1][1];
		IRunnableWithProgress runnable = null;

		final ContentWrapper parentNode = (ContentWrapper) parentElement;
		final Object content = parentNode.getObject();

		if (!parentNode.isInvalid())
		{
			return parentNode.getChildren();
		}

		if (content instanceof IRepositoryGroup)
		{
			runnable = new IRunnableWithProgress()
				{
					public void run(IProgressMonitor monitor)
					{
						IRepositoryGroup repGrp = (IRepositoryGroup) content;
						result[0] = createChildNodes(parentNode, repGrp.getRepositories().toArray());
					}
				};
		} else if (content instanceof IRepository)
		{
			runnable = new IRunnableWithProgress()
				{
					public void run(IProgressMonitor monitor)
					{
						IRepository rep = (IRepository) content;

						monitor
								.beginTask(
										Messages.ROEContentProvider_taskText_RetrievingInstallationPackages,
										1000);
						try
						{
							// Offerings use 800 of the 1000 progress units and fixes the remaining
							// 200.
							List childObjects = rep.getAllOfferings(new SubProgressMonitor(
									monitor, 800));
							childObjects.addAll(rep.getAllFixes(new SubProgressMonitor(monitor, 200)));

							result[0] = createChildNodes(parentNode, childObjects.toArray());
							// If there are no children, add a phantom node to show that no offerings were found.
							if (result[0].length == 0)
							{
								result[0] = new Object[] { new ContentWrapper(
										new MissingOfferingPhantom(), parentNode) };
							}
						} finally
						{
							monitor.done();
						}
					}
				};
		} else if (content instanceof IOffering)
		{
			runnable = new IRunnableWithProgress()
				{
					/*
					 * @see IRunnableWithProgress#run(IProgressMonitor)
					 */
					public void run(IProgressMonitor monitor)
					{
						IOffering offering = (IOffering) content;
						List childObjects = new Vector();
						if (includeFeatures)
						{
							// The top group's children are added, not the group itself, so
							// features appear directly under the offering.
							IFeatureGroup top = offering.getFeatureGroup();
							if (top != null)
							{
								childObjects.addAll(top.getChildren());
							}
						}
						if (includeContributors)
						{
							// Lineage versioned ids follow any features in the child list.
							OfferingProperty.VersionedId[] vids = OfferingProperty.getLineage(offering);
							childObjects.addAll(Arrays.asList(vids));
						}

						result[0] = createChildNodes(parentNode, childObjects.toArray());
					}
				};
		} else if (content instanceof IFix)
		{
			runnable = new IRunnableWithProgress()
				{
					/*
					 * @see IRunnableWithProgress#run(IProgressMonitor)
					 */
					public void run(IProgressMonitor monitor)
					{
						IFix fix = (IFix) content;
						// A fix's only child is the versioned id of the offering it belongs to.
						OfferingProperty.VersionedId offeringVid = new OfferingProperty.VersionedId(fix.getOfferingVersion(), fix
								.getOfferingId());
						result[0] = createChildNodes(parentNode, new Object[] { offeringVid });
					}
				};
		} else if (content instanceof IFeatureGroup)
		{
			runnable = new IRunnableWithProgress()
				{
					public void run(IProgressMonitor monitor)
					{
						IFeatureGroup grp = (IFeatureGroup) content;
						result[0] = createChildNodes(parentNode, grp.getChildren().toArray());
					}
				};
		}

		// The node is marked valid before loading, so if the runnable throws, later calls return
		// parentNode.getChildren() and do not load again.
		parentNode.setValidated();

		if (runnable != null)
		{
			try
			{
				// Exceptions are logged and an empty array returned; content of any type not
				// handled above returns null without running anything.
				ROSAuthorUI.getActiveWorkbenchWindow().run(true, false,
						runnable); // fork, but not cancelable
				return result[0];
			} catch (InvocationTargetException e)
			{
				ROSAuthorUI.logException(e);
			} catch (InterruptedException e)
			{
				ROSAuthorUI.logException(e);
			}

			return new Object[0];
		} else
			return null;
	}

	// =========================== BaseTreeNodeContentProvider ==========================

	protected void onOrphansAbandoned(List orphans)
	{
		// The orphan list is not used; listeners only learn that components may have been deleted.
		dirtiedComponentHandler.fireComponentsPotentiallyDeletedEvent();
	}

	protected ITreeNode createChildNode(ITreeNode parentNode, Object childObject)
	{
		ITreeNode newNode = new ContentWrapper(childObject, parentNode);
		// Only component nodes get the dirtied handler, so IS_DIRTY changes on other nodes reach
		// no IDirtiedListener.
		if (ROEModelUtils.isComponent(childObject))
		{
			newNode.addListener(dirtiedComponentHandler);
		}
		return newNode;
	}

	// ============================== IContentProvider =========================

	public void inputChanged(Viewer v, Object oldInput, Object newInput)
	{
		// A non-null input is ignored, and the root always wraps the default group whatever input
		// the viewer is given.
		if (newInput == null)
		{
			rootWrapper = new ContentWrapper(RepositoryGroup.getDefault(), null);
		}
	}

	// =============================== IRepositoryGroupEventListener ===============================

	public void repositoryGroupEventAddOccurred(RepositoryGroupEventAdd event)
	{
		// Invalidating the root makes the next getChildren call read the repository list again.
		rootWrapper.invalidate();
		refreshViewer();
	}

	public void repositoryGroupEventRemoveOccurred(RepositoryGroupEventRemove event)
	{
		rootWrapper.invalidate();
		refreshViewer();
	}

	private void refreshViewer()
	{
		viewer.getControl().getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					viewer.refresh(false);
				}
			});
	}

	// ===================== componet dirtied feature =====================

	public void addDirtiedListener(IDirtiedListener listener)
	{
		dirtiedComponentHandler.add(listener);
	}

	public void removeDirtiedListener(IDirtiedListener listener)
	{
		dirtiedComponentHandler.remove(listener);
	}

	/**
	 * Being a HashSet, it registers a listener added twice only once and notifies listeners in no
	 * fixed order.
	 */
	private static class DirtiedComponentHandler extends HashSet implements IPropertyChangeListener
	{
		public void propertyChanged(ITreeNode node, Property property)
		{
			// Compared by identity, and every property other than IS_DIRTY is ignored.
			if (property == ROEProperty.IS_DIRTY)
			{
				fireComponentDirtyChanged(node);
			}
		}

		void fireComponentDirtyChanged(ITreeNode node)
		{
			for (Iterator it = iterator(); it.hasNext();)
			{
				IDirtiedListener listener = (IDirtiedListener) it.next();
				listener.componentDirtyChanged(node);
			}
		}

		void fireComponentsPotentiallyDeletedEvent()
		{
			for (Iterator it = iterator(); it.hasNext();)
			{
				IDirtiedListener listener = (IDirtiedListener) it.next();
				listener.componentsPotentiallyDeleted();
			}
		}
	}

	/**
	 * Listener for notifications when a component is dirtied/undirtied.
	 * 
	 */
	public static interface IDirtiedListener
	{
		void componentsPotentiallyDeleted();

		void componentDirtyChanged(ITreeNode node);
	}

	// ====================================== VIEW SORTER ====================================

	private static class Sorter extends ViewerSorter
	{
		/**
		 * ViewerSorter orders by category before label, so lower numbers come first: directory
		 * repositories, then jar, then remote, then any other type.
		 */
		private static final int REPO_CAT_DIR = 0;
		private static final int REPO_CAT_ZIP = 1;
		private static final int REPO_CAT_REMOTE = 2;
		private static final int REPO_CAT_OTHER = 3;

		/**
		 * Custom offerings sort before original, then license, and fixes (3) sort after all of
		 * them.
		 */
		private static final int OFFR_CAT_CUSTOM = 0;
		private static final int OFFR_CAT_ORIGINAL = 1;
		private static final int OFFR_CAT_LICENSE = 2;

		private static final int FIX_CAT = 3;

		public int category(Object element)
		{
			ITreeNode node = (ITreeNode) element;
			Object content = node.getObject();

			if (content instanceof IRepository)
			{
				String type = ((IRepository) content).getRepositoryInfo().getType();
				// Type names are compared without regard to case.
				if (type.equalsIgnoreCase(DirectoryRepository.REPOSITORY_TYPE))
					return REPO_CAT_DIR;
				else if (type.equalsIgnoreCase(JarRepository.REPOSITORY_TYPE))
					return REPO_CAT_ZIP;
				else if (type.equalsIgnoreCase(RemoteRepository.REPOSITORY_TYPE))
					return REPO_CAT_REMOTE;
				else
					return REPO_CAT_OTHER;
			} else if (content instanceof IOffering)
			{
				OfferingProperty.Type type = OfferingProperty.getType((IOffering) content);
				// offering type literals: 0 original, 1 license, 2 custom
				switch (type.getLiteral())
				{
					case 0:
						return OFFR_CAT_ORIGINAL;
					case 1:
						return OFFR_CAT_LICENSE;
					case 2:
						return OFFR_CAT_CUSTOM;
				}
			} else if (content instanceof IFix)
				return FIX_CAT;

			// Reached by nodes that are neither repositories, offerings nor fixes, and by
			// offerings whose literal is not 0, 1 or 2; ViewerSorter's default category 0 places
			// them with directory repositories or custom offerings.
			return super.category(element);
		}
	}
}
