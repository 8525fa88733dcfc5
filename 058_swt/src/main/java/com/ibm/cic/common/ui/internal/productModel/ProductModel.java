/*
 * Builds two views of a repository group: per repository, offerings grouped by id into fragments
 * with their versions and fixes; and per offering id, products gathering the versions of every
 * repository. load fills both arrays together under the model's lock, and every getter calls it
 * first, so the first read builds the model and later reads reuse it. refresh, and each add or
 * remove event of the group, clears the arrays, loads again and then tells the listeners. The
 * model registers with the group when made; dispose unregisters it.
 */
package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.listeners.IRepositoryGroupEventListener;
import com.ibm.cic.common.core.repository.listeners.RepositoryGroupEventAdd;
import com.ibm.cic.common.core.repository.listeners.RepositoryGroupEventRemove;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.osgi.framework.Version;

/**
 * The offerings and fixes of the repositories of the default repository group, seen two ways: by repository
 * (repository, offering id, version, fix) and by product (offering id across the repositories, version, fix). It is
 * loaded at first use and again at refresh or when a repository is added to or removed from the group; its
 * listeners are then told.
 */
public class ProductModel implements IRepositoryGroupEventListener {

	private final RepositoryGroup group;

	/**
	 * Null until loaded; load takes null to mean not yet built and always fills this and products
	 * together.
	 */
	private ProductRepository[] repositories;

	private Product[] products;

	private final List listeners = new ArrayList();

	/** Newest first; of equal versions (of several repositories) a held offering before a phantom. */
	private static final Comparator NEWEST_FIRST = new Comparator() {
		public int compare(Object a, Object b) {
			// Comparing b to a reverses the order: versions 1.0 and 2.0 sort as 2.0, 1.0. Equal
			// versions then compare phantom flags, false before true, so a held offering precedes
			// a phantom; the sort is stable, so remaining ties keep repository order.
			int c = ((ProductVersion) b).getVersion().compareTo(((ProductVersion) a).getVersion());
			return c != 0 ? c : Boolean.compare(((ProductVersion) a).getOffering() instanceof PhantomOffering,
					((ProductVersion) b).getOffering() instanceof PhantomOffering);
		}
	};

	public ProductModel() {
		this(RepositoryGroup.getDefault());
	}

	public ProductModel(RepositoryGroup group) {
		this.group = group;
		group.registerListener(this);
	}

	public void dispose() {
		group.unregisterListener(this);
	}

	/** Loads the model again from the repositories and tells the listeners. */
	public void refresh() {
		// Clearing and loading share one lock with the getters, so no reader sees the arrays half
		// built.
		synchronized (this) {
			repositories = null;
			products = null;
			load();
		}
		// Called after the lock is released, so listeners run without holding the model's lock.
		fireChanged();
	}

	private synchronized void load() {
		if (repositories != null) {
			return;
		}
		List repos = new ArrayList();
		// Keyed by offering id in first-seen order, so products follow the order in which the
		// repositories first name each id.
		Map byId = new LinkedHashMap();
		for (Iterator it = group.iterator(); it.hasNext();) {
			IRepository repository = (IRepository) it.next();
			ProductRepository prodRepo = new ProductRepository(this, repository);
			loadRepository(prodRepo);
			repos.add(prodRepo);
			for (int i = 0; i < prodRepo.fragments.length; i++) {
				ProductFragment frag = prodRepo.fragments[i];
				List versions = (List) byId.get(frag.getIdentity());
				if (versions == null) {
					versions = new ArrayList();
					byId.put(frag.getIdentity(), versions);
				}
				versions.addAll(java.util.Arrays.asList(frag.versions));
			}
		}
		List prods = new ArrayList();
		for (Iterator it = byId.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			Product product = new Product((IIdentity) e.getKey());
			List versions = (List) e.getValue();
			Collections.sort(versions, NEWEST_FIRST);
			product.versions = (ProductVersion[]) versions.toArray(new ProductVersion[versions.size()]);
			prods.add(product);
		}
		repositories = (ProductRepository[]) repos.toArray(new ProductRepository[repos.size()]);
		products = (Product[]) prods.toArray(new Product[prods.size()]);
	}

	/** Groups the repository's offerings by id; its fixes go under the version they apply to (a phantom when absent). */
	private void loadRepository(ProductRepository prodRepo) {
		IRepository repository = prodRepo.getRepository();
		Map fragments = new LinkedHashMap();
		Map versions = new LinkedHashMap();
		List offerings;
		List fixes;
		// Offerings and fixes are read together, so a failure on either leaves both empty and the
		// repository shows with no fragments.
		try {
			offerings = repository.getAllOfferings(new NullProgressMonitor());
			fixes = repository.getAllFixes(new NullProgressMonitor());
		} catch (RuntimeException e) {
			// an unreadable repository shows without content
			offerings = Collections.EMPTY_LIST;
			fixes = Collections.EMPTY_LIST;
		}
		for (Iterator it = offerings.iterator(); it.hasNext();) {
			addVersion(prodRepo, fragments, versions, (IOffering) it.next());
		}
		Map fixesByVersion = new LinkedHashMap();
		for (Iterator it = fixes.iterator(); it.hasNext();) {
			IFix fix = (IFix) it.next();
			String key = key(fix.getOfferingId(), fix.getOfferingVersion());
			ProductVersion version = (ProductVersion) versions.get(key);
			// This repository holds no offering of that id and version: a phantom version is made
			// and registered in versions, so later fixes for it join the same one.
			if (version == null) {
				version = addVersion(prodRepo, fragments, versions,
						new PhantomOffering(fix.getOfferingId(), fix.getOfferingVersion()));
			}
			List list = (List) fixesByVersion.get(version);
			if (list == null) {
				list = new ArrayList();
				fixesByVersion.put(version, list);
			}
			list.add(new ProductFix(version, fix));
		}
		for (Iterator it = fixesByVersion.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			List list = (List) e.getValue();
			((ProductVersion) e.getKey()).fixes = (ProductFix[]) list.toArray(new ProductFix[list.size()]);
		}
		List frags = new ArrayList();
		for (Iterator it = fragments.values().iterator(); it.hasNext();) {
			Object[] entry = (Object[]) it.next();
			ProductFragment frag = (ProductFragment) entry[0];
			List list = (List) entry[1];
			// Sorted only after the fixes are placed, so phantom versions take their place among
			// the held ones.
			Collections.sort(list, NEWEST_FIRST);
			frag.versions = (ProductVersion[]) list.toArray(new ProductVersion[list.size()]);
			frags.add(frag);
		}
		prodRepo.fragments = (ProductFragment[]) frags.toArray(new ProductFragment[frags.size()]);
	}

	private static ProductVersion addVersion(ProductRepository prodRepo, Map fragments, Map versions, IOffering offering) {
		// Each entry holds the fragment and its still unsorted version list.
		Object[] entry = (Object[]) fragments.get(offering.getIdentity());
		if (entry == null) {
			entry = new Object[] { new ProductFragment(prodRepo, offering.getIdentity()), new ArrayList() };
			fragments.put(offering.getIdentity(), entry);
		}
		ProductVersion version = new ProductVersion((ProductFragment) entry[0], offering);
		((List) entry[1]).add(version);
		// A second offering of the same id and version replaces the first here, so fixes then go
		// under the later one.
		versions.put(key(offering.getIdentity(), offering.getVersion()), version);
		return version;
	}

	private static String key(IIdentity id, Version version) {
		// Example: id "a.b" and version 1.0.0 give "a.b_1.0.0".
		return id.getId() + '_' + version;
	}

	public synchronized ProductRepository[] getProductRepositories() {
		load();
		return repositories;
	}

	/** @return the offering ids of every repository */
	public synchronized Product[] getProducts() {
		load();
		return products;
	}

	/** @return the model's repository of that repository, or null */
	public ProductRepository getProductRepository(IRepository repository) {
		// Loads the model if needed; repositories are matched by their own equals.
		ProductRepository[] repos = getProductRepositories();
		for (int i = 0; i < repos.length; i++) {
			if (repos[i].getRepository().equals(repository)) {
				return repos[i];
			}
		}
		return null;
	}

	/** @return the product of that offering id, or null */
	public Product findProduct(IIdentity identity) {
		Product[] prods = getProducts();
		for (int i = 0; i < prods.length; i++) {
			if (prods[i].getIdentity().equals(identity)) {
				return prods[i];
			}
		}
		return null;
	}

	/** @return a version of that offering id and version number, or null */
	public ProductVersion findProductVersion(IIdentity identity, Version version) {
		Product product = findProduct(identity);
		// Gives the first version of that number in the product's sorted list, so a held offering
		// is preferred over a phantom.
		return product != null ? product.findVersion(version) : null;
	}

	public void addProductModelChangeListener(IProductModelChangeListener listener) {
		synchronized (listeners) {
			// A listener added twice is kept once.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeProductModelChangeListener(IProductModelChangeListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private void fireChanged() {
		Object[] copy;
		synchronized (listeners) {
			// Notifies from a copy taken under the list's lock, so listeners may add or remove
			// listeners while being told.
			copy = listeners.toArray();
		}
		for (int i = 0; i < copy.length; i++) {
			((IProductModelChangeListener) copy[i]).productModelChanged();
		}
	}

	public void repositoryGroupEventAddOccurred(RepositoryGroupEventAdd event) {
		// Refreshes on whatever thread raises the group event, so listeners are told on that
		// thread.
		refresh();
	}

	public void repositoryGroupEventRemoveOccurred(RepositoryGroupEventRemove event) {
		refresh();
	}
}
