package com.ibm.cic.common.core.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Collection of repositories backed by the list passed to the constructor. Adds store whatever
 * getRepositoryReference returns, not the object passed in. Bulk adds and removeAll are
 * unsupported.
 */
public abstract class AbstractRepositoryCollection implements
		IRepositoryCollection {

    List m_containedRepositories;

    /**
     * The list is kept as given, so the caller's list and this collection see each other's
     * changes.
     */
    public AbstractRepositoryCollection(List repositories) {
    	m_containedRepositories = repositories;
    }

	/**
	 * An entry matches only if its location is equal and isRepInfoMatchingRepositoryObject reports
	 * OK. The first match in list order wins, and null means none matched.
	 */
	public IRepository findRepository(IRepositoryInfo repInfo) {
		Iterator iter = iterator();
		while (iter.hasNext()) {
			IRepository rep = (IRepository) iter.next();

			// Just compare the object state.  Equals() is NOT
			// a health check.
			if (rep.getLocation().equals(repInfo.getLocation())
					&& (rep.isRepInfoMatchingRepositoryObject(repInfo)).isOK()) {
				return rep;
			}
		}
		return null;

	}

    /**
     * With the flag set, the new repository goes before the first entry whose priority it compares
     * greater than. Equal priorities keep arrival order. For entries A, B, C where only C ranks
     * below the new one, it lands at index 2. Without the flag, or with no lower entry, it is
     * appended.
     */
    public void addRepository(IRepository newRepository,
                       boolean findPriorityBasedLocation) {
        RepositoryTypePriority newRepPr =
                newRepository.getRepositoryInfo().getRepositoryDescriptor().getPriority();
        if (findPriorityBasedLocation) {

            int index = 0;
            Iterator iter = iterator();
            while (iter.hasNext()) {
                IRepository repository = (IRepository) iter.next();
                RepositoryTypePriority repPr =
                        repository.getRepositoryInfo().getRepositoryDescriptor().getPriority();
                if (newRepPr.compareTo(repPr) > 0) {
                	add(index, newRepository);
                    return;
                }
                index++;
            }
        }
        add(newRepository);
	}

	public boolean contains(Object o) {
		return m_containedRepositories.contains(o);
	}

	public Iterator iterator() {
		return m_containedRepositories.iterator();
	}

	public Object[] toArray() {
		return m_containedRepositories.toArray();
	}

	public Object[] toArray(Object[] a) {
		return m_containedRepositories.toArray(a);
	}

	public boolean remove(Object o) {
		return m_containedRepositories.remove(o);
	}

	/**
	 * Returns a fresh list, so changing it does not affect this collection.
	 */
	public List getAssignedRepositories() {
		List return_value = new ArrayList();

		Iterator iter = iterator();
		while (iter.hasNext()) {
			IRepository rep = (IRepository)iter.next();

			return_value.add(rep);
		}

		return return_value;

	}

	public IRepositoryInfo getRepositoryInfo() {
		// No info as this is a group of Repositories
		return null;
	}

	public int size() {
		return m_containedRepositories.size();
	}

	public boolean isEmpty() {
		return m_containedRepositories.isEmpty();
	}

	public boolean containsAll(Collection c) {
		return m_containedRepositories.containsAll(c);
	}

	public boolean addAll(Collection c) {
		throw new UnsupportedOperationException();
	}

	public boolean addAll(int index, Collection c) {
		throw new UnsupportedOperationException();
	}

	public boolean removeAll(Collection c) {
		throw new UnsupportedOperationException();
	}

	public boolean retainAll(Collection c) {
		return m_containedRepositories.retainAll(c);
	}

	public void clear() {
		m_containedRepositories.clear();
	}

	/**
	 * A non-IRepository throws instead of returning false.
	 */
	public boolean add(Object o) {
		boolean return_value = false;
		if (o instanceof IRepository) {
			IRepository repoRef =
				((IRepository)o).getRepositoryReference();
			return_value = m_containedRepositories.add(repoRef);
		} else {
			throw new UnsupportedOperationException();
		}

		return return_value;
	}

    /**
     * Inserts the specified element at the specified position in this list.
     * Shifts the element currently at that position (if any) and any
     * subsequent elements to the right (adds one to their indices).
     *
     * @param index   index at which the specified element is to be inserted.
     * @param element element to be inserted.
     * @throws UnsupportedOperationException if the element does not implement the
     *                          IRepository interface.
     */
    public void add(int index, Object element) {
        if (element instanceof IRepository) {
        	IRepository repoRef =
				((IRepository)element).getRepositoryReference();
            m_containedRepositories.add(index, repoRef);
        } else {
            throw new UnsupportedOperationException();
        }

    }

	/**
	 * Removal uses equals against the stored references.
	 */
	public boolean removeRepository(IRepository repository) {
		return remove(repository);

	}

	public void removeAllRepositories() {
		m_containedRepositories.clear();
	}

    /**
     * Entries are separated by newlines with no trailing newline. An empty collection gives "[]".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        Iterator i = iterator();
        while (i.hasNext()) {
            Object o = i.next();
            sb.append(o);
            if (i.hasNext()) {
                sb.append("\n");
            }
        }
        sb.append("]");
        return sb.toString();

    }

    /**
     * Move the specified repository down one entry
     *
     * @param repository to move
     */
    public void moveDown(IRepository repository)  {
        // If the repository occurs more than once, the last occurrence moves. Nothing happens if
        // it is absent or already last. The object passed in is what gets re-inserted.
        int index = m_containedRepositories.lastIndexOf(repository);
        if ( index >= 0 && index < size() - 1 ) {
            m_containedRepositories.remove(index);
            m_containedRepositories.add( index + 1, repository );
        }
    }

    /**
     * Move the specified repository up one entry
     *
     * @param repository to move
     */
    public void moveUp(IRepository repository) {
        // Nothing happens if the repository is absent or already first.
        int index = m_containedRepositories.lastIndexOf(repository);
        if ( index > 0 ) {
            m_containedRepositories.remove(index);
            m_containedRepositories.add( index - 1, repository );
        }
    }
}
