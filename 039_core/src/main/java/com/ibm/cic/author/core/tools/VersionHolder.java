package com.ibm.cic.author.core.tools;

import com.ibm.cic.author.core.CoreNomenclature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Holds versioned objects of one kind (for example the entries of one id, or the definitions
 * that apply from a version on), sorted by version, and picks one by version.
 */
public class VersionHolder {

	private final List fItems = new ArrayList();

	private static final Comparator BY_VERSION = new Comparator() {
		public int compare(Object o1, Object o2) {
			return ((IVersioned) o1).getVersion().compareTo(((IVersioned) o2).getVersion());
		}
	};

	public void addVersion(IVersioned item) {
		fItems.add(item);
		Collections.sort(fItems, BY_VERSION);
	}

	public void remove(IVersioned item) {
		fItems.remove(item);
	}

	/**
	 * The highest object whose version is at or below the given one; null gives the highest of
	 * all. Null when every object is above the version.
	 */
	public IVersioned get(Version ver) {
		if (ver == null)
			return getHighest();
		IVersioned found = null;
		for (int i = 0; i < fItems.size(); i++) {
			IVersioned item = (IVersioned) fItems.get(i);
			if (item.getVersion().compareTo(ver) <= 0)
				found = item;
		}
		return found;
	}

	/**
	 * The object of exactly the given version when one is given, else the highest within the
	 * range (any version when the range is null). The wildcard version and tolerance of
	 * CoreNomenclature stand for any version.
	 */
	public IVersioned get(VersionRange range, Version ver) {
		if (ver != null && !CoreNomenclature.WILDCARD_VERSION.equals(ver))
			return getExactMatch(ver);
		if (CoreNomenclature.WILDCARD_VERSION_RANGE.equals(range))
			range = null;
		for (int i = fItems.size() - 1; i >= 0; i--) {
			IVersioned item = (IVersioned) fItems.get(i);
			if (range == null || range.isIncluded(item.getVersion()))
				return item;
		}
		return null;
	}

	public IVersioned getExactMatch(Version ver) {
		for (int i = 0; i < fItems.size(); i++) {
			IVersioned item = (IVersioned) fItems.get(i);
			if (item.getVersion().equals(ver))
				return item;
		}
		return null;
	}

	public IVersioned getHighest() {
		if (fItems.isEmpty())
			return null;
		return (IVersioned) fItems.get(fItems.size() - 1);
	}

	/** All objects, lowest version first. */
	public IVersioned[] getAll() {
		return (IVersioned[]) fItems.toArray(new IVersioned[fItems.size()]);
	}

	public Version[] getVersions() {
		Version[] ret = new Version[fItems.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = ((IVersioned) fItems.get(i)).getVersion();
		return ret;
	}

	/** The one of higher version; either may be null. */
	public static IVersioned getHigher(IVersioned a, IVersioned b) {
		if (a == null)
			return b;
		if (b == null)
			return a;
		return a.getVersion().compareTo(b.getVersion()) >= 0 ? a : b;
	}
}
