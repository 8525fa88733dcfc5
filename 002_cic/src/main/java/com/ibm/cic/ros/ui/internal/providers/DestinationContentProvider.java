/*
 * Fills a combo viewer with the writable repositories of the repository group it is given as
 * input, and keeps the list current. The constructor registers with the default repository group,
 * so adding or removing a repository refreshes the viewer on the display thread. dispose
 * unregisters, and until it runs, events keep refreshing the viewer.
 */
package com.ibm.cic.ros.ui.internal.providers;

import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.listeners.IRepositoryGroupEventListener;
import com.ibm.cic.common.core.repository.listeners.RepositoryGroupEventAdd;
import com.ibm.cic.common.core.repository.listeners.RepositoryGroupEventRemove;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class DestinationContentProvider implements IStructuredContentProvider,
		IRepositoryGroupEventListener
{
	private ComboViewer viewer;

	public DestinationContentProvider(ComboViewer viewer)
	{
		this.viewer = viewer;
		RepositoryGroup.getDefault().registerListener(this);
	}

	/*
	 * @see IStructuredContentProvider#getElements(Object)
	 */
	public Object[] getElements(Object inputElement)
	{
		// Input must be a RepositoryGroup, and read-only repositories are skipped, so a group
		// holding only read-only repositories yields an empty array.
		Vector vector = new Vector();
		RepositoryGroup repoSvc = (RepositoryGroup) inputElement;
		Iterator it = repoSvc.iterator();
		while (it.hasNext())
		{
			IRepository repo = (IRepository) it.next();
			if (repo.isWritable()) vector.add(repo);
		}

		return vector.toArray(new Object[vector.size()]);
	}

	/*
	 * @see IContentProvider#inputChanged(Viewer, Object, Object)
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput)
	{}

	/*
	 * @see IContentProvider#dispose()
	 */
	public void dispose()
	{
		RepositoryGroup.getDefault().unregisterListener(this);
	}

	public void repositoryGroupEventAddOccurred(RepositoryGroupEventAdd event)
	{
		refreshViewer();
	}

	public void repositoryGroupEventRemoveOccurred(
			RepositoryGroupEventRemove event)
	{
		refreshViewer();
	}

	private void refreshViewer()
	{
		// syncExec runs the refresh on the control's display thread and blocks the notifying
		// thread until it finishes; false leaves labels of existing items as they were.
		viewer.getControl().getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					viewer.refresh(false);
				}
			});
	}

}
