package com.ibm.cic.common.core.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.osgi.framework.Version;

/**
 * The installed unit (<code>from</code>) and the unit that replaces it (<code>to</code>) for one
 * qualified id. A pair without <code>from</code> installs, one without <code>to</code>
 * uninstalls, and one with both updates.
 */
public class InstallableUnitPair {

	private IInstallableUnit from;
	private IInstallableUnit to;

	public InstallableUnitPair(IInstallableUnit from, IInstallableUnit to) {
		this.from = from;
		this.to = to;
	}

	public IInstallableUnit getFrom() {
		return from;
	}

	public void setFrom(IInstallableUnit from) {
		this.from = from;
	}

	public IInstallableUnit getTo() {
		return to;
	}

	public void setTo(IInstallableUnit to) {
		this.to = to;
	}

	public boolean isInstall() {
		return from == null;
	}

	public boolean isUninstall() {
		return to == null;
	}

	/**
	 * The unit the pair is about: <code>to</code> if set, else <code>from</code>.
	 */
	public IInstallableUnit getUnit() {
		return to != null ? to : from;
	}

	public IIdentity getIdentity() {
		return getUnit().getIdentity();
	}

	public IIdentity getQualifiedId() {
		return getUnit().getQualifiedId();
	}

	public Version getVersion() {
		return getUnit().getVersion();
	}

	public String getName() {
		return getUnit().getName();
	}

	public String getAdapterId() {
		return getUnit().getAdapterId();
	}

	public IInstallableUnitContainer getParent() {
		return getUnit().getParent();
	}

	/**
	 * Returns the pair that undoes this one: <code>from</code> and <code>to</code> swapped.
	 */
	public InstallableUnitPair reverse() {
		return new InstallableUnitPair(to, from);
	}

	/**
	 * Returns the pairs that undo the given ones: in reverse order, each pair reversed.
	 */
	public static InstallableUnitPair[] reverse(InstallableUnitPair[] pairs) {
		InstallableUnitPair[] result = new InstallableUnitPair[pairs.length];
		for (int i = 0; i < pairs.length; i++) {
			result[pairs.length - 1 - i] = pairs[i].reverse();
		}
		return result;
	}

	public String toString() {
		return String.valueOf(from) + " -> " + String.valueOf(to); //$NON-NLS-1$
	}

	/**
	 * Pairs in the order they were added, at most one per qualified id.
	 */
	public static class List extends ArrayList {
		private static final long serialVersionUID = 6316563473627052407L;

		private final Map byQualifiedId;

		public List(int initialCapacity) {
			super(initialCapacity);
			byQualifiedId = new HashMap(initialCapacity);
		}

		public InstallableUnitPair get(IIdentity qualifiedId) {
			return (InstallableUnitPair) byQualifiedId.get(qualifiedId);
		}

		public boolean add(Object o) {
			InstallableUnitPair pair = (InstallableUnitPair) o;
			byQualifiedId.put(pair.getQualifiedId(), pair);
			return super.add(pair);
		}

		/**
		 * Puts the unit on the <code>to</code> side of the pair of its qualified id. Returns the
		 * unit already there, which is then kept, or null if the unit was added.
		 */
		public IInstallableUnit addTo(IInstallableUnit iu) {
			return addSide(iu, true);
		}

		/**
		 * Like {@link #addTo(IInstallableUnit)}, for the <code>from</code> side.
		 */
		public IInstallableUnit addFrom(IInstallableUnit iu) {
			return addSide(iu, false);
		}

		private IInstallableUnit addSide(IInstallableUnit iu, boolean toSide) {
			InstallableUnitPair pair = get(iu.getQualifiedId());
			if (pair == null) {
				add(toSide ? new InstallableUnitPair(null, iu) : new InstallableUnitPair(iu, null));
				return null;
			}
			IInstallableUnit prev = toSide ? pair.getTo() : pair.getFrom();
			if (prev != null) {
				return prev;
			}
			if (toSide) {
				pair.setTo(iu);
			} else {
				pair.setFrom(iu);
			}
			return null;
		}

		public void addAllTo(IInstallableUnit[] ius) {
			for (int i = 0; i < ius.length; i++) {
				addTo(ius[i]);
			}
		}

		public void addAllTo(Collection ius) {
			for (Iterator it = ius.iterator(); it.hasNext();) {
				addTo((IInstallableUnit) it.next());
			}
		}

		public void addAllFrom(IInstallableUnit[] ius) {
			for (int i = 0; i < ius.length; i++) {
				addFrom(ius[i]);
			}
		}

		public void addAllFrom(Collection ius) {
			for (Iterator it = ius.iterator(); it.hasNext();) {
				addFrom((IInstallableUnit) it.next());
			}
		}

		/**
		 * Takes the unit off the <code>from</code> side of its pair; a pair left empty is removed.
		 */
		public void removeFrom(IInstallableUnit iu) {
			removeSide(iu, false);
		}

		/**
		 * Takes the unit off the <code>to</code> side of its pair; a pair left empty is removed.
		 */
		public void removeTo(IInstallableUnit iu) {
			removeSide(iu, true);
		}

		private void removeSide(IInstallableUnit iu, boolean toSide) {
			IIdentity qualifiedId = iu.getQualifiedId();
			InstallableUnitPair pair = get(qualifiedId);
			if (pair == null || !iu.equals(toSide ? pair.getTo() : pair.getFrom())) {
				return;
			}
			if (toSide) {
				pair.setTo(null);
			} else {
				pair.setFrom(null);
			}
			if (pair.getFrom() == null && pair.getTo() == null) {
				super.remove(pair);
				byQualifiedId.remove(qualifiedId);
			}
		}

		public InstallableUnitPair[] getPairs() {
			return (InstallableUnitPair[]) toArray(new InstallableUnitPair[size()]);
		}

		public Object remove(int index) {
			InstallableUnitPair pair = (InstallableUnitPair) super.remove(index);
			byQualifiedId.remove(pair.getQualifiedId());
			return pair;
		}

		public boolean remove(Object o) {
			if (super.remove(o)) {
				byQualifiedId.remove(((InstallableUnitPair) o).getQualifiedId());
				return true;
			}
			return false;
		}

		public void clear() {
			super.clear();
			byQualifiedId.clear();
		}

		/**
		 * Reverses the order of this list in place and returns it.
		 */
		public List reverse() {
			Collections.reverse(this);
			return this;
		}

		/**
		 * Drops the pairs whose <code>from</code> and <code>to</code> are the same unit, since they
		 * change nothing.
		 */
		public void removeIdentical() {
			for (Iterator it = iterator(); it.hasNext();) {
				InstallableUnitPair pair = (InstallableUnitPair) it.next();
				if (pair.getFrom() != null && pair.getFrom().equals(pair.getTo())) {
					it.remove();
					byQualifiedId.remove(pair.getQualifiedId());
				}
			}
		}

		/**
		 * Returns a new list of the same pairs in reverse order.
		 */
		public List reverseList() {
			List result = new List(size());
			for (int i = size() - 1; i >= 0; i--) {
				result.add(get(i));
			}
			return result;
		}
	}

	/**
	 * A read-only copy of a pair list.
	 */
	public static class UnmodifiableList extends List {
		private static final long serialVersionUID = -1862315050211893440L;

		private final boolean sealed;

		public UnmodifiableList(List pairs) {
			super(pairs.size());
			for (Iterator it = pairs.iterator(); it.hasNext();) {
				super.add(it.next());
			}
			sealed = true;
		}

		public boolean add(Object o) {
			if (sealed) {
				throw new UnsupportedOperationException();
			}
			return super.add(o);
		}

		public Object remove(int index) {
			throw new UnsupportedOperationException();
		}

		public boolean remove(Object o) {
			throw new UnsupportedOperationException();
		}

		public void clear() {
			throw new UnsupportedOperationException();
		}

		public List reverse() {
			throw new UnsupportedOperationException();
		}

		public void removeIdentical() {
			throw new UnsupportedOperationException();
		}

		public Iterator iterator() {
			return Collections.unmodifiableList(new ArrayList(this)).iterator();
		}
	}
}
