/*
 * Session values that can be read and set as a unit: the validation policy, the use-TOC flag and
 * the download-in-progress temp directory.
 */
package com.ibm.cic.common.core.artifactrepo;

import com.ibm.cic.common.core.utils.TempUtil;

public interface IArtifactSessionSettings {

    ValidationPolicy getValidationPolicy();

    void setValidationPolicy(ValidationPolicy policy);

    boolean getUseToc();

    void setUseToc(boolean value);

    TempUtil.UniqueTempDir getDownloadInProgressDir();

    void setDownloadInProgressDir(TempUtil.UniqueTempDir uniqueTempDir);
}
