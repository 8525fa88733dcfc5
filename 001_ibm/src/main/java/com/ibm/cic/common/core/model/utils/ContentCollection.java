/*
 * Lazily builds an ordered, duplicate-free collection of the content reached from an offering or
 * fix, or from a shareable entity. The first call to iterator, size or getCollection runs init.
 * For an offering or fix, init adds the offering itself, optionally resolves it, then expands its
 * assembly's selectors with the offering's properties and adds the entities found, plus
 * installable units when requested. The result is cached, so settings changed afterwards have no
 * effect. Protected hooks let subclasses change how entities and assemblies are found.
 */
package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.LinkedProperties;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * ContentCollection is collection of IShareableEntities, including the content
 * and all the content's children.
 */
public class ContentCollection extends AbstractCollection {
	private IContent content;
	private LinkedProperties contentProperties;
	private boolean includeInstallableUnits;
	
	/**
	 * Resolve modes: SKIP does no resolving, FORCE resolves with the force flag set, and NORMAL
	 * resolves without it.
	 */
	public static final int FLAG_RESOLVE_SKIP = 0;
	public static final int FLAG_RESOLVE_FORCE = 1;
	public static final int FLAG_RESOLVE_NORMAL = 2;
	private int resolveFlags;
	private IProgressMonitor progressMonitor;
	/**
	 * Null until init completes; afterwards it holds the LinkedHashSet built there and is not
	 * rebuilt.
	 */
	private Collection/*<IShareableEntity && IInstallableUnit>*/ contentCollection = null;
	private boolean keepExpander;
	/**
	 * Set only when keepExpander is true, to the expander of the latest expansion; stays null
	 * otherwise.
	 */
	private SelectorExpander fExpander;

	/**
	 * Stores settings only; nothing is resolved or expanded until the collection is first read.
	 */
	protected ContentCollection(IContent content,
			LinkedProperties properties, int resolveFlags,
			boolean includeInstallableUnits, IProgressMonitor progressMonitor) {
		this.content = content;
		this.resolveFlags = resolveFlags;
		this.contentProperties = properties;
		this.includeInstallableUnits = includeInstallableUnits;
		this.progressMonitor = progressMonitor;
		this.fExpander = null;
		this.keepExpander = false;
	}
	public ContentCollection(IContent content,
			LinkedProperties properties,
			boolean includeInstallableUnits,
			IProgressMonitor progressMonitor)
	{
		this(content, properties, FLAG_RESOLVE_SKIP, includeInstallableUnits, progressMonitor);
	}

	public ContentCollection(
			IOfferingOrFix offeringOrFix, LinkedProperties properties, int resolveFlags, 
			boolean includeInstallableUnits, IProgressMonitor progressMonitor) 
	{
		this((IContent) offeringOrFix, properties, resolveFlags, includeInstallableUnits, progressMonitor);
	}

	public ContentCollection(IContent content) {
		this(content, null, FLAG_RESOLVE_SKIP, false, null);
	}

	public ContentCollection(
			IOfferingOrFix offeringOrFix, int resolveFlags) {
		this(offeringOrFix, null, resolveFlags, false, null);
	}
	/**
	 * Whether the expansion also collects the installable units of the shareable units (and so
	 * reaches all of their artifacts); set before the collection is first read.
	 */
	public void setIncludeAllSuArtifactsDuringExpansion(boolean include) {
		this.includeInstallableUnits = include;
	}

	/**
	 * Must be set before the first read for getExpander to return anything but null.
	 */
	public void setKeepExpander(boolean keep)
	{
		this.keepExpander = keep;
	}
	public SelectorExpander getExpander() {
		return fExpander;
	}
	public Iterator iterator() {
		if (this.contentCollection == null) {
			init();
		}
		return this.contentCollection.iterator();
	}

	public int size() {
		if (this.contentCollection == null) {
			init();
		}
		return this.contentCollection.size();
	}

	public Collection/*<IShareableEntity && IInstallableUnit>*/ getCollection() {
		if (this.contentCollection == null) {
			init();
		}
		// Returns a read-only view over the cached set, not a copy.
		return Collections.unmodifiableCollection(this.contentCollection);
	}

	protected IShareableEntity findShareableEntity(IIncludedShareableEntity ise,
			IProgressMonitor progressMonitor) {
		return ise.getShareableEntity();
	}
	protected IAssembly findAssembly(IOfferingOrFix oof,
			IProgressMonitor progressMonitor) {
		return oof.getAssembly();
	}
	/**
	 * The anonymous subclass routes the expander's entity lookups back to this collection's
	 * findShareableEntity, so a subclass overriding that one method changes lookups in both
	 * places.
	 */
	protected SelectorExpander createSelectorExpander(IShareableEntity se, Set selectors)
	{
		SelectorExpander expander = new SelectorExpander(se, selectors) {
			protected IShareableEntity findShareableEntity(
					IIncludedShareableEntity ise, IProgressMonitor progressMonitor) {
				return ContentCollection.this.findShareableEntity(ise, progressMonitor);
			}
		};
		return expander;
	}
	/**
	 * Takes one unit of work. Any flag other than SKIP resolves, and only FORCE sets force, so a
	 * flag of 5, for example, resolves like NORMAL.
	 */
	private IStatus resolve(IOfferingOrFix oof, IProgressMonitor progressMonitor)
	{
		progressMonitor.beginTask(null, 1);
		try {
			if(resolveFlags!=FLAG_RESOLVE_SKIP)
				return RepositoryUtils.resolve(oof, resolveFlags==FLAG_RESOLVE_FORCE, new SubProgressMonitor(progressMonitor, 1));
			else
				progressMonitor.worked(1);
			return Status.OK_STATUS;
		} finally {
			progressMonitor.done();
		}
	}
	private void init() {
		// A null monitor is replaced so later beginTask and worked calls need no null checks.
		if(this.progressMonitor==null)
			this.progressMonitor = new NullProgressMonitor();
		// A LinkedHashSet keeps entries in the order they are found and ignores entries already
		// added.
		LinkedHashSet collection = new LinkedHashSet();
		if (this.content instanceof IOfferingOrFix) {
			IOfferingOrFix oof = (IOfferingOrFix) this.content;
			collection.add(oof);
			// Three units of work: resolving, finding the assembly and expanding it, one unit
			// each.
			this.progressMonitor.beginTask(null, 3);
			try {
				resolve(oof, new SubProgressMonitor(this.progressMonitor, 1));
				IAssembly assembly = findAssembly(oof, new SubProgressMonitor(this.progressMonitor, 1));
				// An offering or fix without an assembly still yields itself and, if requested,
				// its own installable units.
				if(assembly!=null)
					addShareableEntities(collection, assembly, oof.getProperties(), this.includeInstallableUnits, new SubProgressMonitor(this.progressMonitor, 1));
				if(this.includeInstallableUnits)
					addOfferingOrFixIUs(collection, oof);
			} finally {
				this.progressMonitor.done();
			}
		} else if (this.content instanceof IShareableEntity) {
			// A shareable entity is expanded with the properties given to the constructor, after
			// the preProcessSE hook runs.
			preProcessSE((IShareableEntity) this.content);
			addShareableEntities(collection, (IShareableEntity)this.content, this.contentProperties, this.includeInstallableUnits, this.progressMonitor);
		}else if (this.content instanceof IInstallableUnit) {
			// an installable unit alone contributes nothing to the collection
		}else{
			// Any other content type, including null, ends here with no collection cached, so the
			// next read runs init again.
			throw new AssertionError("unexpected content type: "+this.content); //$NON-NLS-1$
		}
		this.contentCollection = collection;
	}

	private void addShareableEntities(LinkedHashSet collection,
			IShareableEntity se, LinkedProperties properties, boolean includeInstallableUnits, IProgressMonitor progressMonitor)
	{
		addShareableEntities(collection, se, properties, true, includeInstallableUnits, progressMonitor);
	}
	protected void preProcessSE(IShareableEntity se) {
		//override if needed
	}
	/**
	 * Expands the entity's selectors in a new SelectorContext, then adds each shareable entity the
	 * expander found and, if asked, every installable unit it collected.
	 */
	private void addShareableEntities (LinkedHashSet collection,
			IShareableEntity se, LinkedProperties properties, 
			boolean includeShareableEntities, boolean includeInstallableUnits, IProgressMonitor progressMonitor)
	{
		Set selectors = se.getSelectors();
		SelectorContext context = new SelectorContext(se, selectors, properties, true);
		SelectorExpander expander = createSelectorExpander(se, selectors);
		if(this.keepExpander)
			this.fExpander = expander;
		// Passed to the expander before expand runs, so its shareable-unit expansion follows
		// includeInstallableUnits.
		expander.setExpandingShareableUnits(includeInstallableUnits);
		expander.expand(context, progressMonitor);
		if (includeShareableEntities) {
			Iterator iter = expander.getShareableEntitiesAndSelection().iterator();
			while (iter.hasNext()) {
				SelectorExpander.ShareableEntityAndSelection entry = (SelectorExpander.ShareableEntityAndSelection) iter.next();
				collection.add(entry.getSE());
			}
		}

		if (includeInstallableUnits) {
			IInstallableUnit[] ius = expander.getIUs();
			for (int i=0; i<ius.length; i++)
				collection.add(ius[i]);
		}
	}

	/**
	 * Called once for each installable-unit child of the offering or fix; overriding it changes
	 * what is added for each child.
	 */
	protected void addOfferingOrFixIU(LinkedHashSet collection, IInstallableUnit iu) {
		collection.add(iu);
	}

	private void addOfferingOrFixIUs(LinkedHashSet collection,
			IOfferingOrFix content) {
		List children = content.getChildren();
		for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			Object child = iterator.next();
			if (child instanceof IInstallableUnit) {
				addOfferingOrFixIU(collection, (IInstallableUnit)child);
			}
		}
	}



}
