/*
 * Pools connected FTP connections per transfer session, so that a later request for the same
 * host[:port] in the same session can reuse one instead of connecting again. getFtpConnection
 * takes a pooled connection out of the pool and checks that it is still connected; if it is not,
 * it discards it and asks the supplied factory for a new one. The caller hands a connection back
 * with returnConnection, which files it under the current session. Sessions are matched by equals
 * against TransferSessionManager's current session, and every change to a pool happens while
 * holding the manager's lock. Pools are disconnected and dropped when their session closes or when
 * cached credentials are cleared.
 */
package com.ibm.cic.common.transports.commons.net;

import com.ibm.cic.common.core.internal.utils.CicCommonCoreTrace;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.downloads.CredentialStore;
import com.ibm.cic.common.downloads.DownloadTrace;
import com.ibm.cic.common.downloads.ITransferSession;
import com.ibm.cic.common.downloads.ITransferSessionListener;
import com.ibm.cic.common.downloads.TransferSessionManager;

import java.io.IOException;
import java.net.SocketException;
import java.net.URI;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Manages sharing and pooling FTP connections. For each session, a pool of FTP connections is
 * created.
 */
public class FtpConnectionManager implements ITransferSessionListener {

    protected static final CicCommonCoreTrace traceMcpConnect = DownloadTrace.traceMcpConnect;
    protected static final CicCommonCoreTrace traceMcpLease = DownloadTrace.traceMcpLease;


    /**
     * Maximum number of pooled connections kept per session.
     */
    private static final int maxConnections = Math.max(UserOptions.getAddThreads() * 3, 3);

    /**
     * Interface for dealing with FTP connection pooles.
     */
    public interface IFTPConnection {

        /**
         * The key for pooling, compared with equals against the authority of a requested URI.
         */
        String getAuthority();

        void disconnect() throws IOException;

        /**
         * getFtpConnection treats an IOException from here as a dead connection and replaces it.
         */
        void assureConnected() throws IOException;
    }

    /**
     * Interface for creating FTP connections.
     */
    public interface IFTPConnectionFactory {

        /**
         * Creates and connects a new FTP client for the specified URI
         * 
         * @param uri
         * @return a new connected client for the specified URI.
         * @throws SocketException
         * @throws IOException
         */
        public abstract IFTPConnection createConnection(URI uri) throws SocketException, IOException;
    }

    /**
     * Idle connections of one session, possibly for several authorities, in the order they were
     * returned, oldest first. The manager reaches it only while holding its own lock.
     */
    protected static class SessionConnections {

        private final ITransferSession session;
        private final List connectionList = new LinkedList();


        public SessionConnections(ITransferSession session) {
            this.session = session;
        }

        public ITransferSession getSession() {
            return session;
        }

        protected List getConnections() {
            return connectionList;
        }

        /**
         * Removes and returns a pooled connection for the supplied authority.
         * 
         * @param authority host[:port]
         * @return the IFTPConnection or null
         */
        public IFTPConnection getConnection(String authority) {
            // The first match in list order wins, which is the connection returned earliest for
            // that authority.
            for (Iterator iter = getConnections().iterator(); iter.hasNext();) {
                IFTPConnection connection = (IFTPConnection) iter.next();
                if (connection.getAuthority().equals(authority)) {
                    // Removing it leases the connection exclusively to the caller until it is
                    // returned.
                    iter.remove();
                    return connection;
                }
            }
            return null;
        }

        public boolean isEmpty() {
            return getConnections().isEmpty();
        }

        public void returnConnection(IFTPConnection connection) {
            List connections = getConnections();
            connections.add(connection);
            // With maxConnections 3, adding a fourth connection evicts and disconnects the one at
            // index 0, the oldest, whatever its authority, so the pool never holds more than
            // maxConnections.
            if (connections.size() > maxConnections) {
                IFTPConnection removed = (IFTPConnection) connections.remove(0);
                try {
                    removed.disconnect();
                } catch (IOException e) {
                    DownloadTrace.traceIssues.getLog().error(e);
                }
            }
        }

        public void releaseAll() {
            List connections = getConnections();
            for (Iterator iter = connections.iterator(); iter.hasNext();) {
                IFTPConnection conn = (IFTPConnection) iter.next();
                try {
                    conn.disconnect();
                } catch (IOException e) {
                    DownloadTrace.traceIssues.getLog().error(e);
                }
            }
            // The list is cleared after the loop, since a failed disconnect is logged and does not
            // stop the sweep.
            connections.clear();
        }

        public int size() {
            return getConnections().size();
        }
    }

    /**
     * Whether this manager is registered as a session listener. returnConnection sets it and close
     * resets it.
     */
    private boolean listening = false;
    /**
     * Holds one SessionConnections per session that has idle connections; an entry is dropped when
     * a lease empties it.
     */
    private final List sessionConnections = new LinkedList();

    FtpConnectionManager() {
        // Clearing cached credentials in the store also disconnects and drops every pooled
        // connection across all sessions.
        CredentialStore.INSTANCE.addCredentialStoreListener(new CredentialStore.ICredentialStoreListener() {

            public void clearCachedCredentials() {
                releaseAll();
            }

            // Answers true whenever any session pool exists.
            public boolean isAnyCredentialSaved() {
                if (sessionConnections.isEmpty())
                    return false;
                return true;
            }

        });
    }

    /**
     * Returns an FTP connection for the given authority.
     * 
     * @param factory
     * @param uri
     * @return The IFTPConnection for the provided URI.
     * @throws SocketException
     * @throws IOException
     */
    public IFTPConnection getFtpConnection(IFTPConnectionFactory factory, URI uri)
            throws SocketException, IOException {
        // The lease is taken under the lock, but the liveness check and any reconnect below run
        // outside it.
        ITransferSession session = TransferSessionManager.INSTANCE.getSession();
        IFTPConnection connection = getConnection(session, uri.getAuthority());
        if (connection != null) {
            try {
                // The caller now holds this connection alone, so probing it needs no lock.
                connection.assureConnected();
                // reusing an FTP connection.

                if (traceMcpConnect.enabled) {
                    traceMcpConnect.getLog().debug("Reusing connection from pool {0} for {1}.",
                            new Object[] {connection, uri});
                }
            } catch (IOException ioe) {
                // it is not connected: get a new connection
                if (traceMcpConnect.enabled) {
                    traceMcpConnect.getLog().debug(
                            "IO exception while trying to assureConnected(): "
                                    + "trying new connection for {0}: {1}\n{2}",
                            new Object[] {uri.getAuthority(), uri, ioe});
                }
                try {
                    // The dead connection is disconnected before it is dropped. A failure here is
                    // only logged at debug level, and the method goes on to create a new
                    // connection.
                    connection.disconnect();
                } catch (IOException ioe2) {
                    traceMcpConnect.getLog().debug("IOException during disconnect of {0}: {1}",
                            new Object[] {connection, ioe2});
                }
                // Setting it to null routes control into the factory branch below.
                connection = null;
            }
        }
        if (connection == null) {
            if (traceMcpConnect.enabled) {
                traceMcpConnect.println("Creating connection for {0}: {1}", uri.getAuthority(), uri
                        .toString());
            }
            // A fresh connection is not pooled here; it joins a pool only when the caller passes
            // it to returnConnection. Factory exceptions propagate to the caller.
            connection = factory.createConnection(uri);
        }
        return connection;
    }

    /**
     * Returns null when the session has no pool or the pool has no connection for that authority.
     */
    private synchronized IFTPConnection getConnection(ITransferSession session, String authority) {
        for (Iterator iter = sessionConnections.iterator(); iter.hasNext();) {
            SessionConnections connections = (SessionConnections) iter.next();
            if (connections.getSession().equals(session)) {
                IFTPConnection connection = connections.getConnection(authority);
                // The entry is removed only when this lease emptied it, which keeps every listed
                // pool non-empty.
                if (connections.isEmpty() && connection != null) {
                    // took last connection off of list - remove that entry
                    iter.remove();
                }
                return connection;
            }
        }
        return null;
    }

    /**
     * Returns a connection to the set of available connections in the pool for the
     * Transfer-session.
     * 
     * @param connection
     */
    public synchronized void returnConnection(IFTPConnection connection) {
        // Check if we have a session, and register our interest...
        ITransferSession session = TransferSessionManager.INSTANCE.getSession();
        // The manager starts listening for session ends lazily, once it first holds a connection;
        // close resets the flag.
        if (!listening) {
            TransferSessionManager.INSTANCE.addSessionListener(this);
            listening = true;
        }

        if (traceMcpLease.enabled) {
            traceMcpLease.getLog().debug("Returning connection {0}", new Object[] {connection});
        }
        // A linear scan by session equals. There is at most one entry per session, because a new
        // entry is added only when this scan finds none.
        for (Iterator iter = sessionConnections.iterator(); iter.hasNext();) {
            SessionConnections connections = (SessionConnections) iter.next();
            if (connections.getSession().equals(session)) {
                connections.returnConnection(connection);
                if (traceMcpLease.enabled) {
                    traceMcpLease.println("... new count={0}", Integer.toString(connections.size()));
                }
                return;
            }
        }
        // no pool for this session yet: create one
        SessionConnections newConnections = createSessionConnections(session);
        // The new pool already holds the connection before it joins the list.
        newConnections.returnConnection(connection);
        sessionConnections.add(newConnections);
        if (traceMcpLease.enabled) {
            traceMcpLease.println("... new count={0}", Integer.toString(newConnections.size()));
        }
    }

    protected SessionConnections createSessionConnections(ITransferSession session) {
        return new SessionConnections(session);
    }

    /**
     * Disconnects every pooled connection of every session and forgets all pools. Connections
     * currently leased are not in any pool and stay open.
     */
    public synchronized void releaseAll() {
        if (traceMcpConnect.enabled) {
            traceMcpConnect.println("Releasing all connections.");
        }
        // Loop through all sessions.
        for (Iterator iter = sessionConnections.iterator(); iter.hasNext();) {
            SessionConnections connections = (SessionConnections) iter.next();
            connections.releaseAll();
        }
        sessionConnections.clear();
    }

    /**
     * Session-end callback that disconnects and drops that session's pool if one exists. Clearing
     * listening makes the next returnConnection register again.
     */
    public synchronized void close(ITransferSession session) {
        listening = false;
        if (traceMcpConnect.enabled) {
            traceMcpConnect.println("Closing session {0}", session.toString());
        }
        for (Iterator iter = sessionConnections.iterator(); iter.hasNext();) {
            SessionConnections connections = (SessionConnections) iter.next();
            if (connections.getSession().equals(session)) {
                connections.releaseAll();
                iter.remove();
                return;
            }
        }
    }
}
