/*
 * Session used by repository downloads. It carries the per-session settings, logs through ILog,
 * and hands out content info computers and the progress formatter. getSettings returns an
 * IArtifactSessionSettings that restoreSettings accepts back.
 */
package com.ibm.cic.common.core.artifactrepo;

import com.ibm.cic.common.core.artifactrepo.impl.ContentInfoComputation;
import com.ibm.cic.common.downloads.IDownloadSession;

import org.eclipse.core.runtime.ILog;

public interface IArtifactSession extends IArtifactSessionSettings, ILog {
    void close();

    IArtifactSessionSettings getSettings();

    void restoreSettings(IArtifactSessionSettings settings);

    ValidationPolicy getValidationPolicy();

    void setValidationPolicy(ValidationPolicy policy);

    boolean getUseToc();

    void setUseToc(boolean value);

    ContentInfoComputation getContentInfoComputer();

    void releaseContentInfoComputer(ContentInfoComputation cic);

    IDownloadSession.IDownloadProgressMonitorFormatter getProgressFormatter();

    void setProgressFormatter(IDownloadSession.IDownloadProgressMonitorFormatter formatter);
}
