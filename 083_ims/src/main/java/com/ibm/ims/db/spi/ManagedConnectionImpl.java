/*
 * Implements a JCA managed connection for IMS database access. The constructor merges a Subject
 * credential, a ConnectionRequestInfoImpl and the factory's values into a private clone of the
 * factory's connection spec, then builds a PSB from that spec. getConnection repeats the merge on
 * the same clone for each request, reauthenticates the PSB when the user or password changes, and
 * returns a new ConnectionImpl or HybridConnectionImpl, chosen by the factory's getJDBCConnection
 * flag. Handles live on one of two stacks: a handle about to be covered is marked validate(false),
 * and when a handle is removed the new top is marked validate(true); associateConnection,
 * dissociate and connectionClosed all keep this rule. Close, local-transaction and PSB disconnect
 * events are forwarded to the registered ConnectionEventListeners, cleanup empties the active
 * stack and deallocates the PSB, and destroy detaches the log handler and closes the PSB.
 */
package com.ibm.ims.db.spi;

import com.ibm.ims.db.cci.ConnectionImpl;
import com.ibm.ims.db.hybrid.HybridConnectionImpl;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.DisconnectEventListener;
import com.ibm.ims.dli.IMSConnectionSpecImpl;
import com.ibm.ims.dli.PSBImpl;
import com.ibm.ims.dli.PSBInternalFactory;
import com.ibm.ims.dli.logging.PrintWriterHandler;
import com.ibm.ims.dli.util.TranState;

import java.io.PrintWriter;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LazyEnlistableManagedConnection;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/**
 * A ManagedConnectionImpl instance is contingent on its corresponding {@link ManagedConnectionFactoryImpl} instance.
 * All configuration properties are inherited from the mcf instance but are also over-ridden from CRI instances provided
 * at connection request time.
 */
public class ManagedConnectionImpl implements ManagedConnection, LazyEnlistableManagedConnection {
  /**
   * Static, so every managed connection in the JVM logs through this one logger. A handler added
   * by setLogWriter therefore receives records from all instances until it is removed.
   */
  private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.spi");

  /**
   * Owning factory, set once in the constructor. It supplies the fallback user, password,
   * datastore name and metadata URL. Its getJDBCConnection flag chooses which handle stack and
   * handle class are used, isRRSLocalOption disables local and XA transactions, and
   * isManagedServer gates local-transaction events.
   */
  private ManagedConnectionFactoryImpl mcf;

  /** PSB instance associated with this ManagedConnectionImpl instance */
  private PSBImpl psb;

  /** This application-controlled XAResource instance */
  private XAResource xaRes = null;

  /** This application-controlled LocalTransaction instance */
  private LocalTransactionImpl localTran = null;

  /** Stack of ConnectionImpl instances associated with this ManagedConnectionImpl. */
  private Stack<ConnectionImpl> connections = new Stack<ConnectionImpl>();

  /** Stack of HybridConnectionImpl instances associated with this ManagedConnectionImpl. */
  private Stack<HybridConnectionImpl> hybridConnections = new Stack<HybridConnectionImpl>();

  /**
   * Listeners registered by the container. addConnectionEventListener skips a listener already
   * present by equals, so each one is called once per event. Vector's synchronized methods guard
   * single add, remove and element calls, but not a whole iteration.
   */
  private Vector<ConnectionEventListener> connectionEventListeners = new Vector<ConnectionEventListener>();

  /**
   * Connection configuration settings. Cloned from the IMSConnectionSpecImpl instance held by the underlying mcf and
   * over-ridden by values passed in at connection request time.
   */
  private IMSConnectionSpecImpl imsConnSpec;

  /** Value of the com.ibm.zosconnect.ims.dbsp system property. */
  private static final String env = System.getProperty("com.ibm.zosconnect.ims.dbsp");

  /**
   * Writer set by setLogWriter and handed back by getLogWriter; it is null until setLogWriter is
   * called.
   */
  private PrintWriter pw;

  /** Handler this instance added to the shared logger, if any. */
  private PrintWriterHandler logHandler;

  /** Creates a managed connection whose settings come from the mcf, over-ridden by the values found in the
   * Subject and ConnectionRequestInfo instances.
   *
   * @param mcf The managed connection factory which created this instance.
   * @param subject The subject provided with a connection request. Used to store per-request authorization credentials.
   * @param cri An instance of the IMSConnectionRequestInfo used with a connection request.
   *
   * @throws ResourceException
   */
  public ManagedConnectionImpl(ManagedConnectionFactoryImpl mcf, Subject subject,
                               ConnectionRequestInfo cri) throws ResourceException {

    // Tracing only. Here and throughout the class the CRI is cast to ConnectionRequestInfoImpl, so
    // a request info object of any other class ends in a ClassCastException.
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(this.getClass().getName(),
                      "ManagedConnectionImpl(ManagedConnectionFactoryImpl, Subject, ConnectionRequestInfo)");
      // The hash code and thread id let trace lines from concurrent managed connections be told
      // apart; the same pair is logged on entry to many methods below.
      logger.finer("Hash code: " + Integer.toHexString(this.hashCode()));
      logger.finer("Thread ID: " + Thread.currentThread().getId());
      if (cri != null) {
        logger.finer("CRI User Name: " + ((ConnectionRequestInfoImpl) cri).getUser());
        logger.finer("CRI Datastore Name: " + ((ConnectionRequestInfoImpl) cri).getDatastoreName());
        logger.finer("CRI Database Name: " + ((ConnectionRequestInfoImpl) cri).getDatabaseName());
        logger.finer("CRI was Fetch Size set: " + ((ConnectionRequestInfoImpl) cri).wasFetchSizeSet());
        logger.finer("CRI Fetch Size: " + ((ConnectionRequestInfoImpl) cri).getFetchSize());
        logger.finer("CRI was Max Rows set: " + ((ConnectionRequestInfoImpl) cri).wasMaxRowsSet());
        logger.finer("CRI Max Rows: " + ((ConnectionRequestInfoImpl) cri).getMaxRows());
        logger.finer("CRI Current Schema: " + ((ConnectionRequestInfoImpl) cri).getCurrentSchema());
        logger.finer("CRI was LLField set: " + ((ConnectionRequestInfoImpl) cri).wasLLFieldSet());
        logger.finer("CRI LLField: " + ((ConnectionRequestInfoImpl) cri).getLLField());
        logger.finer("CRI InitStatusGroup: " + ((ConnectionRequestInfoImpl) cri).getInitStatusGroup());
        logger.finer("CRI ExpandArrayResultSet: " + ((ConnectionRequestInfoImpl) cri).wasExpandArrayResultSetSet());
        logger.finer("CRI ssaOptimization: " + ((ConnectionRequestInfoImpl) cri).wasSsaOptimizationSet());
        logger.finer("CRI removeInvalidCaseFields: " + ((ConnectionRequestInfoImpl) cri).wasRemoveInvalidCaseFields());
      }
    }

    this.mcf = mcf;
    // Every override below is applied to this clone rather than directly to mcf.imsConnSpec. The
    // cast assumes clone returns an IMSConnectionSpecImpl.
    this.imsConnSpec = (IMSConnectionSpecImpl) this.mcf.imsConnSpec.clone();

    // Each override has a was...Set flag read from the CRI, so an explicit false or 0 in the
    // request can be told apart from a value the request never set. When the flag stays false, the
    // spec's inherited value is used instead.
    String userName = null;
    String password = null;
    String metadataURL = null;
    String datastoreName = null;
    boolean wasFetchSizeSet = false;
    int fetchSize = 0;
    boolean wasMaxRowsSet = false;
    int maxRows = 0;
    String currentSchema = null;
    boolean wasLLFieldSet = false;
    boolean llField = false;
    String initStatusGroup = null;

    boolean expandArrayResultSet = false;
    boolean wasExpandArrayResultSetSet = false;
    boolean ssaOptimization = false;
    boolean wasSsaOptimizationSet = false;
    boolean removeInvalidCaseFields = false;
    boolean wasRemoveInvalidCaseFields = false;
    
    boolean wasReturnResultOnStatusCodeGESet = false;
    boolean returnResultOnStatusCodeGE = false;
    
    boolean wasTreatIncompleteFieldAsNull = false;
    // The starting value of true never reaches the spec on its own: the merge below either
    // replaces it with the CRI value or overwrites it with the spec's value.
    boolean treatIncompleteFieldAsNull = true;
    
    boolean wasTreatInvalidDecimalAsNullSet = false;
    boolean treatInvalidDecimalAsNull = false;
    
    boolean wasFlattenTablesSet = false;
    boolean flattenTables = false;
    
    boolean wasSignedCompareSet = false;
    // Starts as true like treatIncompleteFieldAsNull, and is likewise always replaced before use.
    boolean signedCompare = true;

    // Unlike the other SSL settings, this one has no was-set flag; the CRI read and the merge
    // below decide how a false value is treated.
    boolean sslConnection = false;
    boolean wasSslTrustStoreLocationSet = false;
    String sslTrustStoreLocation = null;
    boolean wasSslTrustStorePasswordSet = false;
    String sslTrustStorePassword = null;
    boolean wasSslTrustMgrAlgorithmSet = false;
    String sslTrustMgrAlgorithm = null;
    boolean wasSslKeyStoreLocationSet = false;
    String sslKeyStoreLocation = null;
    boolean wasSslKeyStorePasswordSet = false;
    String sslKeyStorePassword = null;
    boolean wasSslKeyMgrAlgorithmSet = false;
    String sslKeyMgrAlgorithm = null;
    boolean wasKeyStoreTypeSet = false;
    String keyStoreType = null;
    boolean wasSecureSocketProtocolSet = false;
    String secureSocketProtocol = null;


    // Credentials are looked up in priority order: first a PasswordCredential in the Subject that
    // is bound to this factory, then the CRI, then the factory. A null Subject goes straight to
    // the CRI.
    if (subject == null) {
      if (logger.isLoggable(Level.FINER)) {
        logger.finer("Subject is null");
      }
    } else {
      if (logger.isLoggable(Level.FINER)) {
        logger.finer("Subject is not null");
      }

      // If the Subject contains a PasswordCredential instance (with the right MCF), extract
      // the user/password from the PasswordCredential instance.
      PasswordCredential pCred = this.getPasswordCredentialFromSubject(subject);
      // A matching credential supplies both the user and the password. The char[] password is
      // copied into a String so it can be compared with the spec's value below.
      if (pCred != null) {
        userName = pCred.getUserName();
        password = new String(pCred.getPassword());
        if (logger.isLoggable(Level.FINEST)) {
          logger.finest("Setting UserName and Password from Subject. UserName: " + userName);
        }
      } else {
        if (logger.isLoggable(Level.FINER)) {
          logger.finer("PasswordCredential is null");
        }
      }
    }

    // If we don't have a username yet, get one from an available CRI, env, or the mcf.
    if (userName == null || userName.trim().length() == 0) {
      // Reached only when the Subject gave no non-blank user, so a Subject credential always takes
      // precedence over the CRI and the factory.
      if (cri != null)
        userName = ((ConnectionRequestInfoImpl) cri).getUser();

      // When the system property com.ibm.zosconnect.ims.dbsp is exactly "true", a non-blank
      // factory user replaces the CRI user and is also written back into the CRI. For example, CRI
      // user A and factory user B give B, and the CRI then reports B. A blank factory user leaves
      // A, or null, in place.
      if (env != null && env.equals("true")) {
        if (logger.isLoggable(Level.FINER)) {
          logger.log(Level.FINER, "com.ibm.zosconnect.ims.dbsp=" + env);
        }
        String user = mcf.getUser();
        if (user != null && user.trim().length() > 0) {
          userName = user;
          if (cri != null) {
            ((ConnectionRequestInfoImpl) cri).setUser(user);
          }

          if (logger.isLoggable(Level.FINEST)) {
            logger.finest("userName assigned from MCF for DBSP: " + user);
          }
        }
      } else {
        // Without that property, the CRI user wins if it is non-blank; otherwise the factory user
        // is taken as is.
        if (userName != null && userName.trim().length() > 0) {
          if (logger.isLoggable(Level.FINEST)) {
            logger.finest("username assigned from CRI: " + userName);
          }
        } else {
          // If the factory user is also null, userName stays null and the spec keeps its cloned
          // user, because the update that follows skips null.
          userName = mcf.getUser();
          if (logger.isLoggable(Level.FINEST)) {
            logger.finest("userName assigned from MCF: " + userName);
          }
        }
      }
    }

    // Make sure the IMSConnectionSpec instance is updated
    if (userName != null && !userName.equals(this.imsConnSpec.getUser()))
      this.imsConnSpec.setUser(userName);

    // Ok, now we have a username, don't forget the password
    if (password == null || password.trim().length() == 0) {
      // The password is resolved in the same order as the user but independently of it. A blank
      // password from the Subject still falls through to the CRI and then the factory, and the
      // dbsp property plays no part.
      if (cri != null)
        password = ((ConnectionRequestInfoImpl) cri).getPassword();

      if (password != null && password.trim().length() > 0) {
        if (logger.isLoggable(Level.FINEST)) {
          logger.finest("password assigned from CRI");
        }
      } else {
        // The factory password is used whenever the CRI has none, including when the CRI itself is
        // null.
        password = mcf.getPassword();
        if (logger.isLoggable(Level.FINEST)) {
          logger.finest("password assigned from MCF");
        }
      }
    }

    // Make sure the IMSConnectionSpec instance is current
    if (password != null && !password.equals(this.imsConnSpec.getPassword()))
      this.imsConnSpec.setPassword(password);

    // All request-level overrides are collected here first and applied to the spec afterwards.
    // With a null CRI every flag stays false, and every setting comes from the cloned spec.
    if (cri != null) {
      datastoreName = ((ConnectionRequestInfoImpl) cri).getDatastoreName();
      // The CRI's database name is what feeds metadataURL; in this class the two names refer to
      // the same setting.
      metadataURL = ((ConnectionRequestInfoImpl) cri).getDatabaseName();
      wasFetchSizeSet = ((ConnectionRequestInfoImpl) cri).wasFetchSizeSet();
      if (wasFetchSizeSet)
        fetchSize = ((ConnectionRequestInfoImpl) cri).getFetchSize();
      wasMaxRowsSet = ((ConnectionRequestInfoImpl) cri).wasMaxRowsSet();
      if (wasMaxRowsSet)
        maxRows = ((ConnectionRequestInfoImpl) cri).getMaxRows();
      currentSchema = ((ConnectionRequestInfoImpl) cri).getCurrentSchema();
      initStatusGroup = ((ConnectionRequestInfoImpl) cri).getInitStatusGroup();
      // The value is only trimmed, not checked for emptiness. A CRI value of spaces becomes an
      // empty string that is still applied below, because only null skips it.
      if (initStatusGroup != null)
        initStatusGroup = initStatusGroup.trim();

      wasExpandArrayResultSetSet = ((ConnectionRequestInfoImpl) cri).wasExpandArrayResultSetSet();
      if (wasExpandArrayResultSetSet)
        expandArrayResultSet = ((ConnectionRequestInfoImpl) cri).getExpandArrayResultSet();
      
      wasSsaOptimizationSet = ((ConnectionRequestInfoImpl) cri).wasSsaOptimizationSet();
      if (wasSsaOptimizationSet)
        ssaOptimization = ((ConnectionRequestInfoImpl) cri).getSsaOptimization();
   
      wasRemoveInvalidCaseFields = ((ConnectionRequestInfoImpl) cri).wasRemoveInvalidCaseFields();
      if (wasRemoveInvalidCaseFields)
        removeInvalidCaseFields = ((ConnectionRequestInfoImpl) cri).getRemoveInvalidCaseFields();
      
      wasReturnResultOnStatusCodeGESet = ((ConnectionRequestInfoImpl) cri).wasReturnResultOnStatusCodeGESet();
      if (wasReturnResultOnStatusCodeGESet)
        returnResultOnStatusCodeGE = ((ConnectionRequestInfoImpl) cri).getReturnResultOnStatusCodeGE();

      wasTreatIncompleteFieldAsNull = ((ConnectionRequestInfoImpl) cri).wasTreatIncompleteFieldAsNull();
      if (wasTreatIncompleteFieldAsNull)
        treatIncompleteFieldAsNull = ((ConnectionRequestInfoImpl) cri).getTreatIncompleteFieldAsNull();
      
      wasLLFieldSet = ((ConnectionRequestInfoImpl) cri).wasLLFieldSet();
      if (wasLLFieldSet)
        llField = ((ConnectionRequestInfoImpl) cri).getLLField();
      
      wasTreatInvalidDecimalAsNullSet = ((ConnectionRequestInfoImpl) cri).wasTreatInvalidDecimalAsNullSet();
      if (wasTreatInvalidDecimalAsNullSet)
        treatInvalidDecimalAsNull = ((ConnectionRequestInfoImpl) cri).getTreatInvalidDecimalAsNull();
      
      wasFlattenTablesSet = ((ConnectionRequestInfoImpl) cri).wasFlattenTablesSet();
      if (wasFlattenTablesSet) 
        flattenTables = ((ConnectionRequestInfoImpl) cri).getFlattenTables();
      
      wasSignedCompareSet = ((ConnectionRequestInfoImpl) cri).wasSignedCompareSet();
      if (wasSignedCompareSet)
        signedCompare = ((ConnectionRequestInfoImpl) cri).getSignedCompare();

      // Only a true from the CRI is copied, so a request can switch SSL on but cannot switch off
      // an SSL setting inherited from the factory.
      if (((ConnectionRequestInfoImpl) cri).getSslConnection()) {
        sslConnection = ((ConnectionRequestInfoImpl) cri).getSslConnection();
      }
      
      wasSslTrustStoreLocationSet = ((ConnectionRequestInfoImpl) cri).wasSslTrustStoreLocationSet();
      if (wasSslTrustStoreLocationSet)
        sslTrustStoreLocation = ((ConnectionRequestInfoImpl) cri).getSslTrustStoreLocation();
      
      wasSslTrustStorePasswordSet = ((ConnectionRequestInfoImpl) cri).wasSslTrustStorePasswordSet();
      if (wasSslTrustStorePasswordSet)
        sslTrustStorePassword = ((ConnectionRequestInfoImpl) cri).getSslTrustStorePassword();
      
      wasSslTrustMgrAlgorithmSet = ((ConnectionRequestInfoImpl) cri).wasSslTrustMgrAlgorithmSet();
      if (wasSslTrustMgrAlgorithmSet)
        sslTrustMgrAlgorithm = ((ConnectionRequestInfoImpl) cri).getSslTrustMgrAlgorithm();
      
      wasSslKeyStoreLocationSet = ((ConnectionRequestInfoImpl) cri).wasSslKeyStoreLocationSet();
      if (wasSslKeyStoreLocationSet)
        sslKeyStoreLocation = ((ConnectionRequestInfoImpl) cri).getSslKeyStoreLocation();
      
      wasSslKeyStorePasswordSet = ((ConnectionRequestInfoImpl) cri).wasSslKeyStorePasswordSet();
      if (wasSslKeyStorePasswordSet)
        sslKeyStorePassword = ((ConnectionRequestInfoImpl) cri).getSslKeyStorePassword();
      
      wasSslKeyMgrAlgorithmSet = ((ConnectionRequestInfoImpl) cri).wasSslKeyMgrAlgorithmSet();
      if (wasSslKeyMgrAlgorithmSet)
        sslKeyMgrAlgorithm = ((ConnectionRequestInfoImpl) cri).getSslKeyMgrAlgorithm();
      
      wasKeyStoreTypeSet = ((ConnectionRequestInfoImpl) cri).wasKeyStoreTypeSet();
      if (wasKeyStoreTypeSet)
        keyStoreType = ((ConnectionRequestInfoImpl) cri).getKeyStoreType();
      
      wasSecureSocketProtocolSet = ((ConnectionRequestInfoImpl) cri).wasSecureSocketProtocolSet();
      if (wasSecureSocketProtocolSet)
        secureSocketProtocol = ((ConnectionRequestInfoImpl) cri).getSecureSocketProtocol();
      
    }

    // Fall back to the mcf datastore name when the CRI has none
    if (datastoreName == null || datastoreName.trim().length() == 0) {
      // A null or all-space CRI datastore name is replaced by the factory's. The result is written
      // into the spec only when it is non-null and differs from the current value.
      datastoreName = this.mcf.getDatastoreName();
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("datastoreName assigned from MCF: " + datastoreName);
      }
    } else {
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("datastoreName assigned from CRI: " + datastoreName);
      }
    }

    // Make sure the IMSConnectionSpec instance is current
    if (datastoreName != null && !datastoreName.equals(this.imsConnSpec.getDatastoreName()))
      this.imsConnSpec.setDatastoreName(datastoreName);


    // A blank CRI database name falls back to the factory's metadata URL, and the chosen value is
    // stored as the spec's database name.
    if ((metadataURL == null) || (metadataURL.trim().length() == 0)) {
      metadataURL = this.mcf.getMetadataURL();
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("database name assigned from MCF: " + metadataURL);
      }
    } else {
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("database name assigned from CRI: " + metadataURL);
      }
    }

    // Make sure the IMSConnectionSpec instance is current
    if (metadataURL != null && !metadataURL.equals(this.imsConnSpec.getDatabaseName()))
      this.imsConnSpec.setDatabaseName(metadataURL);

    // From here on, each setting follows one pattern. If the CRI set it, the value is pushed into
    // the spec; otherwise the local is refreshed from the spec so it holds the inherited value.
    // For example, a CRI with wasFetchSizeSet false leaves the cloned factory fetch size in both
    // the spec and fetchSize.
    if (wasFetchSizeSet) {
      this.imsConnSpec.setFetchSize(fetchSize);
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("fetch size assigned from CRI: " + fetchSize);
      }
    } else {
      fetchSize = this.imsConnSpec.getFetchSize();
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("fetch size assigned from MCF: " + fetchSize);
      }
    }

    if (wasMaxRowsSet) {
      this.imsConnSpec.setMaxRows(maxRows);
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("max rows assigned from CRI: " + maxRows);
      }
    } else {
      maxRows = this.imsConnSpec.getMaxRows();
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("max rows assigned from MCF: " + maxRows);
      }
    }

    if ((currentSchema == null) || (currentSchema.trim().length() == 0)) {
      currentSchema = this.imsConnSpec.getCurrentSchema();
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("current schema assigned from MCF: " + currentSchema);
      }
    } else {
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("current schema assigned from CRI: " + currentSchema);
      }
    }

    // The LL field follows the same set-or-inherit rule, keyed on wasLLFieldSet.
    if (wasLLFieldSet) {
      this.imsConnSpec.setLLField(llField);
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("LL field assigned from CRI: " + llField);
      }
    } else {
      llField = this.imsConnSpec.getLLField();
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("LL field assigned from MCF: " + llField);
      }
    }

    // InitStatusGroup can not be provided by the mcf.
    if (initStatusGroup != null) {
      // Nothing is set when the CRI gave null, so the spec keeps whatever initStatusGroup its
      // clone carried.
      this.imsConnSpec.setInitStatusGroup(initStatusGroup);
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("InitStatusGroup assigned from CRI: " + initStatusGroup);
      }
    }

    // expandArrayResultSet, ssaOptimization and removeInvalidCaseFields each follow the
    // set-or-inherit rule with their own CRI flag.
    if (wasExpandArrayResultSetSet) {
      this.imsConnSpec.setExpandArrayResultSet(expandArrayResultSet);
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("expandArrayResultSet assigned from CRI: " + expandArrayResultSet);
      }
    } else {
      expandArrayResultSet = this.imsConnSpec.getExpandArrayResultSet();
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("expandArrayResultSet assigned from MCF: " + expandArrayResultSet);
      }
    }
    
    if (wasSsaOptimizationSet) {
      this.imsConnSpec.setSsaOptimization(ssaOptimization);
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("ssaOptimization assigned from CRI: " + ssaOptimization);
      }
    } else {
      ssaOptimization = this.imsConnSpec.getSsaOptimization();
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("ssaOptimization assigned from MCF: " + ssaOptimization);
      }
    }
    
    if (wasRemoveInvalidCaseFields) {
      this.imsConnSpec.setRemoveInvalidCaseFields(removeInvalidCaseFields);
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("removeInvalidCaseFields assigned from CRI: " + removeInvalidCaseFields);
      }
    } else {
      removeInvalidCaseFields = this.imsConnSpec.getRemoveInvalidCaseFields();
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("removeInvalidCaseFields assigned from MCF: " + removeInvalidCaseFields);
      }
    }
    
    if (wasReturnResultOnStatusCodeGESet) {
      this.imsConnSpec.setReturnResultOnStatusCodeGE(returnResultOnStatusCodeGE);
        logger.finest("ReturnResultOnStatusCodeGE assigned from CRI: " + returnResultOnStatusCodeGE);
    } else {
      returnResultOnStatusCodeGE = this.imsConnSpec.getReturnResultOnStatusCodeGE();
        logger.finest("ReturnResultOnStatusCodeGE assigned from MCF: " + returnResultOnStatusCodeGE);
    }

    if (wasTreatIncompleteFieldAsNull) {
      this.imsConnSpec.setTreatIncompleteFieldAsNull(treatIncompleteFieldAsNull);
        logger.finest("TreatIncompleteFieldAsNull assigned from CRI: " + treatIncompleteFieldAsNull);
    } else {
      treatIncompleteFieldAsNull = this.imsConnSpec.getTreatIncompleteFieldAsNull();
        logger.finest("TreatIncompleteFieldAsNull assigned from MCF: " + treatIncompleteFieldAsNull);
    }
    
    // The invalid-decimal, flatten-tables and signed-compare settings follow the rule too. For
    // signedCompare this means an explicit false in the CRI does reach the spec, unlike
    // sslConnection.
    if (wasTreatInvalidDecimalAsNullSet) {
      this.imsConnSpec.setTreatInvalidDecimalAsNull(treatInvalidDecimalAsNull);
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("TreatInvalidDecimalAsNull assigned from CRI: " + treatInvalidDecimalAsNull);
      }
    } else {
      treatInvalidDecimalAsNull = this.imsConnSpec.getTreatInvalidDecimalAsNull();
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("TreatInvalidDecimalAsNull assigned from MCF: " + treatInvalidDecimalAsNull);
      }
    }
    
    if (wasFlattenTablesSet) {
      this.imsConnSpec.setFlattenTables(flattenTables);
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("FlattenTables assigned from CRI: " + flattenTables);
      }
    } else {
      flattenTables = this.imsConnSpec.getFlattenTables();
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("FlattenTables assigned from MCF: " + flattenTables);
      }
    }
    
    if (wasSignedCompareSet) {
      this.imsConnSpec.setSignedCompare(signedCompare);
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("SignedCompare assigned from CRI: " + signedCompare);
      }
    } else {
      signedCompare = this.imsConnSpec.getSignedCompare();
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("SignedCompare assigned from MCF: " + signedCompare);
      }
    }
    
    // Only a true CRI value reaches this point, so false here means the request did not ask for
    // SSL, and the spec's inherited SSL flag is read back instead.
    if (sslConnection) {
      this.imsConnSpec.setSSLConnection(sslConnection);
    } else {
      sslConnection = this.imsConnSpec.getSSLConnection();
    }
    
    // Each SSL detail (trust store, key store, manager algorithms, key store type and protocol)
    // has its own was-set flag. These can therefore be overridden independently of whether
    // sslConnection came from the CRI.
    if (wasSslTrustStoreLocationSet) {
      this.imsConnSpec.setSSLTrustStoreLocation(sslTrustStoreLocation);
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("SslTrustStoreLocation assigned from CRI: " + sslTrustStoreLocation);
      }
    } else {
      sslTrustStoreLocation = this.imsConnSpec.getSslTrustStoreLocation();
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("SslTrustStoreLocation assigned from MCF: " + sslTrustStoreLocation);
      }      
    }
    
    // For both SSL passwords only the source is logged, never the value.
    if (wasSslTrustStorePasswordSet) {
      this.imsConnSpec.setSSLTrustStorePassword(sslTrustStorePassword);
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("SslTrustStorePassword assigned from CRI");
      }
    } else {
      sslTrustStorePassword = this.imsConnSpec.getSslTrustStorePassword();
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("SslTrustStorePassword assigned from MCF");
      } 
    }
    
    if (wasSslTrustMgrAlgorithmSet) {
      this.imsConnSpec.setSSLTrustMgrAlgorithm(sslTrustMgrAlgorithm);
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("SslTrustMgrAlgorithm assigned from CRI: " + sslTrustMgrAlgorithm);
      }
    } else {
      sslTrustMgrAlgorithm = this.imsConnSpec.getSslTrustMgrAlgorithm();
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("SslTrustMgrAlgorithm assigned from MCF: " + sslTrustMgrAlgorithm);
      } 
    }
    
    if (wasSslKeyStoreLocationSet) {
      this.imsConnSpec.setSSLKeyStoreLocation(sslKeyStoreLocation);
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("SslKeyStoreLocation assigned from CRI: " + sslKeyStoreLocation);
      }
    } else {
      sslKeyStoreLocation = this.imsConnSpec.getSslKeyStoreLocation();
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("SslKeyStoreLocation assigned from MCF: " + sslKeyStoreLocation);
      } 
    }
    
    if (wasSslKeyStorePasswordSet) {
      this.imsConnSpec.setSSLKeyStorePassword(sslKeyStorePassword);
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("SslKeyStorePassword assigned from CRI");
      }
    } else {
      sslKeyStorePassword = this.imsConnSpec.getSslKeyStorePassword();
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("SslKeyStorePassword assigned from MCF");
      } 
    }
    
    if (wasSslKeyMgrAlgorithmSet) {
      this.imsConnSpec.setSSLKeyMgrAlgorithm(sslKeyMgrAlgorithm);
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("SslKeyMgrAlgorithm assigned from CRI: " + sslKeyMgrAlgorithm);
      }
    } else {
      sslKeyMgrAlgorithm = this.imsConnSpec.getSslKeyMgrAlgorithm();
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("SslKeyMgrAlgorithm assigned from MCF: " + sslKeyMgrAlgorithm);
      } 
    }
    
    if (wasKeyStoreTypeSet) {
      this.imsConnSpec.setKeyStoreType(keyStoreType);
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("KeyStoreType assigned from CRI: " + keyStoreType);
      }
    } else {
      keyStoreType = this.imsConnSpec.getKeyStoreType();
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("KeyStoreType assigned from MCF: " + keyStoreType);
      } 
    }
    
    if (wasSecureSocketProtocolSet) {
      this.imsConnSpec.setSecureSocketProtocol(secureSocketProtocol);
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("SecureSocketProtocol assigned from CRI: " + secureSocketProtocol);
      }
    } else {
      secureSocketProtocol = this.imsConnSpec.getSecureSocketProtocol();
      if (logger.isLoggable(Level.FINEST)){
        logger.finest("SecureSocketProtocol assigned from MCF: " + secureSocketProtocol);
      } 
    }


    // create the PSB instance
    try {
      // The PSB is built only after every override has been written to imsConnSpec, so it sees the
      // fully merged settings; this managed connection is passed as the last argument. Any
      // failure, including a null PSB failing at addDisconnectEventListener, ends the constructor
      // with a ResourceException, so a constructed instance always holds a non-null psb.
      psb = (PSBImpl) PSBInternalFactory.createPSB(this.imsConnSpec, false, true, this);
      // A disconnect reported by the PSB becomes a CONNECTION_ERROR_OCCURRED event for every
      // registered listener, through disconnectEvent.
      psb.addDisconnectEventListener(new DisconnectEventListener() {

        @Override
        public void disconnectEventOccurred() {
          // The qualified this is needed because a bare this would refer to the anonymous
          // listener.
          ManagedConnectionImpl.this.disconnectEvent();
        }
      });
    } catch (Exception e) {
      // The original exception is kept as the cause of the ResourceException.
      throw new ResourceException(e);
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(this.getClass().getName(),
                     "ManagedConnectionImpl(ManagedConnectionFactoryImpl, Subject, ConnectionRequestInfo)");
  }

  /**
   * Get the PasswordCredential instance from the specified Subject instance which was created with the same
   * ManagedConnectionFactory as this ManagedConnectionImpl instance was. Used to look for an appropriate credential in
   * the Subject provided with getConnection() and createManagedConnection() calls.
   */
  protected PasswordCredential getPasswordCredentialFromSubject(final Subject aSubject)
      throws javax.resource.spi.SecurityException, ResourceAdapterInternalException {
    // Returns the first private PasswordCredential whose factory equals this.mcf. It returns null
    // when the Subject is null, holds no PasswordCredential, or holds only credentials created for
    // other factories.
    Iterator credentialsIterator = null;
    boolean goodCredentialFound = false;
    boolean loggingFinest = false;
    // The FINEST check is made once and reused inside the loop below.
    if (logger.isLoggable(Level.FINEST)) {
      loggingFinest = true;
    }
    PasswordCredential cred = null;

    if (aSubject != null) {
      // Under a security manager, reading private credentials from a Subject needs
      // PrivateCredentialPermission. The read therefore runs inside doPrivileged, with this code's
      // own permissions rather than those of every caller on the stack.
      if (System.getSecurityManager() != null) {
        final Subject subject = aSubject;
        if (loggingFinest) {
          logger.finest("Security manager established.");
        }
        try {
          credentialsIterator = (Iterator) AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                                                                           @Override
                                                                           public Object run()
                                                                                               throws NullPointerException {
                                                                             return subject.getPrivateCredentials(PasswordCredential.class)
                                                                                         .iterator();
                                                                           }
                                                                         });
        } catch (PrivilegedActionException e) {
          // A cause that is a java.lang.SecurityException is rethrown as the JCA
          // SecurityException; any other cause becomes a ResourceAdapterInternalException. Both
          // carry the original as their cause and are logged with logger.throwing before being
          // thrown.
          Exception cause = e.getException();
          String errMsg =
                          SPIErrorMessages.getIMSBundle().getString("PRIVILEGED_ERROR", new Object[] { "getPrivateCredentials(PasswordCredential.class).iterator()",
                                                                                                       cause.toString() });

          if (cause instanceof SecurityException) {
            javax.resource.spi.SecurityException securityException = new javax.resource.spi.SecurityException(errMsg);
            securityException.initCause(cause);
            logger.throwing(this.getClass().getName(), "getPasswordCredentialFromSubject()", securityException);
            throw securityException;
          }

          ResourceAdapterInternalException internalException = new ResourceAdapterInternalException(errMsg);
          internalException.initCause(cause);
          logger.throwing(this.getClass().getName(), "getPasswordCredentialFromSubject()", internalException);
          throw internalException;
        }
      } else {
        if (loggingFinest) {
          logger.finest("No security manager established.");
        }
        credentialsIterator = aSubject.getPrivateCredentials(PasswordCredential.class).iterator();
      }

      // Check all the credentials in the Subject to make sure
      // we're not using one for a MCF other than ours
      while (credentialsIterator.hasNext() && !goodCredentialFound) {
        // The iterator of the private-credential set can also check the permission on each next(),
        // so every step is wrapped in doPrivileged as well. currentIterator is a final copy
        // because the anonymous class can capture only final or effectively final locals.
        if (System.getSecurityManager() != null) {
          final Iterator currentIterator = credentialsIterator;
          try {
            cred = (PasswordCredential) AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                                                                        @Override
                                                                        public Object run() throws NullPointerException {
                                                                          return currentIterator.next();
                                                                        }
                                                                      });
          } catch (PrivilegedActionException e) {
            Exception cause = e.getException();
            String errMsg =
                            SPIErrorMessages.getIMSBundle().getString("PRIVILEGED_ERROR", new Object[] { "credentialsIterator.next()",
                                                                                                         cause.toString() });

            if (cause instanceof SecurityException) {
              javax.resource.spi.SecurityException securityException = new javax.resource.spi.SecurityException(errMsg);
              securityException.initCause(cause);
              logger.throwing(this.getClass().getName(), "getPasswordCredentialFromSubject()", securityException);
              throw securityException;
            }

            ResourceAdapterInternalException internalException = new ResourceAdapterInternalException(errMsg);
            internalException.initCause(cause);
            logger.throwing(this.getClass().getName(), "getPasswordCredentialFromSubject()", internalException);
            throw internalException;
          }
        } else {
          // Without a security manager no permission check applies, so next() is called directly.
          cred = (PasswordCredential) credentialsIterator.next();
        }
        // A credential whose factory is null or belongs to another factory fails this test, and
        // the loop moves on. cred keeps the last credential examined even when none matched, which
        // is why the result is gated on goodCredentialFound rather than on cred.
        if (this.mcf.equals(cred.getManagedConnectionFactory())) {
          goodCredentialFound = true;
        }
      }
      if (goodCredentialFound) {
        return cred;
      }
    }
    return null;
  }

  /** Utility method to check equality of Subjects.
   *
   * @param aSubject
   * @param otherSubject
   * @return true if the subjects are equal
   * @throws javax.resource.spi.SecurityException
   * @throws ResourceAdapterInternalException
   */
  protected Boolean subjectsAreEqual(final Subject aSubject,
                                     final Subject otherSubject)
      throws javax.resource.spi.SecurityException, ResourceAdapterInternalException {

    // The result is a Boolean object, but null is never returned, because both branches below
    // assign a value.
    Boolean returnValue = null;

    if (aSubject == null || otherSubject == null) {
      // Any null argument makes the result false, even when both Subjects are null.
      returnValue = new Boolean(false);
    } else {
      // Subject.equals also compares private credentials, so under a security manager it needs the
      // same privileged wrapper as the credential lookup.
      if (System.getSecurityManager() != null) {
        final Subject firstSubject = aSubject;
        final Subject secondSubject = otherSubject;
        try {
          returnValue =
                        (Boolean) AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                                                                  @Override
                                                                  public Object run() throws NullPointerException {
                                                                    return new Boolean(firstSubject.equals(secondSubject));
                                                                  }
                                                                });
        } catch (PrivilegedActionException e) {
          // Exceptions are mapped the same way as in getPasswordCredentialFromSubject:
          // java.lang.SecurityException becomes the JCA SecurityException, and anything else
          // becomes ResourceAdapterInternalException.
          Exception cause = e.getException();
          String errMsg =
                          SPIErrorMessages.getIMSBundle().getString("PRIVILEGED_ERROR", new Object[] { "getPrivateCredentials(PasswordCredential.class).iterator()",
                                                                                                       cause.toString() });

          if (cause instanceof SecurityException) {
            javax.resource.spi.SecurityException securityException = new javax.resource.spi.SecurityException(errMsg);
            securityException.initCause(cause);
            logger.throwing(this.getClass().getName(), "getPasswordCredentialFromSubject()", securityException);
            throw securityException;
          }

          ResourceAdapterInternalException internalException = new ResourceAdapterInternalException(errMsg);
          internalException.initCause(cause);
          logger.throwing(this.getClass().getName(), "getPasswordCredentialFromSubject()", internalException);
          throw internalException;
        }
      } else {
        returnValue = new Boolean(aSubject.equals(otherSubject));
      }
    }
    return returnValue;
  }

  @Override
  public void addConnectionEventListener(ConnectionEventListener listener) {

    if (logger.isLoggable(Level.FINER)) {
      Object[] parms = new Object[2];
      parms[0] = "Hash code: " + Integer.toHexString(this.hashCode());
      parms[1] = "Thread ID: " + Thread.currentThread().getId();
      logger.entering(this.getClass().getName(),
                      "addConnectionEventListener(ConnectionEventListener)", parms);
    }

    // contains uses equals, so adding the same listener twice leaves a single entry, and that
    // listener is notified once per event.
    if (!connectionEventListeners.contains(listener)) {
      connectionEventListeners.add(listener);
    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(this.getClass().getName(), "addConnectionEventListener(ConnectionEventListener)");
    }
  }

  /**
   * Associates a ConnectionImpl instance with this ManagedConnectionImpl instance.
   */
  public void associateConnection(Object anObject) throws ResourceException {

    if (logger.isLoggable(Level.FINER)) {
      Object[] parms = new Object[3];
      parms[0] = anObject;
      parms[1] = "Hash code: " + Integer.toHexString(this.hashCode());
      parms[2] = "Thread ID: " + Thread.currentThread().getId();
      logger.entering(this.getClass().getName(), "associateConnection(Object)", parms);
    }

    // Only logs the current handles at FINEST. Which stack is printed follows the factory's
    // getJDBCConnection flag.
    if (!mcf.getJDBCConnection()) {
      if (logger.isLoggable(Level.FINEST)) {
        if (!connections.empty()) {
          logger.finest("connection handles:");
          printStackElements();
        }
      }
    } else {
      if (logger.isLoggable(Level.FINEST)) {
        if (!hybridConnections.empty()) {
          logger.finest("connection handles:");
          printStackElements();
        }
      }
    }

    // A ConnectionImpl is first removed from the managed connection it currently belongs to, which
    // may be this one, so it never sits in two stacks at once. The handle that was on top is then
    // marked validate(false), the new handle is pushed and marked validate(true), and its owner is
    // switched to this instance.
    if (anObject instanceof ConnectionImpl) {
      ConnectionImpl conn = (ConnectionImpl) anObject;
      // dissociate is private, but it can be called on another instance of this class. If the
      // handle already belongs to this instance, it is taken out of this stack here and then
      // pushed back on top below.
      conn.getManagedConnection().dissociate(conn);

      if (!connections.empty())
        connections.peek().validate(false);
      connections.push(conn);
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("Pushed connection onto stack. connections.size(): " + connections.size() + " tid: " + Thread.currentThread().getId());
      }
      conn.validate(true);
      conn.setManagedConnection(this);
    } else if (anObject instanceof HybridConnectionImpl) {
      HybridConnectionImpl conn = (HybridConnectionImpl) anObject;
      conn.getManagedConnection().dissociate(conn);

      if (!hybridConnections.empty())
        hybridConnections.peek().validate(false);
      hybridConnections.push(conn);
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("Pushed connection onto stack. connections.size(): " + hybridConnections.size() + " tid: " + Thread.currentThread().getId());
      }
      conn.validate(true);
      conn.setManagedConnection(this);
    }
    if (logger.isLoggable(Level.FINER))
      logger.exiting(this.getClass().getName(), "associateConnection(Object)");
  }

  /**
   * Logs each handle of the active stack at FINEST, oldest first, since a Stack enumerates from
   * the bottom element to the top.
   */
  private void printStackElements() {

    if (!mcf.getJDBCConnection()) {
      Enumeration<ConnectionImpl> conEnum = connections.elements();
      while (conEnum.hasMoreElements()) {
        ConnectionImpl con = conEnum.nextElement();
        logger.finest(con.toString());
      }
    } else {
      Enumeration<HybridConnectionImpl> conEnum = hybridConnections.elements();
      while (conEnum.hasMoreElements()) {
        HybridConnectionImpl con = conEnum.nextElement();
        logger.finest(con.toString());
      }
    }
  }

  /** Dissociates the specified connection instance from this ManagedConnectionImpl instance.
   *
   * @param conn
   */
  private void dissociate(ConnectionImpl conn) {

    if (logger.isLoggable(Level.FINER)) {
      Object[] parms = new Object[3];
      parms[0] = conn;
      parms[1] = "Hash code: " + Integer.toHexString(this.hashCode());
      parms[2] = "Thread ID: " + Thread.currentThread().getId();
      logger.entering(this.getClass().getName(), "dissociate(ConnectionImpl)", parms);
    }

    if (logger.isLoggable(Level.FINEST)) {
      if (!connections.empty()) {
        logger.finest("connection handles:");
        printStackElements();
      }
    }


    // Removes conn from the stack and marks it validate(false), then marks whatever is now on top
    // validate(true). For example, with a, b and c pushed in that order, dissociating b finds it
    // at search distance 2 from the top and removes it; c stays on top and is marked valid again.
    if (!connections.empty()) {
      // Identity decides whether the handle is on top, while search and removeElement below match
      // with equals.
      if (connections.peek() == conn) {
        logger.finest("The connection handle being dissociated was on the top of the stack");
        connections.pop();
        logger.finest("Connection popped off stack. connections.size(): " + connections.size());

        conn.validate(false);
      } else {
        // search returns a 1-based distance from the top, or -1 when conn is absent. An absent
        // handle is left untouched, and only the top is revalidated.
        int offset = connections.search(conn);
        if (offset != -1) {
          logger.finest("The connection handle being dissociated was not on the top of the stack. It was element " +
              offset + " of " + connections.size());
          connections.removeElement(conn);
          logger.finest("Connection removed from stack. connections.size(): " + connections.size());

          conn.validate(false);
        } else {
          logger.finest("The connection handle being dissociated was not in the stack.");
        }
      }

      // Runs whether or not conn was found, so a non-empty stack always ends with its top marked
      // valid.
      if (!connections.empty())
        connections.peek().validate(true);
    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(this.getClass().getName(), "dissociate(ConnectionImpl)");
    }

  }

  /**
   * Dissociates the specified connection instance from this ManagedConnectionImpl instance.
   */
  private void dissociate(HybridConnectionImpl conn) {
    if (logger.isLoggable(Level.FINER)) {
      Object[] parms = new Object[3];
      parms[0] = conn;
      parms[1] = "Hash code: " + Integer.toHexString(this.hashCode());
      parms[2] = "Thread ID: " + Thread.currentThread().getId();
      logger.entering(this.getClass().getName(), "dissociate(HybridConnectionImpl)", parms);
    }
    if (logger.isLoggable(Level.FINEST)) {
      if (!hybridConnections.empty()) {
        logger.finest("connection handles:");
        printStackElements();
      }
    }

    // The same removal rules as the ConnectionImpl version, applied to the hybrid stack.
    if (!hybridConnections.empty()) {
      if (hybridConnections.peek() == conn) {
        logger.finest("The connection handle being dissociated was on the top of the stack");
        hybridConnections.pop();
        logger.finest("Connection popped off stack. connections.size(): " + hybridConnections.size());
        conn.validate(false);
      } else {
        int offset = hybridConnections.search(conn);
        if (offset != -1) {
          logger.finest("The connection handle being dissociated was not on the top of the stack. It was element " +
              offset + " of " + hybridConnections.size());
          hybridConnections.removeElement(conn);
          logger.finest("Connection removed from stack. connections.size(): " + hybridConnections.size());
          conn.validate(false);
        } else {
          logger.finest("The connection handle being dissociated was not in the stack.");
        }
      }

      if (!hybridConnections.empty())
        hybridConnections.peek().validate(true);
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(this.getClass().getName(), "dissociate(HybridConnectionImpl)");
  }

  /** {@inheritDoc} */
  @Override
  public void cleanup() throws ResourceException {

    if (logger.isLoggable(Level.FINER)) {
      Object[] parms = new Object[2];
      parms[0] = "Hash code: " + Integer.toHexString(this.hashCode());
      parms[1] = "Thread ID: " + Thread.currentThread().getId();
      logger.entering(this.getClass().getName(), "cleanup()", parms);
    }

    // Only the stack that matches the factory's getJDBCConnection flag is emptied. Each handle is
    // popped before it is invalidated and cleaned up, so the stack is already empty if
    // deallocating the PSB then fails.
    if (!mcf.getJDBCConnection()) {
      ConnectionImpl conn = null;
      while (!connections.empty()) {
        conn = connections.pop();
        // validate(false) comes before conn.cleanup, so the handle is marked invalid before its
        // own cleanup runs.
        conn.validate(false);
        conn.cleanup();
      }

      // Deallocate the PSB, only if it was actually allocated
      try {
        // cleanup deallocates the PSB but does not close it; closing happens in destroy.
        if (psb != null)
          psb.deallocate(true);
      } catch (DLIException e) {
        // A DLIException from deallocation surfaces as a ResourceException that wraps it.
        throw new ResourceException(e);
      }
    } else {
      HybridConnectionImpl conn = null;
      while (!hybridConnections.empty()) {
        conn = hybridConnections.pop();
        conn.validate(false);
        conn.cleanup();
      }

      // Deallocate the PSB, only if it was actually allocated
      try {
        if (psb != null)
          psb.deallocate(true);
      } catch (DLIException e) {
        throw new ResourceException(e);
      }
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(this.getClass().getName(), "cleanup()");
  }

  /** {@inheritDoc} */
  @Override
  public void destroy() throws ResourceException {

    if (logger.isLoggable(Level.FINER)) {
      Object[] parms = new Object[2];
      parms[0] = "Hash code: " + Integer.toHexString(this.hashCode());
      parms[1] = "Thread ID: " + Thread.currentThread().getId();
      logger.entering(this.getClass().getName(), "destroy()", parms);
    }

    // The handler is detached from the static logger before the PSB is closed, so it stops
    // receiving records even when close throws.
    if (logHandler != null) {
      logger.removeHandler(logHandler);
      logHandler = null;
    }

    try {
      if (psb != null) {
        // This is the only call to psb.close in the class. The handle stacks and listeners are not
        // touched here.
        psb.close(true);
      }
    } catch (DLIException e) {
      throw new ResourceException(e);
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(this.getClass().getName(), "destroy()");
  }

  /**
   * {@inheritDoc}
   *
   * @throws ResourceException
   */
  @Override
  public Object getConnection(Subject subject,
                              ConnectionRequestInfo cri) throws ResourceException {

    if (logger.isLoggable(Level.FINER)) {
      Object[] parms = new Object[2];
      parms[0] = "Hash code: " + Integer.toHexString(this.hashCode());
      parms[1] = "Thread ID: " + Thread.currentThread().getId();
      logger.entering(this.getClass().getName(), "getConnection(Subject, ConnectionRequestInfo)", parms);

      if (cri != null) {
        logger.finer("CRI User Name: " + ((ConnectionRequestInfoImpl) cri).getUser());
        logger.finer("CRI Datastore Name: " + ((ConnectionRequestInfoImpl) cri).getDatastoreName());
        logger.finer("CRI Database Name: " + ((ConnectionRequestInfoImpl) cri).getDatabaseName());
      } else {
        logger.finer("CRI is null");
      }
    }

    // Diagnostic dump only; no handle is changed before the merge below.
    if (!mcf.getJDBCConnection()) {
      if (logger.isLoggable(Level.FINEST)) {
        if (!connections.empty()) {
          logger.finest("connection handles:");
          printStackElements();
        }
      }
    } else {
      if (logger.isLoggable(Level.FINEST)) {
        if (!hybridConnections.empty()) {
          logger.finest("connection handles:");
          printStackElements();
        }
      }
    }

    // The FINEST check is cached once for the many trace calls below.
    boolean loggingFinest = false;
    if (logger.isLoggable(Level.FINEST)) {
      loggingFinest = true;
    }

    // The whole merge runs inside one try, so a DLIException from reauthentication becomes a
    // ResourceException. The settings merge follows the constructor's rules, with the addition
    // that credential changes are detected.
    try {
      String userName = null;
      String password = null;
      String datastoreName = null;
      String metadataURL = null;
      boolean reauthenticate = false;
      // Credentials held by the spec before this request, put back if reauthentication fails.
      String previousUser = this.imsConnSpec.getUser();
      String previousPassword = this.imsConnSpec.getPassword();
      // Same locals and starting values as in the constructor. treatIncompleteFieldAsNull and
      // signedCompare again start as true and are always replaced before use.
      boolean wasFetchSizeSet = false;
      int fetchSize = 0;
      boolean wasMaxRowsSet = false;
      int maxRows = 0;
      String currentSchema = null;
      boolean wasLLFieldSet = false;
      boolean llField = false;
      String initStatusGroup = null;

      boolean expandArrayResultSet = false;
      boolean wasExpandArrayResultSetSet = false;
      boolean ssaOptimization = false;
      boolean wasSsaOptimizationSet = false;
      boolean removeInvalidCaseFields = false;
      boolean wasRemoveInvalidCaseFields = false;
      
      boolean wasTreatInvalidDecimalAsNullSet = false;
      boolean treatInvalidDecimalAsNull = false;
      
      boolean wasFlattenTablesSet = false;
      boolean flattenTables = false;
      
      boolean wasSignedCompareSet = false;
      boolean signedCompare = true;
      
      boolean sslConnection = false;
      boolean wasSslTrustStoreLocationSet = false;
      String sslTrustStoreLocation = null;
      boolean wasSslTrustStorePasswordSet = false;
      String sslTrustStorePassword = null;
      boolean wasSslTrustMgrAlgorithmSet = false;
      String sslTrustMgrAlgorithm = null;
      boolean wasSslKeyStoreLocationSet = false;
      String sslKeyStoreLocation = null;
      boolean wasSslKeyStorePasswordSet = false;
      String sslKeyStorePassword = null;
      boolean wasSslKeyMgrAlgorithmSet = false;
      String sslKeyMgrAlgorithm = null;
      boolean wasKeyStoreTypeSet = false;
      String keyStoreType = null;
      boolean wasSecureSocketProtocolSet = false;
      String secureSocketProtocol = null;
      
      boolean wasReturnResultOnStatusCodeGESet = false;
      boolean returnResultOnStatusCodeGE = false;

      boolean wasTreatIncompleteFieldAsNull = false;
      boolean treatIncompleteFieldAsNull = true;

      // Credential priority is the same as in the constructor: a PasswordCredential bound to this
      // factory first, then the CRI, then the factory.
      if (subject != null) {
        if (loggingFinest) {
          logger.finer("Subject is not null.  Checking PasswordCredential.");
        }
        PasswordCredential pCred = getPasswordCredentialFromSubject(subject);
        if (pCred != null) {
          userName = pCred.getUserName();
          password = new String(pCred.getPassword());
          if (loggingFinest) {
            logger.finest("Setting UserName and Password from Subject. UserName: " + userName);
          }
        } else {
          if (loggingFinest) {
            logger.finest("PasswordCredential is null.");
          }
        }
      } else {
        logger.finer("Subject is null.");
      }

      // Entered when the Subject gave no non-blank user. The CRI user is taken first and may be
      // replaced below.
      if (userName == null || userName.trim().length() == 0) {
        if (cri != null)
          userName = ((ConnectionRequestInfoImpl) cri).getUser();
        
        // The same dbsp rule as in the constructor: when the property is "true", a non-blank
        // factory user replaces the CRI user and is written back into the CRI.
        if (env != null && env.equals("true")) {
          logger.log(Level.FINER, "com.ibm.zosconnect.ims.dbsp=" + env);
          String user = mcf.getUser();
          if (user != null && user.trim().length() > 0) {
            userName = user;
            if (cri != null) {
              ((ConnectionRequestInfoImpl) cri).setUser(user);
            }

            logger.finest("userName assigned from MCF for DBSP: " + user);
          }
        } else {
          if (userName != null && userName.trim().length() > 0) {
            logger.finest("username assigned from CRI: " + userName);
          } else {
            userName = mcf.getUser();
            logger.finest("userName assigned from MCF: " + userName);
          }
        }
      }

      // A resolved user that differs from the spec's current user triggers reauthentication. For
      // example, if the spec holds user A and this request resolves to B, reauthenticate becomes
      // true and the spec switches to B now, while previousUser keeps A so it can be restored if
      // the PSB rejects B. A null user never triggers it.
      if ((userName != null) && !userName.equals(this.imsConnSpec.getUser())) {
        if (loggingFinest) {
          logger.finest("Username has been changed from '" + this.imsConnSpec.getUser() +
              "' to '" + userName + "', so we must reauthenticate.");
        }
        reauthenticate = true;

        // Update the IMSConnectionSpec for consistency
        this.imsConnSpec.setUser(userName);
      }

      // Password resolution is independent of the user and ignores the dbsp property.
      if (password == null || password.trim().length() == 0) {
        if (cri != null)
          password = ((ConnectionRequestInfoImpl) cri).getPassword();

        if (password != null && password.trim().length() > 0) {
          if (loggingFinest) {
            logger.finest("password assigned from CRI");
          }
        } else {
          password = mcf.getPassword();
          if (loggingFinest) {
            logger.finest("password assigned from MCF");
          }
        }
      }

      // Any non-null password that differs from the spec's current one also forces
      // reauthentication, even when the user is unchanged.
      if (password != null && !password.equals(this.imsConnSpec.getPassword())) {
        reauthenticate = true;

        // Update the IMSConnectionSpec for consistency
        this.imsConnSpec.setPassword(password);

        if (loggingFinest) {
          logger.finest("password has been changed, so we must reauthenticate");
        }
      }

      // Request overrides are read exactly as in the constructor. With a null CRI every flag stays
      // false, and the spec's current values are used.
      if (cri != null) {
        datastoreName = ((ConnectionRequestInfoImpl) cri).getDatastoreName();
        metadataURL = ((ConnectionRequestInfoImpl) cri).getDatabaseName();
        wasFetchSizeSet = ((ConnectionRequestInfoImpl) cri).wasFetchSizeSet();
        if (wasFetchSizeSet)
          fetchSize = ((ConnectionRequestInfoImpl) cri).getFetchSize();
        wasMaxRowsSet = ((ConnectionRequestInfoImpl) cri).wasMaxRowsSet();
        if (wasMaxRowsSet)
          maxRows = ((ConnectionRequestInfoImpl) cri).getMaxRows();
        currentSchema = ((ConnectionRequestInfoImpl) cri).getCurrentSchema();

        // The value is trimmed only, so an all-space value still replaces the spec's
        // initStatusGroup.
        initStatusGroup = ((ConnectionRequestInfoImpl) cri).getInitStatusGroup();
        if(initStatusGroup != null)
          initStatusGroup = initStatusGroup.trim();

        wasExpandArrayResultSetSet = ((ConnectionRequestInfoImpl) cri).wasExpandArrayResultSetSet();
        if (wasExpandArrayResultSetSet)
          expandArrayResultSet = ((ConnectionRequestInfoImpl) cri).getExpandArrayResultSet();
        
        wasSsaOptimizationSet = ((ConnectionRequestInfoImpl) cri).wasSsaOptimizationSet();
        if (wasSsaOptimizationSet)
          ssaOptimization = ((ConnectionRequestInfoImpl) cri).getSsaOptimization();

        wasRemoveInvalidCaseFields = ((ConnectionRequestInfoImpl) cri).wasRemoveInvalidCaseFields();
        if (wasRemoveInvalidCaseFields)
          removeInvalidCaseFields = ((ConnectionRequestInfoImpl) cri).getRemoveInvalidCaseFields();
        
        wasReturnResultOnStatusCodeGESet = ((ConnectionRequestInfoImpl) cri).wasReturnResultOnStatusCodeGESet();
        if (wasReturnResultOnStatusCodeGESet)
          returnResultOnStatusCodeGE = ((ConnectionRequestInfoImpl) cri).getReturnResultOnStatusCodeGE();

        wasTreatIncompleteFieldAsNull = ((ConnectionRequestInfoImpl) cri).wasTreatIncompleteFieldAsNull();
        if (wasTreatIncompleteFieldAsNull)
          treatIncompleteFieldAsNull = ((ConnectionRequestInfoImpl) cri).getTreatIncompleteFieldAsNull();
        
        wasLLFieldSet = ((ConnectionRequestInfoImpl) cri).wasLLFieldSet();
        if (wasLLFieldSet)
          llField = ((ConnectionRequestInfoImpl) cri).getLLField();

        wasTreatInvalidDecimalAsNullSet = ((ConnectionRequestInfoImpl) cri).wasTreatInvalidDecimalAsNullSet();
        if (wasTreatInvalidDecimalAsNullSet)
          treatInvalidDecimalAsNull = ((ConnectionRequestInfoImpl) cri).getTreatInvalidDecimalAsNull();

        wasFlattenTablesSet = ((ConnectionRequestInfoImpl) cri).wasFlattenTablesSet();
        if (wasFlattenTablesSet)
          flattenTables = ((ConnectionRequestInfoImpl) cri).getFlattenTables();

        wasSignedCompareSet = ((ConnectionRequestInfoImpl) cri).wasSignedCompareSet();
        if (wasSignedCompareSet)
          signedCompare = ((ConnectionRequestInfoImpl) cri).getSignedCompare();

        // As in the constructor, only a true sslConnection is copied from the CRI.
        if (((ConnectionRequestInfoImpl) cri).getSslConnection()) {
          sslConnection = ((ConnectionRequestInfoImpl) cri).getSslConnection();
        }
        
        wasSslTrustStoreLocationSet = ((ConnectionRequestInfoImpl) cri).wasSslTrustStoreLocationSet();
        if (wasSslTrustStoreLocationSet)
          sslTrustStoreLocation = ((ConnectionRequestInfoImpl) cri).getSslTrustStoreLocation();
        
        wasSslTrustStorePasswordSet = ((ConnectionRequestInfoImpl) cri).wasSslTrustStorePasswordSet();
        if (wasSslTrustStorePasswordSet)
          sslTrustStorePassword = ((ConnectionRequestInfoImpl) cri).getSslTrustStorePassword();
        
        wasSslTrustMgrAlgorithmSet = ((ConnectionRequestInfoImpl) cri).wasSslTrustMgrAlgorithmSet();
        if (wasSslTrustMgrAlgorithmSet)
          sslTrustMgrAlgorithm = ((ConnectionRequestInfoImpl) cri).getSslTrustMgrAlgorithm();
        
        wasSslKeyStoreLocationSet = ((ConnectionRequestInfoImpl) cri).wasSslKeyStoreLocationSet();
        if (wasSslKeyStoreLocationSet)
          sslKeyStoreLocation = ((ConnectionRequestInfoImpl) cri).getSslKeyStoreLocation();
        
        wasSslKeyStorePasswordSet = ((ConnectionRequestInfoImpl) cri).wasSslKeyStorePasswordSet();
        if (wasSslKeyStorePasswordSet)
          sslKeyStorePassword = ((ConnectionRequestInfoImpl) cri).getSslKeyStorePassword();
        
        wasSslKeyMgrAlgorithmSet = ((ConnectionRequestInfoImpl) cri).wasSslKeyMgrAlgorithmSet();
        if (wasSslKeyMgrAlgorithmSet)
          sslKeyMgrAlgorithm = ((ConnectionRequestInfoImpl) cri).getSslKeyMgrAlgorithm();
        
        wasKeyStoreTypeSet = ((ConnectionRequestInfoImpl) cri).wasKeyStoreTypeSet();
        if (wasKeyStoreTypeSet)
          keyStoreType = ((ConnectionRequestInfoImpl) cri).getKeyStoreType();
        
        wasSecureSocketProtocolSet = ((ConnectionRequestInfoImpl) cri).wasSecureSocketProtocolSet();
        if (wasSecureSocketProtocolSet)
          secureSocketProtocol = ((ConnectionRequestInfoImpl) cri).getSecureSocketProtocol();
        
      }

      // Datastore fallback and update follow the constructor. A datastore change does not by
      // itself trigger reauthentication.
      if (datastoreName == null || datastoreName.trim().length() == 0) {
        datastoreName = this.mcf.getDatastoreName();
        if (loggingFinest) {
          logger.finest("datastoreName assigned from MCF: " + datastoreName);
        }
      } else {
        if (loggingFinest) {
          logger.finest("datastoreName assigned from CRI: " + datastoreName);
        }
      }

      // Update the IMSConnectionSpec for consistency
      if (datastoreName != null && !datastoreName.equals(this.imsConnSpec.getDatastoreName())) {
        this.imsConnSpec.setDatastoreName(datastoreName);
      }

      // Unlike the datastore name, the metadata URL is not written to the spec here. That happens
      // after all other settings, depending on whether the PSB already has metadata loaded.
      if (metadataURL == null || metadataURL.trim().length() == 0) {
        metadataURL = this.mcf.getMetadataURL();

        if (loggingFinest) {
          logger.finest("metadataURL assigned from MCF: " + metadataURL);
        }
      } else {
        if (loggingFinest) {
          logger.finest("metadataURL assigned from CRI: " + metadataURL);
        }
      }

      // imsConnSpec is this instance's long-lived clone, so values written by a previous request
      // stay in force. For example, if one request set fetch size 50 and the next leaves
      // wasFetchSizeSet false, the second handle also gets 50 rather than the factory's original
      // value.
      if (wasFetchSizeSet) {
        this.imsConnSpec.setFetchSize(fetchSize);
        logger.finest("fetch size assigned from CRI: " + fetchSize);
      } else {
        fetchSize = this.imsConnSpec.getFetchSize();
        logger.finest("fetch size assigned from MCF: " + fetchSize);
      }
      if (wasMaxRowsSet) {
        this.imsConnSpec.setMaxRows(maxRows);
        logger.finest("max rows assigned from CRI: " + maxRows);
      } else {
        maxRows = this.imsConnSpec.getMaxRows();
        logger.finest("max rows assigned from MCF: " + maxRows);
      }
      if ((currentSchema == null) || (currentSchema.trim().length() == 0)) {
        currentSchema = this.imsConnSpec.getCurrentSchema();
        logger.finest("current schema assigned from MCF: " + currentSchema);
      } else {
        logger.finest("current schema assigned from CRI: " + currentSchema);
      }

      // InitStatusGroup can not be provided by the mcf.
      if (initStatusGroup != null) {
        // Only a non-null CRI value is applied, so an initStatusGroup set by one request persists
        // in the spec for later requests that send none.
        this.imsConnSpec.setInitStatusGroup(initStatusGroup);
        logger.finest("InitStatusGroup assigned from CRI: " + initStatusGroup);
      }

      if (wasExpandArrayResultSetSet) {
        this.imsConnSpec.setExpandArrayResultSet(expandArrayResultSet);
        if (logger.isLoggable(Level.FINEST)) {
          logger.finest("expandArrayResultSet assigned from CRI: " + expandArrayResultSet);
        }
      } else {
        expandArrayResultSet = this.imsConnSpec.getExpandArrayResultSet();
        if (logger.isLoggable(Level.FINEST)) {
          logger.finest("expandArrayResultSet assigned from MCF: " + expandArrayResultSet);
        }
      }

      if (wasSsaOptimizationSet) {
        this.imsConnSpec.setSsaOptimization(ssaOptimization);
        if (logger.isLoggable(Level.FINEST)) {
          logger.finest("ssaOptimization assigned from CRI: " + ssaOptimization);
        }
      } else {
        ssaOptimization = this.imsConnSpec.getSsaOptimization();
        if (logger.isLoggable(Level.FINEST)) {
          logger.finest("ssaOptimization assigned from MCF: " + ssaOptimization);
        }
      }

      if (wasRemoveInvalidCaseFields) {
        this.imsConnSpec.setRemoveInvalidCaseFields(removeInvalidCaseFields);
        if (logger.isLoggable(Level.FINEST)) {
          logger.finest("removeInvalidCaseFields assigned from CRI: " + removeInvalidCaseFields);
        }
      } else {
        removeInvalidCaseFields = this.imsConnSpec.getRemoveInvalidCaseFields();
        if (logger.isLoggable(Level.FINEST)) {
          logger.finest("RemoveInvalidCaseFields assigned from MCF: " + removeInvalidCaseFields);
        }
      }

      if (wasReturnResultOnStatusCodeGESet) {
        this.imsConnSpec.setReturnResultOnStatusCodeGE(returnResultOnStatusCodeGE);
          logger.finest("ReturnResultOnStatusCodeGE assigned from CRI: " + returnResultOnStatusCodeGE);
      } else {
        returnResultOnStatusCodeGE = this.imsConnSpec.getReturnResultOnStatusCodeGE();
          logger.finest("ReturnResultOnStatusCodeGE assigned from MCF: " + returnResultOnStatusCodeGE);
      }

      if (wasTreatIncompleteFieldAsNull) {
        this.imsConnSpec.setTreatIncompleteFieldAsNull(treatIncompleteFieldAsNull);
          logger.finest("TreatIncompleteFieldAsNull assigned from CRI: " + treatIncompleteFieldAsNull);
      } else {
        treatIncompleteFieldAsNull = this.imsConnSpec.getTreatIncompleteFieldAsNull();
          logger.finest("TreatIncompleteFieldAsNull assigned from MCF: " + treatIncompleteFieldAsNull);
      }

      if (wasLLFieldSet) {
        // We set the incoming populateLLField value as is; neither adjusting for mcf nor doing a permission check/error.
        this.imsConnSpec.setLLField(llField);
        logger.finest("LL field assigned from CRI: " + llField);
      } else {
        llField = this.imsConnSpec.getLLField();
        logger.finest("LL field assigned from MCF: " + llField);
      }
      
      if (wasTreatInvalidDecimalAsNullSet) {
        this.imsConnSpec.setTreatInvalidDecimalAsNull(treatInvalidDecimalAsNull);
          logger.finest("TreatInvalidDecimalAsNull assigned from CRI: " + treatInvalidDecimalAsNull);
      } else {
        treatInvalidDecimalAsNull = this.imsConnSpec.getTreatInvalidDecimalAsNull();
          logger.finest("TreatInvalidDecimalAsNull assigned from MCF: " + treatInvalidDecimalAsNull);
      }
      
      if (wasFlattenTablesSet) {
        this.imsConnSpec.setFlattenTables(flattenTables);
          logger.finest("FlattenTables assigned from CRI: " + flattenTables);
      } else {
        flattenTables = this.imsConnSpec.getFlattenTables();
          logger.finest("FlattenTables assigned from MCF: " + flattenTables);
      }
      
      if (wasSignedCompareSet) {
        this.imsConnSpec.setSignedCompare(signedCompare);
          logger.finest("SignedCompare assigned from CRI: " + signedCompare);
      } else {
        signedCompare = this.imsConnSpec.getSignedCompare();
          logger.finest("SignedCompare assigned from MCF: " + signedCompare);
      }
      
      // As in the constructor, the CRI can switch SSL on, but a false leaves the spec's current
      // SSL flag in place.
      if (sslConnection) {
        this.imsConnSpec.setSSLConnection(sslConnection);
      } else {
        sslConnection = this.imsConnSpec.getSSLConnection();
      }
      
      if (wasSslTrustStoreLocationSet) {
        this.imsConnSpec.setSSLTrustStoreLocation(sslTrustStoreLocation);
          logger.finest("SslTrustStoreLocation assigned from CRI: " + sslTrustStoreLocation);
      } else {
        sslTrustStoreLocation = this.imsConnSpec.getSslTrustStoreLocation();
          logger.finest("SslTrustStoreLocation assigned from MCF: " + sslTrustStoreLocation);    
      }
      
      if (wasSslTrustStorePasswordSet) {
        this.imsConnSpec.setSSLTrustStorePassword(sslTrustStorePassword);
          logger.finest("SslTrustStorePassword assigned from CRI");
      } else {
        sslTrustStorePassword = this.imsConnSpec.getSslTrustStorePassword();
          logger.finest("SslTrustStorePassword assigned from MCF"); 
      }
      
      if (wasSslTrustMgrAlgorithmSet) {
        this.imsConnSpec.setSSLTrustMgrAlgorithm(sslTrustMgrAlgorithm);
          logger.finest("SslTrustMgrAlgorithm assigned from CRI: " + sslTrustMgrAlgorithm);
      } else {
        sslTrustMgrAlgorithm = this.imsConnSpec.getSslTrustMgrAlgorithm();
          logger.finest("SslTrustMgrAlgorithm assigned from MCF: " + sslTrustMgrAlgorithm); 
      }
      
      if (wasSslKeyStoreLocationSet) {
        this.imsConnSpec.setSSLKeyStoreLocation(sslKeyStoreLocation);
          logger.finest("SslKeyStoreLocation assigned from CRI: " + sslKeyStoreLocation);
      } else {
        sslKeyStoreLocation = this.imsConnSpec.getSslKeyStoreLocation();
          logger.finest("SslKeyStoreLocation assigned from MCF: " + sslKeyStoreLocation); 
      }
      
      if (wasSslKeyStorePasswordSet) {
        this.imsConnSpec.setSSLKeyStorePassword(sslKeyStorePassword);
          logger.finest("SslKeyStorePassword assigned from CRI");
      } else {
        sslKeyStorePassword = this.imsConnSpec.getSslKeyStorePassword();
          logger.finest("SslKeyStorePassword assigned from MCF"); 
      }
      
      if (wasSslKeyMgrAlgorithmSet) {
        this.imsConnSpec.setSSLKeyMgrAlgorithm(sslKeyMgrAlgorithm);
          logger.finest("SslKeyMgrAlgorithm assigned from CRI: " + sslKeyMgrAlgorithm);
      } else {
        sslKeyMgrAlgorithm = this.imsConnSpec.getSslKeyMgrAlgorithm();
          logger.finest("SslKeyMgrAlgorithm assigned from MCF: " + sslKeyMgrAlgorithm); 
      }
      
      if (wasKeyStoreTypeSet) {
        this.imsConnSpec.setKeyStoreType(keyStoreType);
          logger.finest("KeyStoreType assigned from CRI: " + keyStoreType);
      } else {
        keyStoreType = this.imsConnSpec.getKeyStoreType();
          logger.finest("KeyStoreType assigned from MCF: " + keyStoreType); 
      }
      
      if (wasSecureSocketProtocolSet) {
        this.imsConnSpec.setSecureSocketProtocol(secureSocketProtocol);
          logger.finest("SecureSocketProtocol assigned from CRI: " + secureSocketProtocol);
      } else {
        secureSocketProtocol = this.imsConnSpec.getSecureSocketProtocol();
          logger.finest("SecureSocketProtocol assigned from MCF: " + secureSocketProtocol); 
      }

      // The database name is set when the PSB has not loaded metadata yet, or when the name
      // differs. Once metadata is loaded and the name matches, the spec is left as is, and a null
      // URL never changes it.
      if (metadataURL != null) {
        if (!psb.isPSBMetadataLoaded() || (!metadataURL.equals(this.imsConnSpec.getDatabaseName())))
          this.imsConnSpec.setDatabaseName(metadataURL);
      }

      // The spec is given the resolved user and password before the PSB is asked to reauthenticate
      // with them. When psb is null, only the spec changes.
      if (reauthenticate) {
        // Reauthenticate the PSB with the new login credentials
        this.imsConnSpec.setUser(userName);
        this.imsConnSpec.setPassword(password);

        if (psb != null) {
          try {
            psb.reauthenticate(userName, password);
          } catch (DLIException e) {
            // On failure, only the user and password are rolled back to the values held before
            // this request; other overrides written above remain in the spec. The DLIException is
            // rethrown to the outer catch, which wraps it in a ResourceException, and no handle is
            // created.
            this.imsConnSpec.setUser(previousUser);
            this.imsConnSpec.setPassword(previousPassword);
            throw e;
          }
        }
      }
    } catch (DLIException e) {
      ResourceException re = new ResourceException(e);
      // Logged with logger.throwing before the rethrow; the DLIException stays as the cause.
      logger.throwing(this.getClass().getName(), "getConnection(Subject subject, ConnectionRequestInfo cri)", re);
      throw re;
    }

    // The new handle receives every resolved setting from the spec, not from the locals above, so
    // inherited values and values from this request are treated the same way.
    Object result = null;
    if (!mcf.getJDBCConnection()) {
      ConnectionImpl connection = new ConnectionImpl(this);
      connection.setFetchSize(this.imsConnSpec.getFetchSize());
      connection.setMaxRows(this.imsConnSpec.getMaxRows());
      connection.setCurrentSchema(this.imsConnSpec.getCurrentSchema());
      connection.setLLField(this.imsConnSpec.getLLField());
      connection.setTreatInvalidDecimalAsNull(this.imsConnSpec.getTreatInvalidDecimalAsNull());
      connection.setFlattenTables(this.imsConnSpec.getFlattenTables());
      connection.setSignedCompare(this.imsConnSpec.getSignedCompare());
      connection.setSslConnection(this.imsConnSpec.getSSLConnection());
      connection.setSslTrustStoreLocation(this.imsConnSpec.getSslTrustStoreLocation());
      connection.setSslTrustStorePassword(this.imsConnSpec.getSslTrustStorePassword());
      connection.setSslTrustMgrAlgorithm(this.imsConnSpec.getSslTrustMgrAlgorithm());
      connection.setSslKeyStoreLocation(this.imsConnSpec.getSslKeyStoreLocation());
      connection.setSslKeyStorePassword(this.imsConnSpec.getSslKeyStorePassword());
      connection.setSslKeyMgrAlgorithm(this.imsConnSpec.getSslKeyMgrAlgorithm());
      connection.setKeyStoreType(this.imsConnSpec.getKeyStoreType());
      connection.setSecureSocketProtocol(this.imsConnSpec.getSecureSocketProtocol());
      connection.setInitStatusGroup(this.imsConnSpec.getInitStatusGroup());
      connection.setExpandArrayResultSet(this.imsConnSpec.getExpandArrayResultSet());
      connection.setSsaOptimization(this.imsConnSpec.getSsaOptimization());
      connection.setRemoveInvalidCaseFields(this.imsConnSpec.getRemoveInvalidCaseFields());
      connection.setReturnResultOnStatusCodeGE((this.imsConnSpec.getReturnResultOnStatusCodeGE()));
      connection.setTreatIncompleteFieldAsNull((this.imsConnSpec.getTreatIncompleteFieldAsNull()));

      // As in associateConnection, the handle about to be covered is marked validate(false) before
      // the new one is pushed on top.
      if (!connections.empty())
        connections.peek().validate(false);
      connections.push(connection);
      if (loggingFinest) {
        logger.finest("Pushed connection onto stack. connections.size(): " + connections.size() + " tid: " + Thread.currentThread().getId());
      }
      result = connection;
    } else {
      // The hybrid branch copies the same settings, in the same order, onto a HybridConnectionImpl
      // and uses the hybrid stack.
      HybridConnectionImpl connection = new HybridConnectionImpl(this);
      connection.setFetchSize(this.imsConnSpec.getFetchSize());
      connection.setMaxRows(this.imsConnSpec.getMaxRows());
      connection.setCurrentSchema(this.imsConnSpec.getCurrentSchema());
      connection.setLLField(this.imsConnSpec.getLLField());
      connection.setTreatInvalidDecimalAsNull(this.imsConnSpec.getTreatInvalidDecimalAsNull());
      connection.setFlattenTables(this.imsConnSpec.getFlattenTables());
      connection.setSignedCompare(this.imsConnSpec.getSignedCompare());
      connection.setSslConnection(this.imsConnSpec.getSSLConnection());
      connection.setSslTrustStoreLocation(this.imsConnSpec.getSslTrustStoreLocation());
      connection.setSslTrustStorePassword(this.imsConnSpec.getSslTrustStorePassword());
      connection.setSslTrustMgrAlgorithm(this.imsConnSpec.getSslTrustMgrAlgorithm());
      connection.setSslKeyStoreLocation(this.imsConnSpec.getSslKeyStoreLocation());
      connection.setSslKeyStorePassword(this.imsConnSpec.getSslKeyStorePassword());
      connection.setSslKeyMgrAlgorithm(this.imsConnSpec.getSslKeyMgrAlgorithm());
      connection.setKeyStoreType(this.imsConnSpec.getKeyStoreType());
      connection.setSecureSocketProtocol(this.imsConnSpec.getSecureSocketProtocol());
      connection.setInitStatusGroup(this.imsConnSpec.getInitStatusGroup());
      connection.setExpandArrayResultSet(this.imsConnSpec.getExpandArrayResultSet());
      connection.setSsaOptimization(this.imsConnSpec.getSsaOptimization());
      connection.setRemoveInvalidCaseFields(this.imsConnSpec.getRemoveInvalidCaseFields());
      connection.setReturnResultOnStatusCodeGE((this.imsConnSpec.getReturnResultOnStatusCodeGE()));
      connection.setTreatIncompleteFieldAsNull((this.imsConnSpec.getTreatIncompleteFieldAsNull()));

      if (!hybridConnections.empty())
        hybridConnections.peek().validate(false);
      hybridConnections.push(connection);
      if (loggingFinest) {
        logger.finest("Pushed connection onto stack. connections.size(): " + hybridConnections.size() + " tid: " + Thread.currentThread().getId());
      }
      result = connection;
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(this.getClass().getName(), "getConnection(Subject, ConnectionRequestInfo)");
    return result;
  }

  /**
   * Return an instance of a class that implements the LocalTransaction interface which can be used for this resource
   * manager.
   *
   * @return An instance of a class that implements the LocalTransaction interface.
   * @throws ResourceException If the mcf uses the RRS local option
   * @see javax.resource.spi.LocalTransaction
   */
  @Override
  public LocalTransaction getLocalTransaction() throws ResourceException {

    if (logger.isLoggable(Level.FINER)) {
      Object[] parms = new Object[2];
      parms[0] = "Hash code: " + Integer.toHexString(this.hashCode());
      parms[1] = "Thread ID: " + Thread.currentThread().getId();
      logger.entering(this.getClass().getName(), "getLocalTransaction()", parms);
    }

    // When the factory uses the RRS local option, local transactions are refused with a localized
    // message; getXAResource applies the same rule.
    if (mcf.isRRSLocalOption()) {
      throw new ResourceException(SPIErrorMessages.getIMSBundle().getString("LOCAL_TRANSACTION_NOT_SUPPORTED"));
    }

    // Created lazily on the first call and reused afterwards, so all callers of this managed
    // connection share one LocalTransactionImpl bound to psb.
    if (localTran == null)
      localTran = new LocalTransactionImpl(psb);

    if (logger.isLoggable(Level.FINER))
      logger.exiting(this.getClass().getName(), "getLocalTransaction()");
    return localTran;
  }

  /** {@inheritDoc} */
  @Override
  public PrintWriter getLogWriter() throws ResourceException {
    if (logger.isLoggable(Level.FINER)) {
      Object[] parms = new Object[2];
      parms[0] = "Hash code: " + Integer.toHexString(this.hashCode());
      parms[1] = "Thread ID: " + Thread.currentThread().getId();
      logger.entering(this.getClass().getName(), "getLogWriter()", parms);
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(this.getClass().getName(), "getLogWriter()");
    // Returns null until setLogWriter has been called.
    return pw;
  }

  /**
   * Returns the live spec rather than a copy, so a change made through it affects what later
   * getConnection calls read from it.
   */
  public IMSConnectionSpecImpl getIMSConnectionSpec() {
    return this.imsConnSpec;
  }

  /** {@inheritDoc} */
  @Override
  public ManagedConnectionMetaData getMetaData() throws ResourceException {

    if (logger.isLoggable(Level.FINER)) {
      Object[] parms = new Object[2];
      parms[0] = "Hash code: " + Integer.toHexString(this.hashCode());
      parms[1] = "Thread ID: " + Thread.currentThread().getId();
      logger.entering(this.getClass().getName(), "getMetaData()", parms);
    }

    // A new metadata object wrapping this managed connection is built on every call.
    ManagedConnectionMetaDataImpl md = new ManagedConnectionMetaDataImpl(this);

    if (logger.isLoggable(Level.FINER))
      logger.exiting(this.getClass().getName(), "getMetaData()");

    return md;
  }

  /** {@inheritDoc} */
  @Override
  public XAResource getXAResource() throws ResourceException {

    if (logger.isLoggable(Level.FINER)) {
      Object[] parms = new Object[2];
      parms[0] = "Hash code: " + Integer.toHexString(this.hashCode());
      parms[1] = "Thread ID: " + Thread.currentThread().getId();
      logger.entering(this.getClass().getName(), "getXAResource()", parms);
    }

    try {
      // The RRS local option refuses XA. Otherwise the XAResource is fetched from the PSB on every
      // call and cached in xaRes, which is what gets returned.
      if (mcf.isRRSLocalOption()) {
        throw new ResourceException(SPIErrorMessages.getIMSBundle().getString("XA_NOT_SUPPORTED"));
      }

      if (psb != null) {
        xaRes = psb.getXAResource();
      }
    }
    catch (DLIException e) {
      // A DLIException from the PSB is wrapped in a ResourceException.
      throw new ResourceException(e);
    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(this.getClass().getName(), "getXAResource()", xaRes);
    }

    return xaRes;
  }

  /** {@inheritDoc} */
  @Override
  public void removeConnectionEventListener(ConnectionEventListener connEventListener) {

    if (logger.isLoggable(Level.FINER)) {
      Object[] parms = new Object[2];
      parms[0] = "Hash code: " + Integer.toHexString(this.hashCode());
      parms[1] = "Thread ID: " + Thread.currentThread().getId();
      logger.entering(this.getClass().getName(), "removeConnectionEventListener(ConnectionEventListener)", parms);
    }

    // Removes the first entry equal to the argument; a listener that was never added is ignored.
    connectionEventListeners.remove(connEventListener);

    if (logger.isLoggable(Level.FINER))
      logger.exiting(this.getClass().getName(), "removeConnectionEventListener(ConnectionEventListener)");
  }

  /** {@inheritDoc} */
  @Override
  public void setLogWriter(PrintWriter pw) throws ResourceException {

    if (logger.isLoggable(Level.FINER)) {
      Object[] parms = new Object[2];
      parms[0] = "Hash code: " + Integer.toHexString(this.hashCode());
      parms[1] = "Thread ID: " + Thread.currentThread().getId();
      logger.entering(this.getClass().getName(), "setLogWriter(PrintWriter)", parms);
    }

    // Also route this logger's output to the log writer.
    this.pw = pw;
    // The logger is static, so this handler receives records from every instance. Each call
    // replaces this instance's previous handler, and destroy removes it.
    if (logHandler != null) {
      logger.removeHandler(logHandler);
    }
    logHandler = new PrintWriterHandler(pw, new SimpleFormatter());
    logger.addHandler(logHandler);

    if (logger.isLoggable(Level.FINER))
      logger.exiting(this.getClass().getName(), "setLogWriter(PrintWriter)");
  }

  public PSBImpl getPSB() {
    if (logger.isLoggable(Level.FINER)) {
      Object[] parms = new Object[2];
      parms[0] = "Hash code: " + Integer.toHexString(this.hashCode());
      parms[1] = "Thread ID: " + Thread.currentThread().getId();
      logger.entering(this.getClass().getName(), "getPSB()", parms);
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(this.getClass().getName(), "getPSB()");
    // psb is set once in the constructor and never replaced, so every caller gets the same PSB.
    return psb;
  }

  public void connectionClosed(ConnectionImpl connection) throws ResourceException {
    if (logger.isLoggable(Level.FINER)) {
      Object[] parms = new Object[2];
      parms[0] = "Hash code: " + Integer.toHexString(this.hashCode());
      parms[1] = "Thread ID: " + Thread.currentThread().getId();
      logger.entering(this.getClass().getName(), "connectionClosed(ConnectionImpl)", parms);
    }

    // Give up control of the connections for now.
    connection.validate(false);

    // Removal follows dissociate: an identity check for the top, search and removeElement
    // otherwise, and then the new top is marked validate(true). Here the closed handle is
    // invalidated first, so it ends up invalid even when it was not in the stack.
    if (!connections.empty()) {
      if (connections.peek() == connection) {
        logger.finest("The connection handle being closed was on the top of the stack");
        connections.pop();
      } else {
        int offset = connections.search(connection);
        if (offset != -1) {
          logger.finest("The connection handle being closed was not on the top of the stack. It was element " +
              offset + " of " + connections.size());
          connections.removeElement(connection);
        } else {
          logger.finest("The connection handle being closed was not in the stack.");
        }
      }

      if (!connections.empty())
        connections.peek().validate(true);
    }

    // The CONNECTION_CLOSED event carries the closed handle, so a listener can tell which one was
    // closed; under JCA this is how the container learns that an application closed a handle.
    ConnectionEvent connEvent = new ConnectionEvent(this, ConnectionEvent.CONNECTION_CLOSED);
    connEvent.setConnectionHandle(connection);

    Iterator<ConnectionEventListener> iter = connectionEventListeners.iterator();

    ConnectionEventListener cel = null;
    while (iter.hasNext()) {
      cel = iter.next();
      // A runtime exception from one listener stops the loop, so the listeners after it are not
      // notified of this close.
      cel.connectionClosed(connEvent);
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(this.getClass().getName(), "connectionClosed(ConnectionImpl)");
  }

  public void connectionClosed(HybridConnectionImpl connection) throws ResourceException {
    if (logger.isLoggable(Level.FINER)) {
      Object[] parms = new Object[2];
      parms[0] = "Hash code: " + Integer.toHexString(this.hashCode());
      parms[1] = "Thread ID: " + Thread.currentThread().getId();
      logger.entering(this.getClass().getName(), "connectionClosed(HybridConnectionImpl)", parms);
    }

    // Give up control of the connections for now.
    connection.validate(false);

    // The same stack handling as the ConnectionImpl version, applied to the hybrid stack.
    if (!hybridConnections.empty()) {
      if (hybridConnections.peek() == connection) {
        logger.finest("The connection handle being closed was on the top of the stack");
        hybridConnections.pop();
      } else {
        int offset = hybridConnections.search(connection);
        if (offset != -1) {
          logger.finest("The connection handle being closed was not on the top of the stack. It was element " +
              offset + " of " + hybridConnections.size());
          hybridConnections.removeElement(connection);
        } else {
          logger.finest("The connection handle being closed was not in the stack.");
        }
      }

      if (!hybridConnections.empty())
        hybridConnections.peek().validate(true);
    }

    ConnectionEvent connEvent = new ConnectionEvent(this, ConnectionEvent.CONNECTION_CLOSED);
    connEvent.setConnectionHandle(connection);

    Iterator<ConnectionEventListener> iter = connectionEventListeners.iterator();

    ConnectionEventListener cel = null;
    while (iter.hasNext()) {
      cel = iter.next();
      cel.connectionClosed(connEvent);
    }
    if (logger.isLoggable(Level.FINER))
      logger.exiting(this.getClass().getName(), "connectionClosed(HyrbidConnectionImpl)");
  }

  /**
   * Propagate local tran event to registered connection event listeners when running in a managed server.
   */
  public void localTransactionStarted() {

    if (logger.isLoggable(Level.FINER)) {
      Object[] parms = new Object[2];
      parms[0] = "Hash code: " + Integer.toHexString(this.hashCode());
      parms[1] = "Thread ID: " + Thread.currentThread().getId();
      logger.entering(this.getClass().getName(), "localTransactionStarted()", parms);
    }

    // Events are sent only when the factory reports a managed server, and the event object is
    // built only if at least one listener exists. No connection handle is attached.
    if (this.mcf.isManagedServer()) {
      Iterator<ConnectionEventListener> iter = connectionEventListeners.iterator();
      if (iter.hasNext()) {
        ConnectionEvent connEvent = new ConnectionEvent(this, ConnectionEvent.LOCAL_TRANSACTION_STARTED);
        ConnectionEventListener cel = null;
        while (iter.hasNext()) {
          cel = iter.next();
          logger.finer("calling ConnectionEventListener.localTransactionStarted()");
          cel.localTransactionStarted(connEvent);
        }
      }
    }
    if (logger.isLoggable(Level.FINER))
      logger.exiting(this.getClass().getName(), "localTransactionStarted()");
  }

  public void localTransactionCommitted() {
    if (logger.isLoggable(Level.FINER)) {
      Object[] parms = new Object[2];
      parms[0] = "Hash code: " + Integer.toHexString(this.hashCode());
      parms[1] = "Thread ID: " + Thread.currentThread().getId();
      logger.entering(this.getClass().getName(), "localTransactionCommitted()", parms);
    }
    // The same gating as localTransactionStarted: managed server only, and only when at least one
    // listener exists.
    if (this.mcf.isManagedServer()) {
      Iterator<ConnectionEventListener> iter = connectionEventListeners.iterator();
      if (iter.hasNext()) {
        ConnectionEvent connEvent = new ConnectionEvent(this, ConnectionEvent.LOCAL_TRANSACTION_COMMITTED);
        ConnectionEventListener cel = null;
        while (iter.hasNext()) {
          cel = iter.next();
          cel.localTransactionCommitted(connEvent);
        }
      }
    }
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(this.getClass().getName(), "localTransactionCommitted()");
    }
  }

  public void localTransactionRolledback() {

    if (logger.isLoggable(Level.FINER)) {
      Object[] parms = new Object[2];
      parms[0] = "Hash code: " + Integer.toHexString(this.hashCode());
      parms[1] = "Thread ID: " + Thread.currentThread().getId();
      logger.entering(this.getClass().getName(), "localTransactionRolledback()", parms);
    }

    // Set the transaction state accordingly.
    this.psb.getTranStateManager().setTranState(TranState.TRAN_OPEN_IDLE);

    // The transaction-state reset just above runs in every environment; only the notification
    // below depends on isManagedServer.
    if (this.mcf.isManagedServer()) {
      Iterator<ConnectionEventListener> iter = connectionEventListeners.iterator();

      if (iter.hasNext()) {
        ConnectionEvent connEvent = new ConnectionEvent(this, ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK);
        ConnectionEventListener cel = null;
        while (iter.hasNext()) {
          cel = iter.next();
          cel.localTransactionRolledback(connEvent);
        }
      }
    }
    if (logger.isLoggable(Level.FINER))
      logger.exiting(this.getClass().getName(), "localTransactionRolledback()");
  }

  public void disconnectEvent() {

    if (logger.isLoggable(Level.FINER)) {
      Object[] parms = new Object[2];
      parms[0] = "Hash code: " + Integer.toHexString(this.hashCode());
      parms[1] = "Thread ID: " + Thread.currentThread().getId();
      logger.entering(this.getClass().getName(), "disconnectEvent()", parms);
    }

    // Each listener gets its own CONNECTION_ERROR_OCCURRED event, with no handle or exception
    // attached; under JCA this tells the container that the managed connection is no longer
    // usable. It is called from the PSB disconnect listener registered in the constructor.
    for (int i = 0; i < connectionEventListeners.size(); i++) {
      ConnectionEventListener listener = connectionEventListeners.elementAt(i);
      listener.connectionErrorOccurred(new ConnectionEvent(this, ConnectionEvent.CONNECTION_ERROR_OCCURRED));
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(this.getClass().getName(), "disconnectEvent()");
  }

  public ManagedConnectionFactoryImpl getMcf() {
    return mcf;
  }

  /**
   * The connection stays valid until the PSB reports that a disconnect exception was thrown. psb
   * cannot be null here, because the constructor either assigns it or throws.
   */
  public boolean isValid() {
    return !psb.disconnectExceptionHasBeenThrown();
  }
}
