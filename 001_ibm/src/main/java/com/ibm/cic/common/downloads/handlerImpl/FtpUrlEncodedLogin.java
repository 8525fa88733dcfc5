package com.ibm.cic.common.downloads.handlerImpl;

import com.ibm.cic.common.downloads.CredentialRequested;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;

/**
 * The login of an FTP URL: user and password encoded in the URL (ftp://user:password@host/...),
 * else those a credential provider has for the server, else the anonymous login.
 */
public class FtpUrlEncodedLogin {

	private static final int FTP_DEFAULT_PORT = 21;
	private static final String ANONYMOUS = "anonymous"; //$NON-NLS-1$

	public interface IFtpCredentialProvider {
		/**
		 * @return false when there are no credentials for the URI; otherwise true, with user and
		 *         password in outUserPass[0] and [1]
		 */
		boolean getUsernameAndPassword(URI uri, boolean allowUserPrompt, String[] outUserPass) throws IOException;
	}

	/** What the server at the URI asks credentials for. */
	public static CredentialRequested getRequested(URI uri) {
		int port = uri.getPort() == -1 ? FTP_DEFAULT_PORT : uri.getPort();
		return new CredentialRequested(uri.getScheme(), uri.getHost(), port, uri.getScheme() + "://" + uri.getHost() + ':' + port, Boolean.FALSE); //$NON-NLS-1$
	}

	/**
	 * @return user and password to log in with
	 */
	public static String[] getLogin(URI uri, IFtpCredentialProvider provider, boolean allowUserPrompt) throws IOException {
		String userInfo = uri.getRawUserInfo();
		if (userInfo != null && userInfo.length() > 0) {
			int colon = userInfo.indexOf(':');
			String user = colon < 0 ? userInfo : userInfo.substring(0, colon);
			String password = colon < 0 ? "" : userInfo.substring(colon + 1); //$NON-NLS-1$
			return new String[] { decode(user), decode(password) };
		}
		String[] userPass = new String[2];
		if (provider != null && provider.getUsernameAndPassword(uri, allowUserPrompt, userPass))
			return userPass;
		return new String[] { ANONYMOUS, ANONYMOUS + '@' };
	}

	private static String decode(String s) throws UnsupportedEncodingException {
		return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
