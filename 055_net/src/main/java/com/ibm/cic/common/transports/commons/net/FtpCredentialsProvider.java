/*
 * Supplies an FTP user name and password for a URI. It builds a credential request from the URI
 * with FtpUrlEncodedLogin and passes it to a private AbstractAuthenticator, which may prompt the
 * user when allowed. The private constructor leaves INSTANCE as the only object, and
 * getAuthenticator exposes the same authenticator that lookups use.
 */
package com.ibm.cic.common.transports.commons.net;

import com.ibm.cic.common.downloads.CredentialInfo;
import com.ibm.cic.common.downloads.CredentialRequested;
import com.ibm.cic.common.downloads.handlerImpl.AbstractAuthenticator;
import com.ibm.cic.common.downloads.handlerImpl.FtpUrlEncodedLogin;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public class FtpCredentialsProvider implements FtpUrlEncodedLogin.IFtpCredentialProvider {

    public static final FtpCredentialsProvider INSTANCE = new FtpCredentialsProvider();

    /**
     * The anonymous subclass supplies only a trace name; lookup and prompting come from
     * AbstractAuthenticator.
     */
    private final AbstractAuthenticator authenticator = new AbstractAuthenticator() {
        @Override
        protected String getTraceName() {
            return "FtpCommonsNetAuthenticator";
        }
    };

    private FtpCredentialsProvider() {
    }

    /**
     * Looks up credentials for the given URI and stores user name and password in
     * outUserPass[0] and outUserPass[1].
     * 
     * @return false if no credentials are available, true if they were stored.
     * @throws InterruptedIOException if the credential request was canceled.
     */
    public boolean getUsernameAndPassword(URI uri, boolean allowUserPrompt, String[] outUserPass)
            throws IOException {
        CredentialRequested requested = FtpUrlEncodedLogin.getRequested(uri);
        AbstractAuthenticator.CredentialResult credResult = authenticator.getCredentials(requested, allowUserPrompt);
        // A null result means no credentials are available at all, which is reported as false
        // rather than as an exception.
        if (credResult == null)
            return false;
        if (!credResult.getStatus().isOK()) {
            // Any status that is not OK is treated as a cancellation; the assert checks this only
            // when assertions are enabled.
            assert credResult.getStatus().matches(IStatus.CANCEL);
            String msg = NLS.bind(com.ibm.cic.common.downloads.Messages.CredentialPrompter_canceled_credentials, requested
                    .getRealm());
            // Cancellation surfaces as InterruptedIOException, a subtype of IOException, with the
            // realm bound into the message.
            throw new InterruptedIOException(msg);
        }

        CredentialInfo credInfo = credResult.getCredentialInfo();
        // outUserPass needs at least two slots: index 0 receives the user id and index 1 the
        // password.
        outUserPass[0] = credInfo.getUid();
        outUserPass[1] = credInfo.getPwd();
        return true;
    }

    public AbstractAuthenticator getAuthenticator() {
        return authenticator;
    }

}
