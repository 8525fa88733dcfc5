/*
 * Lets one component part be looked up through its own metadata and artifact repositories together
 * with the executor's shared IESContentLocator. Single-unit and findIU or findRequire lookups try
 * the part's metadata repository first and fall back to the shared locator. contains,
 * getDescriptors and getArtifact try the shared locator first. List lookups merge both sources,
 * with the shared results first and repeats removed through equals. IESComponentBuild creates one
 * of these for each part when it slices, resolves feature groups and copies artifacts.
 */
package com.ibm.cic.dev.core.ies.internal;

import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactDescriptor;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;
import com.ibm.cic.p2.model.P2Tools;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

public class IESComponentContentLocator implements IP2MetadataLocator, IP2ArtifactLocator
{
	private IESComponentPart fPart;
	private IESContentLocator fLocator;

	public IESComponentContentLocator(IESComponentPart comp, IESContentLocator locator)
	{
		fPart = comp;
		fLocator = locator;
	}

	public IP2InstallUnit findUnit(String id, String version)
	{
		// If safeToVersion yields null, the part repository is searched with 0.0.0, while the
		// shared locator still receives the original version string.
		Version v = IndexUtils.safeToVersion(version);
		if (v == null)
			v = new Version(0,0,0);
		
		if (fPart.getMetadataRepo() != null)
		{
			IP2InstallUnit u = fPart.getMetadataRepo().findIU(id, v);
			if (u != null)
				return u;
		}

		return fLocator.findUnit(id, version);
	}

	/**
	 * Returns the highest of the part repository's matches as chosen by P2Tools.highest. Only when
	 * that gives nothing does the shared locator answer. The comparison with an earlier ret never
	 * runs, because ret is always null at that point.
	 */
	public IP2InstallUnit resolveRequire(IP2Require req)
	{
		IP2InstallUnit ret = null;
		if (fPart.getMetadataRepo() != null)
		{
			IP2InstallUnit[] matches = fPart.getMetadataRepo().findRequired(req);
			if (matches != null && matches.length > 0)
			{
				IP2InstallUnit h = P2Tools.highest(matches);
				if (h != null)
				{
					if (ret == null)
						ret = h;
					else
						ret = P2Tools.higher(ret, h);
				}
			}
		}
		if (ret != null)
			return ret;
		return fLocator.resolveRequire(req);
	}

	public boolean contains(IP2ArtifactKey key)
	{
		// The shared locator is checked first. A part without an artifact repository relies on it
		// alone.
		if (fLocator.contains(key))
			return true;
		if (fPart.getArtifactRepo() == null)
			return false;

		if (fPart.getArtifactRepo().contains(key))
			return true;
		return false;
	}

	public IP2ArtifactDescriptor[] getDescriptors(IP2ArtifactKey key)
	{
		// Descriptors from the shared locator come first, then any new ones from the part
		// repository. IESComponentBuild goes through them in this order when it copies.
		ArrayList ret = new ArrayList();
		IP2ArtifactDescriptor[] descs = fLocator.getDescriptors(key);
		for (int i = 0; i < descs.length; i++)
		{
			if (!ret.contains(descs[i]))
				ret.add(descs[i]);
		}

		if (fPart.getArtifactRepo() != null)
		{
			descs = fPart.getArtifactRepo().getDescriptors(key);
			for (int i = 0; i < descs.length; i++)
			{
				if (!ret.contains(descs[i]))
					ret.add(descs[i]);
			}
		}
		return (IP2ArtifactDescriptor[]) ret.toArray(new IP2ArtifactDescriptor[ret.size()]);
	}

	public IP2InstallUnit[] findFragmentsOf(IP2InstallUnit unit)
	{
		ArrayList ret = new ArrayList();

		IP2InstallUnit[] frags = fLocator.findFragmentsOf(unit);
		for (int i = 0; i < frags.length; i++)
		{
			if (!ret.contains(frags[i]))
				ret.add(frags[i]);
		}

		if (fPart.getMetadataRepo() != null)
		{
			frags = fPart.getMetadataRepo().findFragmentsOf(unit);
			for (int i = 0; i < frags.length; i++)
			{
				if (!ret.contains(frags[i]))
					ret.add(frags[i]);
			}
		}

		return (IP2InstallUnit[]) ret.toArray(new IP2InstallUnit[ret.size()]);
	}

	public IP2InstallUnit[] getAllUnits()
	{
		ArrayList ret = new ArrayList();

		IP2InstallUnit[] units = fLocator.getAllUnits();
		for (int i = 0; i < units.length; i++)
		{
			if (!ret.contains(units[i]))
				ret.add(units[i]);
		}

		if (fPart.getMetadataRepo() != null)
		{
			units = fPart.getMetadataRepo().getAllUnits();
			for (int i = 0; i < units.length; i++)
			{
				if (!ret.contains(units[i]))
					ret.add(units[i]);
			}
		}


		return (IP2InstallUnit[]) ret.toArray(new IP2InstallUnit[ret.size()]);
	}

	public IStatus getArtifact(IP2ArtifactDescriptor desc, File to, IProgressMonitor montior)
	{
		IStatus s = fLocator.getArtifact(desc, to, montior);
		// A shared-locator result that is not an error, including a warning, is returned as it is.
		// The part repository is tried only after an error, and only if the part has an artifact
		// repository.
		if (s.matches(IStatus.ERROR) && fPart.getArtifactRepo() != null)
		{
			try {
				IStatus ss = fPart.getArtifactRepo().getArtifact(desc, to, montior);
				// Counting the first call, the part repository is asked at most 11 times. The
				// result is the first status that is not an error, or else the last error.
				if (ss.matches(IStatus.ERROR) && ss.getCode() == 13)
				{
					//Retry up to 10 times on error code 13
					for (int i = 0; i < 10; i++)
					{
						ss = fPart.getArtifactRepo().getArtifact(desc, to, montior);
						if (!ss.matches(IStatus.ERROR))
							return ss;
					}
					return ss;
				}
				else
					return ss;
			} catch (Exception e)
			{
				return CICDevCore.getDefault().createErrorStatus(
						Messages.bind(Messages.IESComponentContentLocator_errArtifactGet, desc.toString()), e);
			}
		}
		return s;
	}

	public IP2InstallUnit[] findIU(String id)
	{
		if (fPart.getMetadataRepo() != null)
		{
			// A non-empty result from the part repository is returned alone and not merged with
			// the shared locator's result.
			IP2InstallUnit[] ret = fPart.getMetadataRepo().findIU(id);
			if (ret != null && ret.length > 0)
				return ret;
		}
		return fLocator.findIU(id);
	}

	public IP2InstallUnit[] findRequire(IP2Require req)
	{
		if (fPart.getMetadataRepo() != null)
		{
			IP2InstallUnit[] ret = fPart.getMetadataRepo().findRequired(req);
			if (ret != null && ret.length > 0)
				return ret;
		}
		return fLocator.findRequire(req);
	}
}
