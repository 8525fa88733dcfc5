/*
 * Turns one EclipseBuildContribution into a component folder holding a p2 metadata repository and
 * an artifact repository. The constructor wraps each contributed feature and bundle as an
 * IESComponentFeature or IESComponentBundle and creates the folder under the build root. The
 * caller then runs resolveContent, copyMetadata and copyArtifacts in that order. resolveContent
 * resolves every part through the executor's IESContentLocator and reads feature jars.
 * copyMetadata slices each part into install units and stores its artifact keys on the part, and
 * copyArtifacts copies those keys into the output. Each problem from every step is gathered into
 * the shared MultiStatus fStatus, which callers read through getStatus.
 */
package com.ibm.cic.dev.core.ies.internal;

import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactDescriptor;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSession;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSource;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.eclipse.build.EclipseBuildContribution;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.generator.internal.servu.IncludedFeature;
import com.ibm.cic.dev.p2.internal.BundleUnit;
import com.ibm.cic.dev.p2.internal.FeatureGroup;
import com.ibm.cic.dev.p2.internal.FeatureJar;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2MetadataSource;

import java.io.File;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

public class IESComponentBuild
{
	/**
	 * Only the feature with this id gets the slicer's default units added before it is sliced in
	 * copyMetadata.
	 */
	private final static String ORG_ECLIPSE_RCP = "org.eclipse.rcp"; //$NON-NLS-1$

	private IESBuildExecutor fExec;
	private EclipseBuildContribution fContrib;
	/**
	 * Provides BuildFolderRoot, which sets where the output folder goes, and the Logger used by
	 * every step.
	 */
	private CollectorParameters fParams;

	private File fCompOutput;

	/**
	 * Collects the status of every step. copyMetadata stops before slicing when this already holds
	 * an error, and it writes units only while this is still OK.
	 */
	private MultiStatus fStatus;

	/**
	 * Holds IESComponentFeature entries with no repeats by id and version. handleIncludedFeatures
	 * adds to it during resolveContent, so it can grow beyond the contributed features.
	 */
	private ArrayList fFeatures;
	private ArrayList fBundles;

	/**
	 * The contribution label with spaces and parentheses replaced by underscores; it also names
	 * the output folder.
	 */
	private String fId;

	private IP2ArtifactSession fSession;
	/**
	 * Stays null until copyArtifacts creates the repository, and stays null if creating it fails.
	 */
	private IP2ArtifactSource fArtOut;
	/**
	 * Stays null until copyMetadata creates the repository, and stays null if creating it fails.
	 */
	private IP2MetadataSource fMetaOut;

	public IESComponentBuild(IP2ArtifactSession session, IESBuildExecutor exec, CollectorParameters params,
			EclipseBuildContribution contrib)
	{
		fExec = exec;
		fParams = params;
		fContrib = contrib;
		fSession = session;
		fStatus = OpUtils.newMultiStatus();
		fBundles = new ArrayList();

		// Uses fContrib and fParams, so it has to run after they are assigned above.
		setupOutputLoc();
		EclipseBuildContribution.Feature[] f = contrib.getFeatures();
		fFeatures = new ArrayList(f.length);
		for (int i = 0; i < f.length; i++)
		{
			IESComponentFeature feature = new IESComponentFeature(f[i].getId(), f[i].getVersion());
			// When the repository cannot be resolved, the error goes into fStatus and the feature
			// is still added, but with no defined repository.
			try
			{
				f[i].resolveRepo();
				feature.setDefinedRepository(f[i].getRepository());
			}
			catch (CoreException e)
			{
				OpUtils.addToStatus(fStatus, e.getStatus());
			}

			// contains relies on IESComponentFeature.equals, so a feature contributed twice with
			// the same id and version is kept only once.
			if (!fFeatures.contains(feature))
				fFeatures.add(feature);
		}

		com.ibm.cic.dev.core.eclipse.build.EclipseBuildContribution.Bundle[] bundles = contrib.getBundles();
		fBundles = new ArrayList(bundles.length);
		IESComponentBundle cb;
		for (int i = 0; i < bundles.length; i++)
		{
			cb = new IESComponentBundle(bundles[i].getId(), bundles[i].getVersion());
			try
			{
				bundles[i].resolveRepo();
				cb.setDefinedRepository(bundles[i].getRepository());
			}
			catch (CoreException ce)
			{
				OpUtils.addToStatus(fStatus, ce.getStatus());
			}
			// Bundles are added with no duplicate check, unlike features.
			fBundles.add(cb);
		}
	}


	private void setupOutputLoc()
	{
		String lbl = fContrib.getLabel();
		// Example: the label "My Comp (x86)" becomes "My_Comp__x86_".
		lbl = lbl.replace(' ', '_');
		lbl = lbl.replace('(', '_');
		lbl = lbl.replace(')', '_');
		fId = lbl;
		// The output path is BuildFolderRoot/Components/<fId>, and mkdirs creates any missing
		// folders.
		fCompOutput = new File(fParams.BuildFolderRoot, "Components"); //$NON-NLS-1$
		fCompOutput = new File(fCompOutput, lbl);
		fCompOutput.mkdirs();
	}


	public File getOutputLocation()
	{
		return fCompOutput;
	}

	public IStatus getStatus()
	{
		return fStatus;
	}

	public IESComponentFeature[] getFeatures()
	{
		// Returns a fresh array. Callers that loop over it while fFeatures grows do not iterate
		// the live list.
		IESComponentFeature[] ret = new IESComponentFeature[fFeatures.size()];
		return (IESComponentFeature[]) fFeatures.toArray(ret);
	}

	public IESComponentBundle[] getBundles()
	{
		IESComponentBundle[] ret;
		ret = new IESComponentBundle[fBundles.size()];
		return (IESComponentBundle[]) fBundles.toArray(ret);
	}

	public String getName()
	{
		return fContrib.getLabel();
	}

	public String getId()
	{
		return fId;
	}

	/**
	 * Resolves bundles first and features second. A status that is not OK is recorded and logged,
	 * but only an error stops the method, and then it skips the remaining parts and
	 * readFeatureJars. Any exception is turned into an error in fStatus, and the finally block
	 * closes the monitor on every path.
	 */
	public void resolveContent(IProgressMonitor monitor)
	{
		monitor = OpUtils.checkMonitor(monitor);

		try
		{
			IStatus s;
			fParams.Logger.logInfo(Messages.bind(Messages.IESComponentBuild_resolving, getName()));

			IESContentLocator locator = fExec.getLocator();
			Iterator iter;
			//Bundles
			iter = fBundles.iterator();
			while (iter.hasNext())
			{
				IESComponentBundle bundle = (IESComponentBundle) iter.next();
				fParams.Logger.logInfo(Messages.bind(Messages.IESComponentBuild_resolvingBundle, bundle.getId(), bundle.getVersion()));

				s = locator.resolveBundle(bundle);
				if (!s.isOK()) {
					OpUtils.addToStatus(fStatus, s);
					fParams.Logger.logStatus(s);
				}
				// Returning here still runs the finally block, so monitor.done is called.
				if (s.matches(IStatus.ERROR))
					return;
			}

			//Features
			iter = fFeatures.iterator();
			while (iter.hasNext())
			{
				IStatus rs;
				IESComponentFeature feature = (IESComponentFeature) iter.next();
				fParams.Logger.logInfo(Messages.bind(Messages.IESComponentBuild_resolvingFeature, feature.getId(), feature.getVersion()));

				rs = locator.resolveFeature(feature);
				if (!rs.isOK()) {
					OpUtils.addToStatus(fStatus, rs);
					fParams.Logger.logStatus(rs);
				}
				if (rs.matches(IStatus.ERROR))
				{
					return;
				}
			}

			// Runs only when every bundle and feature resolved with no error.
			this.readFeatureJars();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			OpUtils.addToStatus(fStatus, CICDevCore.getDefault().createErrorStatus(
					Messages.bind(Messages.IESComponentBuild_resolving, getName()), e));
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * One slicer is shared by all parts, so getUnits at the end returns the units of every part,
	 * while clearArtifacts before each part keeps each part's artifact keys separate. The output
	 * repository is created before the fStatus check, so a creation failure, which adds its own
	 * error, also stops the method here.
	 */
	public void copyMetadata(IProgressMonitor monitor)
	{
		fMetaOut = createOutputMetadata();
		if (fStatus.matches(IStatus.ERROR))
			return;
		if (fMetaOut == null)
			return;

		fParams.Logger.logInfo(Messages.bind(Messages.IESComponentBuild_copycomponent, getName()));
		IESComponentBundle bundle;
		IESComponentFeature f;
		IESSlicer slicer;
		IESComponentContentLocator locator;
		slicer = new IESSlicer(fParams);
		BundleUnit bu;
		IP2InstallUnit root;
		IStatus s;

		Iterator iter;
		iter = fBundles.iterator();
		while (iter.hasNext())
		{
			// Without this, the bundle would also receive the artifact keys of every part sliced
			// before it.
			slicer.clearArtifacts();
			bundle = (IESComponentBundle) iter.next();
			fParams.Logger.logInfo(Messages.bind(Messages.IESComponentBuild_copyMetaBundle, bundle.getId(), bundle.getVersion()));

			locator = new IESComponentContentLocator(bundle, fExec.getLocator());
			root = bundle.getRootUnit();
			slicer.setLocator(locator);
			bu = new BundleUnit(root);
			s = slicer.sliceBundle(bu);
			if (!s.isOK())
				OpUtils.addToStatus(fStatus, s);
			// A bundle's keys are stored only when slicing had no error, whereas a feature's keys
			// are stored every time.
			if (!s.matches(IStatus.ERROR))
				bundle.setArtifacts(slicer.getArtifacts());
		}


		iter = fFeatures.iterator();
		while (iter.hasNext())
		{
			slicer.clearArtifacts();
			f = (IESComponentFeature) iter.next();
			fParams.Logger.logInfo(Messages.bind(Messages.IESComponentBuild_copyMetaFeature, f.getId(), f.getVersion()));

			locator = new IESComponentContentLocator(f, fExec.getLocator());
			slicer.setLocator(locator);
			root = f.getRootUnit();
			// For the feature with this id, default units are added to the slicer before the
			// feature is sliced.
			if (ORG_ECLIPSE_RCP.equals(f.getId()))
			{
				IStatus ds = slicer.addDefaultUnits(root);
				if (!ds.isOK())
				{
					OpUtils.addToStatus(fStatus, ds);
				}
			}
			s = slicer.sliceFeature(root, f.getJarUnit(), f.getJar());
			if (!s.isOK())
			{
				OpUtils.addToStatus(fStatus, s);
			}
			f.setArtifacts(slicer.getArtifacts());
		}

		// isOK is false after even a warning, so any non-OK entry from this or an earlier step
		// stops the units from being written.
		if (fStatus.isOK())
		{
			try
			{
				fMetaOut.addInstallUnits(slicer.getUnits());
			}
			catch (CoreException ce)
			{
				OpUtils.addToStatus(fStatus, ce.getStatus());
			}
		}
	}

	/**
	 * Copies features first, then bundles. For each artifact key it tries the canonical
	 * descriptors first and the non-canonical ones only if none succeeded. Each copy goes to a
	 * canonical clone of the source descriptor, and the first OK copy ends the search for that
	 * key. A key with no successful copy adds an error to fStatus and the loop moves on to the
	 * next key. This method does not check fStatus before it starts.
	 */
	public void copyArtifacts(IProgressMonitor monitor)
	{
		Iterator iter;
		IESComponentFeature f;
		IP2ArtifactKey[] keys;

		iter = fFeatures.iterator();
		// A creation failure has already been added to fStatus, so the method simply returns.
		fArtOut = createOutputArtifacts();
		if (fArtOut == null)
			return;
		IESComponentContentLocator locator;
		IP2ArtifactDescriptor[] desc;
		fParams.Logger.logInfo(Messages.bind(Messages.IESComponentBuild_copyArtifacts, getName()));
		while (iter.hasNext())
		{
			f = (IESComponentFeature) iter.next();
			fParams.Logger.logInfo(Messages.bind(Messages.IESComponentBuild_copyFeatureArtifacts, f.getId(), f.getVersion()));
			keys = f.getArtifacts();
			// When a part has no stored keys, for example because slicing failed for a bundle, it
			// is skipped.
			if (keys == null)
				continue;
			locator = new IESComponentContentLocator(f, fExec.getLocator());
			for (int i = 0; i < keys.length; i++)
			{
				// A feature key already in the output is not copied again and raises no error.
				if (!fArtOut.contains(keys[i]))
				{
					desc = locator.getDescriptors(keys[i]);
					boolean success = false;
					for (int j = 0; j < desc.length; j++)
					{
						if (desc[j].isCanonical())
						{
							IP2ArtifactDescriptor targetDesc = null;
							targetDesc = desc[j].cloneForCopyCanonical();
							if (!fArtOut.contains(desc[j]))
							{
								try
								{
									IStatus cur = fArtOut.addArtifactByDescriptor(desc[j], targetDesc);
									if (cur.isOK())
									{
										success = true;
										break;
									}

									// A status that isOnly a signature problem counts as success.
									// There is no break here, so later canonical descriptors are
									// still tried and the status is still logged.
									if (isSignatureIssue(cur))
									{
										//A signature problem alone is not treated as a failed copy
										success = true;
									}
									fParams.Logger.logStatus(cur);
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
								}
							}
						}
					}

					// Fallback: the non-canonical descriptors are tried only when no canonical
					// copy succeeded.
					if (!success)
					{
						for (int j = 0; j < desc.length; j++)
						{
							if (!desc[j].isCanonical())
							{
								IP2ArtifactDescriptor targetDesc = null;
								targetDesc = desc[j].cloneForCopyCanonical();
								if (!fArtOut.contains(desc[j]))
								{
									// Unlike the canonical attempt above, this call is not inside
									// a try block, so an exception from it leaves the method.
									IStatus cur = fArtOut.addArtifactByDescriptor(desc[j], targetDesc);
									if (cur.isOK())
									{
										success = true;
										break;
									}

									if (isSignatureIssue(cur))
									{
										//A signature problem alone is not treated as a failed copy
										success = true;
									}

									fParams.Logger.logStatus(cur);
								}
							}
						}
					}

					if (!success)
					{
						IStatus err = CICDevCore.getDefault().createErrorStatus(
								Messages.bind("Unable to copy artifact for feature {0}:{1}", keys[i].getId(), keys[i].getVersionStr()), //$NON-NLS-1$
								null);

						OpUtils.addToStatus(fStatus, err);
					}
				}
			}
		}

		IESComponentBundle bundle;
		iter = fBundles.iterator();
		while (iter.hasNext())
		{
			bundle = (IESComponentBundle) iter.next();
			fParams.Logger.logInfo(Messages.bind(Messages.IESComponentBuild_copyBundleArtifacts, bundle.getId(), bundle.getVersion()));
			keys = bundle.getArtifacts();
			if (keys == null)
				continue;
			locator = new IESComponentContentLocator(bundle, fExec.getLocator());
			for (int i = 0; i < keys.length; i++)
			{
				// Bundle keys are not checked against the output first. Instead, the check at the
				// end treats a key that is already present as copied.
				desc = locator.getDescriptors(keys[i]);
				boolean success = false;
				for (int j = 0; j < desc.length; j++)
				{
					if (desc[j].isCanonical())
					{
						IP2ArtifactDescriptor targetDesc = null;
						targetDesc = desc[j].cloneForCopyCanonical();
						if (!fArtOut.contains(desc[j]))
						{
							IStatus cur = fArtOut.addArtifactByDescriptor(desc[j], targetDesc);
							if (cur.isOK())
							{
								success = true;
								break;
							}
						}
					}
				}

				if (!success)
				{
					for (int j = 0; j < desc.length; j++)
					{
						if (!desc[j].isCanonical())
						{
							IP2ArtifactDescriptor targetDesc = null;
							targetDesc = desc[j].cloneForCopyCanonical();
							if (!fArtOut.contains(desc[j]))
							{
								IStatus cur = fArtOut.addArtifactByDescriptor(desc[j], targetDesc);
								if (cur.isOK())
								{
									success = true;
									break;
								}
							}
						}
					}
				}

				// A key that an earlier feature already placed in the output does not count as a
				// failure, even when every attempt here was skipped or failed.
				if (!success && !fArtOut.contains(keys[i]))
				{
					IStatus err = CICDevCore.getDefault().createErrorStatus(
							Messages.bind("Unable to copy artifact for bundle {0}:{1}", keys[i].getId(), keys[i].getVersionStr()), //$NON-NLS-1$
							null);

					OpUtils.addToStatus(fStatus, err);
				}
			}
		}
	}

	private void readFeatureJars()
	{
		// Iterates over an array copy, because handleIncludedFeatures appends to fFeatures during
		// this loop and an ArrayList iterator would fail if the list changed under it. Features
		// appended this way are read through recursion, not by this loop.
		IESComponentFeature[] features = getFeatures();
		for (int i = 0; i < features.length; i++)
			readFeatureJar(features[i]);
	}

	/**
	 * Returns true only for a multi-status with exactly one child whose exception is a
	 * SignatureException. A multi-status with two children returns false even when both carry that
	 * exception.
	 */
	public boolean isSignatureIssue(IStatus s)
	{
		if (s.isMultiStatus())
		{
			IStatus[] c = s.getChildren();
			if (c.length == 1)
			{
				IStatus inner = c[0];
				if (inner.getException() instanceof SignatureException)
					return true;
			}
		}
		return false;
	}

	/**
	 * If the jar unit has no artifact keys, nothing is resolved and no FeatureJar is set on the
	 * feature.
	 */
	private void readFeatureJar(IESComponentFeature feature)
	{
		IP2InstallUnit unit = feature.getJarUnit();
		IP2ArtifactKey[] arts = unit.getArtifacts();
		FeatureGroup group;
		IESComponentContentLocator locator;
		IStatus s;
		for (int i = 0; i < arts.length; i++)
		{
			group = new FeatureGroup(feature.getRootUnit(), feature.getJarUnit());
			locator = new IESComponentContentLocator(feature, fExec.getLocator());
			s = group.resolve(locator, locator, new NullProgressMonitor());
			if (!s.isOK())
				OpUtils.addToStatus(fStatus, s);
			if (!s.matches(IStatus.ERROR))
			{
				// The FeatureJar is stored before included features are handled, so the recursion
				// through handleIncludedFeatures works on jars that are already set.
				feature.setFeatureJar(group.getFeatureJar());
				handleIncludedFeatures(feature, group.getFeatureJar());
			}
		}
	}


	/**
	 * Skips optional includes. Each included feature takes over the defined repository of the
	 * feature that includes it, is resolved through the shared locator, and has its jar read
	 * recursively before it is added to fFeatures, with no duplicates by id and version. The first
	 * error stops the remaining includes.
	 */
	private void handleIncludedFeatures(IESComponentFeature from, FeatureJar jar)
	{
		IncludedFeature[] inc = jar.getIncludedFeatures();
		IESComponentFeature feature;
		IStatus s;
		for (int i = 0; i < inc.length; i++)
		{
			if (inc[i].isOptional())
				continue;
			feature = new IESComponentFeature(inc[i].getId(), inc[i].getVersion());
			feature.setDefinedRepository(from.getDefinedRepository());
			s = fExec.getLocator().resolveFeature(feature);
			if (!s.isOK())
				OpUtils.addToStatus(fStatus, s);
			// Returns at once, so later includes of this jar are not resolved, and the failed
			// feature is not added.
			if (s.matches(IStatus.ERROR))
				return;
			readFeatureJar(feature);

			if (!fFeatures.contains(feature))
				fFeatures.add(feature);
		}
	}

	/**
	 * Creates the artifact repository at the output folder's URI, named after the label. On any
	 * exception it adds an error to fStatus and returns null.
	 */
	private IP2ArtifactSource createOutputArtifacts()
	{
		IP2ArtifactSource ret = null;
		try
		{
			ret = fSession.createArtifactRepository(fCompOutput.toURI(), fContrib.getLabel(), true);
		}
		catch (Exception ex)
		{
			fStatus.add(CICDevCore.getDefault().createErrorStatus(
					Messages.bind(Messages.IESComponentBuild_errCreateArtifact, fCompOutput.getAbsolutePath()), ex));
			return null;
		}

		return ret;
	}

	/**
	 * Same pattern for the metadata repository, which is created from the output folder itself and
	 * not from its URI.
	 */
	private IP2MetadataSource createOutputMetadata()
	{
		IP2MetadataSource ret = null;
		try
		{
			ret = fSession.createP2Repository(fCompOutput, fContrib.getLabel(), true);
		}
		catch (Exception ex)
		{
			fStatus.add(CICDevCore.getDefault().createErrorStatus(
					Messages.bind(Messages.IESComponentBuild_errCreateMetadata, fCompOutput.getAbsolutePath()), ex));
			return null;
		}
		return ret;
	}

	public IP2ArtifactSource getArtifactOutput()
	{
		return fArtOut;
	}

	public IP2MetadataSource getMetadataOutput()
	{
		return fMetaOut;
	}
}
