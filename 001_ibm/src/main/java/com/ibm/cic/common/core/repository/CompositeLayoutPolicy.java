/*
 * Layout policy for composite repositories that reads a properties file from a URL. It opens http
 * and https URLs through handlers from the shared transfer manager and any other protocol through
 * URL.openStream. It reports its own id and version. Creation checks and directory path
 * calculation throw UnsupportedOperationException.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.downloads.DownloadHandler;
import com.ibm.cic.common.downloads.TransferManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

public class CompositeLayoutPolicy extends LayoutPolicyDefaultLayout {

    private static final String    POLICY_VERSION   = "0.0.0.1"; //$NON-NLS-1$

    private static final String    POLICY_ID        = "Composite"; //$NON-NLS-1$

    public CompositeLayoutPolicy(IRepository repository) {
        super(repository);
    }

    /**
     * The stream is closed in finally even when load fails. An IOException from close is swallowed
     * so it cannot replace the load error or discard the loaded properties.
     */
    protected Properties getProperties(URL url) throws Exception {
        Properties props = new Properties();
        InputStream stream = null;
        try {
            stream = getInputStream(url);
            props.load(stream);
        } finally {
            try {
                if (stream != null)
                    stream.close();
            } catch (IOException ex) {
                //ignore
            }
        }
        return props;
    }

    protected InputStream getInputStream(URL url) throws Exception {
        BufferedInputStream stream = null;
        DownloadHandler dh = null;
        // The protocol test ignores case, so HTTP or Https also go through a transfer handler.
        // Every other scheme, such as file, uses the JDK's own URL connection.
        if (url.getProtocol().compareToIgnoreCase("http") == 0) { //$NON-NLS-1$
            dh = TransferManager.INSTANCE.getHandler("http"); //$NON-NLS-1$
            stream = new BufferedInputStream(dh.openStream(url.toExternalForm()));
        } else if (url.getProtocol().compareToIgnoreCase("https") == 0) { //$NON-NLS-1$
            dh = TransferManager.INSTANCE.getHandler("https"); //$NON-NLS-1$
            stream = new BufferedInputStream(dh.openStream(url.toExternalForm()));
        } else {
            stream = new BufferedInputStream(url.openStream());
        }
        return stream;
    }

    public IStatus canCreateRepository(IRepositoryInfo repInfo) {
        throw new UnsupportedOperationException();
    }

    public IPath getCalculatedFQDirPath(String metadataLocation, IContent content) {
        throw new UnsupportedOperationException();
    }

    public IPath getCalculatedRelativeDirPath(IContent content) {
        throw new UnsupportedOperationException();
    }

    /**
     * CompositeRepository compares the LayoutPolicy and LayoutPolicyVersion site properties
     * against this id and the version below.
     */
    public String getId() {
        return POLICY_ID;
    }

    public String getVersion() {
        return POLICY_VERSION;
    }
}
