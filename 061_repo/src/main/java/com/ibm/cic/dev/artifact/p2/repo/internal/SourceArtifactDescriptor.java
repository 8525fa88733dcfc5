package com.ibm.cic.dev.artifact.p2.repo.internal;

import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.core.repository.URLContentLocator;
import com.ibm.cic.common.downloads.SimpleContentInfo;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactDescriptor;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSource;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.internal.P2ArtifactKey;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.equinox.p2.repository.artifact.IArtifactDescriptor;
import org.eclipse.equinox.p2.repository.artifact.IFileArtifactRepository;

/**
 * A descriptor of an artifact source: a p2 artifact descriptor of its repository.
 */
public class SourceArtifactDescriptor implements IP2ArtifactDescriptor {

	private static final String FORMAT = "format"; //$NON-NLS-1$
	private static final String PACKED = "packed"; //$NON-NLS-1$

	private final IArtifactDescriptor fDesc;
	private final IP2ArtifactSource fSource;

	public SourceArtifactDescriptor(IArtifactDescriptor desc, IP2ArtifactSource source) {
		fDesc = desc;
		fSource = source;
	}

	/**
	 * The artifact's stored form in a local repository (its file), with its download size; null for
	 * a remote repository.
	 */
	public IContentLocator getContentLocator() {
		if (fDesc.getRepository() instanceof IFileArtifactRepository) {
			File f = ((IFileArtifactRepository) fDesc.getRepository()).getArtifactFile(fDesc);
			if (f != null) {
				try {
					return new URLContentLocator(f.toURI().toURL(), new SimpleContentInfo(f.length()));
				} catch (MalformedURLException e) {
					return null;
				}
			}
		}
		return null;
	}

	public IP2ArtifactSource getRepository() {
		return fSource;
	}

	public long getArtifactSize() throws NumberFormatException {
		return Long.parseLong(fDesc.getProperty(IArtifactDescriptor.ARTIFACT_SIZE));
	}

	public long getDownloadSize() throws NumberFormatException {
		return Long.parseLong(fDesc.getProperty(IArtifactDescriptor.DOWNLOAD_SIZE));
	}

	public boolean isPack200() {
		return PACKED.equals(fDesc.getProperty(FORMAT));
	}

	public boolean isCanonical() {
		return fDesc.getProperty(FORMAT) == null;
	}

	public IP2ArtifactKey getKey() {
		return new P2ArtifactKey(fDesc.getArtifactKey());
	}

	/**
	 * A descriptor of the same artifact in canonical form: its properties without the format and
	 * the sizes of the stored form, no processing steps.
	 */
	public IP2ArtifactDescriptor cloneForCopyCanonical() {
		if (isCanonical()) {
			return this;
		}
		return new SourceArtifactDescriptor(new ArtifactDescriptorCopy(fDesc), fSource);
	}

	public Object getAdapter(Class adapter) {
		if (adapter.isInstance(fDesc)) {
			return fDesc;
		}
		return null;
	}

	/** The canonical form of a descriptor. */
	private static class ArtifactDescriptorCopy extends org.eclipse.equinox.p2.repository.artifact.spi.ArtifactDescriptor {
		ArtifactDescriptorCopy(IArtifactDescriptor base) {
			super(base.getArtifactKey());
			Map props = base.getProperties();
			for (Iterator it = props.keySet().iterator(); it.hasNext();) {
				String k = (String) it.next();
				if (!FORMAT.equals(k) && !IArtifactDescriptor.DOWNLOAD_SIZE.equals(k) && !IArtifactDescriptor.DOWNLOAD_MD5.equals(k)) {
					setProperty(k, (String) props.get(k));
				}
			}
		}
	}
}
