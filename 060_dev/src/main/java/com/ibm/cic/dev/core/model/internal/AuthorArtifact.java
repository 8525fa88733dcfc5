package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.dev.core.index.IArtifactEntry;
import com.ibm.cic.dev.core.internal.index.ArtifactEntry;
import com.ibm.cic.dev.core.model.IAuthorArtifact;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.simplified.api.ISimpleArtifact;

import java.text.MessageFormat;

import org.osgi.framework.Version;

/**
 * Model item wrapping an ISimpleArtifact; setArtifact fills its id, version, type and display
 * string.
 */
public class AuthorArtifact extends AuthorItem implements IAuthorArtifact {

	private static final String DISPLAY_W_EXT = "{0}_{1}(.{2})"; //$NON-NLS-1$
	private static final String DISPLAY_NO_EXT = "{0}_{1}"; //$NON-NLS-1$

	private String fId;
	private Version fVer;
	private byte fType;
	private ISimpleArtifact fArt;
	private ArtifactEntry fEntry;

	public AuthorArtifact(ICICProject project, IAuthorItem parent) {
		super(project, parent, null);

	}

	public String getId() {
		return fId;
	}

	public Version getVersion() {
		return fVer;
	}

	public byte getType() {
		return fType;
	}

	public String getKey() {
		if (fArt != null) {
			return fArt.getKey();
		}
		return null;
	}

	public ISimpleArtifact getArtifact() {
		return fArt;
	}

	/**
	 * The artifact must not be null. A missing id becomes "" and a missing version becomes 0.0.0,
	 * so the display is "id_ver" or "id_ver(.ext)", for example "a_1.0.0(.jar)".
	 */
	public void setArtifact(ISimpleArtifact simpleArtifact) {
		this.fArt = simpleArtifact;
		fId = fArt.getId();
		if (fId == null) {
			fId = ""; //$NON-NLS-1$
		}
		fVer = fArt.getVersion();
		if (fVer == null) {
			fVer = new Version(0, 0, 0);
		}
		String ext = getExtension();
		if (ext == null) {
			setDisplayString(MessageFormat.format(DISPLAY_NO_EXT, fId, fVer.toString()));
		} else {
			setDisplayString(MessageFormat.format(DISPLAY_W_EXT, fId, fVer.toString(), ext));
		}

		// map the simple artifact type to the model item type
		switch (simpleArtifact.getType()) {
		case 1:
			fType = 25;
			break;
		case 2:
			fType = 24;
			break;
		case 3:
			fType = 26;
			break;
		case 4:
			fType = 27;
			break;
		}
		fEntry = new ArtifactEntry();
		fEntry.setArtifact(this);
	}

	public IArtifactEntry getIndexEntry() {
		return (fEntry);
	}

	public String getExtension() {
		if (fArt != null) {
			return fArt.getExt();
		}
		return null;
	}
}
