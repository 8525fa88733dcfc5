/*
 * Holds the settings for one artifact session: whether the artifact table of contents is used, the
 * validation policy, and the download-in-progress directory. The table-of-contents flag is checked
 * against UserOptions both in the constructor and in setUseToc, so while that option says to
 * ignore it the flag reads false whatever was passed.
 */
package com.ibm.cic.common.core.internal.artifactrepo;

import com.ibm.cic.common.core.artifactrepo.IArtifactSessionSettings;
import com.ibm.cic.common.core.artifactrepo.ValidationPolicy;
import com.ibm.cic.common.core.utils.TempUtil;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.logging.Logger;

class ArtifactSessionSettings implements IArtifactSessionSettings {

	private final static Logger log = Logger
			.getLogger(ArtifactSessionSettings.class);

	private boolean useToc = true;
	private ValidationPolicy vp = ValidationPolicy.VP_SILENT;

	private TempUtil.UniqueTempDir dipDir;

	public ArtifactSessionSettings(boolean useToc, ValidationPolicy vp) {
		super();
		this.useToc = useToc;
		this.vp = vp;
		if (checkLogIgnoreAtoc()) {
			this.useToc = false;
		}
	}

	/**
	 * True only when the flag is currently true and the user option is set, logging at debug on
	 * each such call; useToc must be assigned before this is called.
	 */
	private boolean checkLogIgnoreAtoc() {
		if (useToc && UserOptions.getIgnoreAtoc()) {
			log.debug("Artifact table of contents ignored based on UserOptions"); //$NON-NLS-1$
			return true;
		}
		
		return false;
	}
	
	public ArtifactSessionSettings() {
		this(true, ValidationPolicy.VP_SILENT);
	}

	public ValidationPolicy getValidationPolicy() {
		return vp;
	}

	public void setValidationPolicy(ValidationPolicy vp) {
		if (vp == null)throw new NullPointerException();
		this.vp = vp;
	}

	public boolean getUseToc() {
		return this.useToc;
	}

	public void setUseToc(boolean b) {
		this.useToc = b;
		if (checkLogIgnoreAtoc()) {
			this.useToc = false;
		}
		
	}

	public TempUtil.UniqueTempDir getDownloadInProgressDir() {
		return dipDir;
	}

	public void setDownloadInProgressDir(TempUtil.UniqueTempDir dir) {
		this.dipDir = dir;
	}

}
