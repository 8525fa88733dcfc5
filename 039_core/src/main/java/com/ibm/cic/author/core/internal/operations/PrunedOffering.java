/*
 * Builds a copy of an offering with every shareable entity, SU fragment and installable unit
 * removed unless a content collection of the original selects it. It also keeps the set of
 * selected IUs. pruneOffering clones the offering, collects the selected content from the
 * original, then walks the clone's includes. In assemblies, references to unselected fragments and
 * entities are set to null; in shareable units and fragments, unselected IUs are removed from the
 * child list. resolveAndPruneOffering then resolves the pruned clone and turns an error or cancel
 * status into a CoreException. A second variant adds failures to a MultiStatus and returns null
 * instead.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.ICicAuthorCoreStatusCodes;
import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IIncludedSuFragment;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallableUnitContainer;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.ISuFragment;
import com.ibm.cic.common.core.model.IncludedShareableEntity;
import com.ibm.cic.common.core.model.Walker;
import com.ibm.cic.common.core.model.internal.ContentKeyWrapper;
import com.ibm.cic.common.core.model.utils.ContentCollection;
import com.ibm.cic.common.core.model.utils.FilterCollectionUtil;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.logging.Logger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Clone of Offering without IUs not being found to be part of expression resolution.
 * 
 */
public class PrunedOffering {

	public static final Logger log = Logger.getLogger(PrunedOffering.class, CicAuthorCorePlugin.getDefault());
	private static final String pluginId = CicAuthorCorePlugin.getPluginId();
	/**
	 * Will resolve the offering and return a PrunedOffering. If the resolution fails with an error or is canceled, the resolution
	 * status is thrown as CoreException
	 */
	public static PrunedOffering resolveAndPruneOffering(IOffering offering, IProgressMonitor monitor) throws CoreException, IOException {
		// Resolution runs on the pruned clone, not the original, so removed IUs take no part in
		// it.
		PrunedOffering pruned = pruneOffering(offering, monitor);

		// A SubProgressMonitor with 0 ticks adds no progress to the caller's monitor.
		IStatus status = RepositoryUtils.resolve(pruned.getOffering(), new SubProgressMonitor(monitor, 0));
		// Every non-OK status is logged, warnings included, before the error check.
		if (!status.isOK()) {
			log.status(status);
		}
		// Only ERROR or CANCEL severity throws; warnings and infos still return the pruned
		// offering.
		if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
			throw new CoreException(status);
		}
		return pruned;
	}


	/**
	 * Returns null on failure and adds to ms either a new ERROR status for an IOException or the
	 * CoreException's own status, so callers must check for null.
	 */
	public static PrunedOffering resolveAndPruneOffering(MultiStatus ms, IOffering offering, IProgressMonitor monitor) {
		try {
			return resolveAndPruneOffering(offering, monitor);
		} catch (IOException e) {
			String msg = NLS.bind(Messages.PrunedOffering_exception, (offering));
			IStatus status = new Status(IStatus.ERROR, pluginId, ICicAuthorCoreStatusCodes.PRUNED_OFFERING_EXCEPTION, msg, e);
			ms.add(status);
		} catch (CoreException e) {
			ms.add(e.getStatus());
		}
		return null;
	}
	private final IOffering offering;
	private final Set/* <IInstallableUnit> */selectedIUs;

	private PrunedOffering(IOffering offering, Set/* <IInstallableUnit> */selectedIUs) {
		this.offering = offering;
		this.selectedIUs = selectedIUs;
	}

	public Set/* <IInstallableUnit> */getSelectableIUs() {
		return Collections.unmodifiableSet(selectedIUs);
	}

	public IOffering getOffering() {
		return offering;
	}

	public static PrunedOffering pruneOffering(IOffering original, IProgressMonitor monitor) throws IOException, CoreException {
		// The repository and location are copied from the original only when the clone lacks them.
		IOffering offering = CloneMetadataUtil.cloneOffering(original, false);
		if (offering.getRepository() == null) {
			offering.setRepository(original.getRepository());
		}
		if (offering.getLocation() == null) {
			offering.setLocation(original.getLocation());
		}
		final LinkedProperties props = ContentIuCollector.getOfferingNLProperties(offering);
		// The collection is built from the original, but with the clone's NL properties.
		ContentCollection collection = new ContentCollection(original, props, 2, true, monitor);
		// The walker visits the clone's objects, which are different instances from the
		// original's. For that reason these sets hold ContentKeyWrapper objects, and each lookup
		// below wraps its candidate the same way.
		Set/* <IShareableEntity> */selectedSes = ArtifactCollectUtils.contentKeyWrapperSet(FilterCollectionUtil.filter(collection, IShareableEntity.class));
		final Set/* <ContentKeyWrapper<ISuFragment>> */selectedSUFs = ArtifactCollectUtils.contentKeyWrapperSet(FilterCollectionUtil.filter(collection, ISuFragment.class));
		Set/* <IInstallableUnit> */selectedIus = ArtifactCollectUtils.contentKeyWrapperSet(FilterCollectionUtil.filter(collection, IInstallableUnit.class));
		// Final aliases let the anonymous walker read these sets.
		final Set/* <IShareableEntity> */finalSelectedSes = selectedSes;
		final Set/* <IInstallableUnit> */finalSelectedIUs = selectedIus;
		Walker walker = new Walker() {

			@Override
			public void doAssembly(IAssembly assembly) {
				for (Iterator iter = assembly.getChildren().iterator(); iter.hasNext();) {
					Object o = iter.next();
					if (o instanceof IIncludedSuFragment) {
						IIncludedSuFragment isuf = (IIncludedSuFragment) o;
						ISuFragment suf = isuf.getSuFragment();
						// Includes whose fragment is already null are skipped. Unselected
						// fragments are detached by nulling the reference, and the include itself
						// stays among the assembly's children.
						if (suf != null && !selectedSUFs.contains(new ContentKeyWrapper(suf))) {
							isuf.setSuFragment(null);
							PrunedOffering.log.debug("pruning {0} in assembly {1}", new Object[] { suf, assembly }); //$NON-NLS-1$

						}
					} else {
						// Any child that is not an included SU fragment is cast to
						// IncludedShareableEntity, and another type would throw
						// ClassCastException.
						IncludedShareableEntity ise = (IncludedShareableEntity) o;
						IShareableEntity se = ise.getShareableEntity();
						if (se != null && !finalSelectedSes.contains(new ContentKeyWrapper(se))) {
							ise.setShareableEntity(null);
							PrunedOffering.log.debug("pruning {0} in assembly {1}", new Object[] { se, assembly }); //$NON-NLS-1$
						}
					}
				}
			}

			@Override
			public void doShareableUnit(IShareableUnit su) throws Exception {
				doIUContainer(su);
			}

			@Override
			public void doSuFragment(ISuFragment suFragment) throws Exception {
				doIUContainer(suFragment);
			}

			public void doIUContainer(IInstallableUnitContainer iuContainer) throws Exception {
				for (Iterator i = iuContainer.getChildren().iterator(); i.hasNext();) {
					IInstallableUnit iu = (IInstallableUnit) i.next();
					if (!finalSelectedIUs.contains(new ContentKeyWrapper(iu))) {
						PrunedOffering.log.debug("pruning selected by {1}: {0} in {2}", new Object[] { iu, iu.getExpression(), iuContainer }); //$NON-NLS-1$
						// Removing through the iterator keeps the ongoing iteration over the child
						// list valid.
						i.remove();
					}
				}
			}

			@Override
			protected boolean canHaveUnresolvedIncludes() {
				return true;
			}
		};
		try {
			walker.walkIncludes(offering);
		} catch (InvocationTargetException e) {
			log.error(e);
		}
		// The selected IUs are unwrapped from their key wrappers back into plain content objects.
		return new PrunedOffering(offering, ArtifactCollectUtils.contentSetFromKeyWrapperCollection(selectedIus));
	}

}
