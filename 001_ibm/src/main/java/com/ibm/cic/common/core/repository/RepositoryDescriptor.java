package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.InvalidRegistryObjectException;

/**
 * Class to wrap the repository types that are registered
 */
public class RepositoryDescriptor {

	private final IConfigurationElement	m_element;
	private Class						memoryCacheClass;
	private Class						persistenceCacheClass;
	private boolean						readOnly;
	private boolean						searchable;
	/**
	 * Parsed on first call to getPriority and cached after that.
	 */
	private RepositoryTypePriority		priority =null;

	static final String					VERSION				= "version";											//$NON-NLS-1$

	static final String					REPOSITORY_CLASS	= "class";												//$NON-NLS-1$
	static final String					HANDLER_CLASS		= "class_handler";										//$NON-NLS-1$
	// subelements
	private static final String			PARAMETERS			= "RepositoryParameters";								//$NON-NLS-1$
	private static final String			PROPERTY_KEY		= "key";												//$NON-NLS-1$
	private static final String			PROPERTY_LABEL		= "label";												//$NON-NLS-1$
	private static final String			PROPERTY_DESCR		= "description";										//$NON-NLS-1$
	private static final String			PROPERTY_TYPE		= "type";												//$NON-NLS-1$
	private static final String			PROPERTY_DEFAULT	= "default";											//$NON-NLS-1$
	private static final String			PROPERTY_REQUIRED	= "required";											//$NON-NLS-1$
	private static final String			PROPERTY_PASSWORD	= "password";											//$NON-NLS-1$

	private static final String			MEMORY_CACHE		= "MemoryCache";										//$NON-NLS-1$
	private static final String			PRIORITY			= "Priority";											//$NON-NLS-1$
	private static final String			NAME				= "name";

	private static final String WEIGHT = "weight";
	private static final int DEFAULT_WEIGHT = 50;

	/**
	 * Wrapper for individual repository parameters
	 */
	public class RepositoryParameter {
		public ICicPreferenceConstants.PreferenceTag	tag;
		public String			defaultValue;
		public boolean			isRequired;
		public boolean			isPassword;

		/**
		 * Constructor
		 * 
		 * @param tag
		 * @param defaultValue
		 * @param required
		 * @param password
		 */
		public RepositoryParameter(ICicPreferenceConstants.PreferenceTag tag, String defaultValue, boolean required, boolean password) {
			super();
			this.tag = tag;
			this.defaultValue = defaultValue;
			this.isRequired = required;
			this.isPassword = password;
		}
	}

	/**
	 * Constructor
	 * 
	 * @param element
	 */
	public RepositoryDescriptor(IConfigurationElement element) {
		m_element = element;
	}

	/**
	 * Returns all the related infos as <code>IConfigurationElement</code> @ return: <code>IConfigurationElement</code> the related infos
	 */
	public IConfigurationElement getElement() {
		return m_element;
	}

	/**
	 * Provides the repository type
	 * 
	 * @return a unique string to identify the repository type
	 */
	public String getType() {
		// The type is the simple identifier of the declaring extension, not an attribute of the
		// element.
		String result = getElement().getDeclaringExtension().getSimpleIdentifier();
		return result;
	}

	/**
	 * Get method for the repository version
	 * 
	 * @return a string to for the repository version
	 */
	public String getVersion() {
		String result = getElement().getAttribute(VERSION);
		return result;
	}

	/**
	 * A missing or non-numeric weight attribute yields 50; for example "abc" or no attribute gives
	 * 50, and "70" gives 70.
	 */
	public int getWeight() {
		String weight = getElement().getAttribute(WEIGHT);
		try {
			return Integer.parseInt(weight);
		} catch (Throwable t) {
			return DEFAULT_WEIGHT;
		}
	}

	/**
	 * Factory method to get a completely initialized repository. These are pretty much the same steps
	 * as in #createRepositoryObject; in addition the repository info is set and the memory
	 * cache is set up.
	 * 
	 * @param repInfo
	 * @param create
	 * @return the completely initialized repository
	 * @throws CoreException
	 * @throws IOException
	 */
	public IRepository createCompletelyInitializedRepositoryObject(IRepositoryInfo repInfo, boolean create) throws CoreException, IOException {
		// A null result means the repository failed to initialize; the failing status is then on
		// repInfo.
		AbstractReadRepository result = createRepositoryObject(repInfo);
		return result == null ? result : setMemoryCache(result.setRepositoryInfo(repInfo, create));
	}

	/**
	 * Factory method to get a initialized repository Calls @see
	 * AbstractReadRepository#initializeRepository
	 * 
	 * @param repInfo
	 * @return initialized repository
	 * @throws CoreException
	 */
	public AbstractReadRepository createRepositoryObject(IRepositoryInfo repInfo) throws CoreException {
		// The instance comes from the element's "class" attribute. If initializeRepository does
		// not return OK, the status is stored on repInfo and null is returned.
		AbstractReadRepository result = (AbstractReadRepository) getElement().createExecutableExtension(REPOSITORY_CLASS);
		if (result != null) {
			repInfo.setLastOperationStatus(result.initializeRepository(repInfo));
			if (!repInfo.getLastOperationStatus().isOK())
				result = null;
		}
		return result;
	}

	/**
	 * returns the priority level for the repository
	 * 
	 * @return the priority level
	 */
	public RepositoryTypePriority getPriority() {
		if( priority == null) {
			// Assumes at least one Priority child element; with none, the [0] index throws.
			String pr = getElement().getChildren(PRIORITY)[0].getAttribute(NAME);
			priority = RepositoryTypePriority.parse(pr);
		}
		return priority;		
	}

	/**
	 * Setup the cache handler if one is provided for this repository type
	 * 
	 * @param repository
	 * @return the IRepository to query
	 * @throws CoreException
	 */
	public IRepository setMemoryCache(IRepository repository) throws CoreException {
		// Returns the cache handler in place of the repository only when a MemoryCache child
		// declares both class attributes and the handler accepts both repositories. Otherwise,
		// including after any caught exception, the original repository is returned.
		IRepository result = repository;
		if (repository != null) {
			try {
				IConfigurationElement[] memCache = getElement().getChildren(MEMORY_CACHE);
				if (memCache.length > 0) {
					String h = memCache[0].getAttribute(HANDLER_CLASS);
					String c = memCache[0].getAttribute(REPOSITORY_CLASS);
					if (h != null & c != null) {
						IRepositoryCacheHandler cacheHandler = (IRepositoryCacheHandler) memCache[0].createExecutableExtension(HANDLER_CLASS);
						IRepository memoryCache = (IRepository) memCache[0].createExecutableExtension(REPOSITORY_CLASS);
						if (memoryCache instanceof AbstractReadRepository)
							memoryCache = ((AbstractReadRepository) memoryCache).setUniqueRepositoryInfo(repository);
						if (cacheHandler.setUpRepositories(repository, memoryCache))
							result = cacheHandler;
					}
				}
			} catch (InvalidRegistryObjectException e) {
				e.printStackTrace();
			} catch (CoreException e) {
				// should not happen
				e.printStackTrace();
			} catch (Exception e) {
				// should not happen
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Get the parameters declared for this repository type
	 * 
	 * @return the declared repository parameters
	 */
	public RepositoryParameter[] getRepositoryParameters() {
		ArrayList result = new ArrayList();
		IConfigurationElement[] params = getElement().getChildren(PARAMETERS);
		for (int i = 0; i < params.length; i++) {
			String key = params[i].getAttribute(PROPERTY_KEY);
			String label = params[i].getAttribute(PROPERTY_LABEL);
			String descr = params[i].getAttribute(PROPERTY_DESCR);
			String type = params[i].getAttribute(PROPERTY_TYPE);
			String defaultVal = params[i].getAttribute(PROPERTY_DEFAULT);
			String requiredVal = params[i].getAttribute(PROPERTY_REQUIRED);
			String passwordVal = params[i].getAttribute(PROPERTY_PASSWORD);
			// A missing type attribute means type 1; a non-numeric one throws
			// NumberFormatException out of this method.
			ICicPreferenceConstants.PreferenceTag tag = new ICicPreferenceConstants.PreferenceTag(key, label, descr, type == null ? 1 : Integer.valueOf(type).intValue());
			// A missing default becomes an empty string, and missing required or password flags
			// mean false; any text other than "true", in any case, also means false.
			result.add(new RepositoryParameter(tag, defaultVal == null ? "" : defaultVal, requiredVal == null ? false : Boolean.valueOf(requiredVal).booleanValue(),//$NON-NLS-1$
					passwordVal == null ? false : Boolean.valueOf(passwordVal).booleanValue()));
		}
		return (RepositoryParameter[]) result.toArray(new RepositoryParameter[result.size()]);
	}

	/**
	 * @return the memoryCacheClass
	 */
	public Class getMemoryCacheClass() {
		return memoryCacheClass;
	}

	/**
	 * @return the persistenceCacheClass
	 */
	public Class getPersistenceCacheClass() {
		return persistenceCacheClass;
	}

	/**
	 * @return the readOnly
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * @return the searchable
	 */
	public boolean isSearchable() {
		return searchable;
	}
}
