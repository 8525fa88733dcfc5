package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.common.core.console.manager.AConDataCtxt;
import com.ibm.cic.common.core.console.manager.IConDataCtxt;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * ConDataCtxtPrefsMain - The main interface between
 * the preferences wizard and its containing wizard specific
 * data context implementation.
 * 
 * Implements access to the default and current
 * preference handlers.
 * 
 * All preferences data contexts are retrieved via this main
 * preference data context.
 * 
 */
public class ConDataCtxtPrefsMain extends AConDataCtxt {

   private CicPreferenceManager m_prefMan;
   private ICicPreferenceHandler m_prefCurrentHandler;
   private ICicPreferenceHandler m_prefDefaultHandler;

   private ConDataCtxtPrefsReps m_repositoryPrefContext;
   private ConDataCtxtPrefsAppearance m_appearancePrefContext;
   private ConDataCtxtPrefsUpdateIM m_updateIMContext;
	private ConDataCtxtPrefsPassportAdvantage m_ppaContext;
	private ConDataCtxtPrefsFileForRollback m_filesForRollbackContext;
	private ConDataCtxtPrefsSSL m_sslContext;
	private ConDataCtxtPrefsProxy m_proxyContext;
	private ConDataCtxtPrefsStorage m_storageContext;

   // A list of the context managed by this main context.
   private List<ConDataCtxtPrefsBase> m_managedContext = new ArrayList<ConDataCtxtPrefsBase>();

   /**
    * Constructor
    */
   public ConDataCtxtPrefsMain() {
	   m_prefMan = CicPreferenceManager.getInstance();
	   // Agent preferences are initialized before the handlers are fetched, so the handlers see
	   // initialized values.
	   Agent.getInstance().initializeAgentPreferences();
	   // Get the current and default preference handlers
	   m_prefCurrentHandler = m_prefMan.getCurrentPreferenceHandler();
	   m_prefDefaultHandler = m_prefMan.getDefaultsPreferenceHandler();
   }

	@Override
	public <T extends IConDataCtxt> T getAdapter(Class<T> adapter) {
		// Note: We keep references to the managed preference contexts here in the
		// main context class; each one is created on first request and added
		// to the managed list.
		if (adapter == ConDataCtxtPrefsReps.class) {
			if (m_repositoryPrefContext == null) {
				m_repositoryPrefContext = new ConDataCtxtPrefsReps(this);
				m_managedContext.add(m_repositoryPrefContext);
			}
			return adapter.cast(m_repositoryPrefContext);
		}

		if (adapter == ConDataCtxtPrefsAppearance.class) {
			if (m_appearancePrefContext == null) {
				m_appearancePrefContext = new ConDataCtxtPrefsAppearance(this);
				m_managedContext.add(m_appearancePrefContext);
			}
			return adapter.cast(m_appearancePrefContext);
		}

		if (adapter == ConDataCtxtPrefsUpdateIM.class) {
			if (m_updateIMContext == null) {
				m_updateIMContext = new ConDataCtxtPrefsUpdateIM(this);
				m_managedContext.add(m_updateIMContext);
			}
			return adapter.cast(m_updateIMContext);
		}
		
		if (adapter == ConDataCtxtPrefsPassportAdvantage.class) {
			if (m_ppaContext == null) {
				m_ppaContext = new ConDataCtxtPrefsPassportAdvantage(this);
				m_managedContext.add(m_ppaContext);
			}
			return adapter.cast(m_ppaContext);
		}

		if (adapter == ConDataCtxtPrefsFileForRollback.class) {
			if (m_filesForRollbackContext == null) {
				m_filesForRollbackContext = new ConDataCtxtPrefsFileForRollback(this);
				m_managedContext.add(m_filesForRollbackContext);
			}
			return adapter.cast(m_filesForRollbackContext);
		}


		if (adapter == ConDataCtxtPrefsSSL.class) {
			if (m_sslContext == null) {
				m_sslContext = new ConDataCtxtPrefsSSL(this);
				m_managedContext.add(m_sslContext);
			}
			return adapter.cast(m_sslContext);
		}
		
		if (adapter == ConDataCtxtPrefsProxy.class) {
			if (m_proxyContext == null) {
				m_proxyContext = new ConDataCtxtPrefsProxy(this);
				m_managedContext.add(m_proxyContext);
			}
			return adapter.cast(m_proxyContext);
		}

		if (adapter == ConDataCtxtPrefsStorage.class) {
			if (m_storageContext == null) {
				m_storageContext = new ConDataCtxtPrefsStorage(this);
				m_managedContext.add(m_storageContext);
			}
			return adapter.cast(m_storageContext);
		}

		return super.getAdapter(adapter);
	}

   /**
    * Have the contents of any of the managed internally preference
    * contexts been changed.
    * @return
    *   - true if any edited changed values
    *   - false if no changes
    */
   public boolean isPreferencesChanged() {
      // See if any of the managed preference contexts has changed
      for (ConDataCtxtPrefsBase managedContext  : m_managedContext) {
	      // Returns at the first changed context; if none were ever requested the result is false.
	      if (managedContext != null && managedContext.isPreferencesChanged()) {
	            return true;
	         }
      }
      return false;
   }

   /**
    * Return access to the underlying preference manager entity.
    * 
    * @return CicPreferenceManager
    */
   public CicPreferenceManager getPrefMan() {
      return m_prefMan;
   }

   /**
	 * Return the current preference handler.
	 * 
	 * @return ICicPreferenceHandler
	 */
   public ICicPreferenceHandler getCurrentPrefHandler() {
      return m_prefCurrentHandler;
   }

   /**
    * Return the default preference handler.
    * 
    * @return ICicPreferenceHandler
    */
   public ICicPreferenceHandler getDefaultPrefHandler() {
      return m_prefDefaultHandler;
   }

   
	/**
	 * Save the changed preferences of the managed contexts and persist
	 * them through the current preference handler.
	 * 
	 */
   public void savePreferences() {
		// Nothing is written, persisted or reset unless at least one context changed.
		if (isPreferencesChanged() == true) {
			// Save any of the changes into the current preference handler
			// Iterate across a copy of the list of managed preference contexts and update only
			// modified preferences data.
			List <ConDataCtxtPrefsBase> copyList = new ArrayList<ConDataCtxtPrefsBase>(m_managedContext);
			for (ConDataCtxtPrefsBase managedContext : copyList ) {
				// Only save any data which is known to have changed.
				if ( managedContext != null && managedContext.isPreferencesChanged()) {
					managedContext.savePreferences();
				}
	         }

			// Following updates to the current preference handler, cause this
			// information to be saved.
			m_prefCurrentHandler.save();

			// Reset the repository group.
			Agent.getInstance().resetRepositoryGroup();
		}
   }

}
