package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.InstallContextAdapter;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.InstallRegistryXML;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IInstallationContext;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.InstallationContextScope;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.core.utils.UnmodifiableProperties;
import com.ibm.cic.common.core.utils.XMLUtil;
import com.ibm.cic.common.core.utils.XMLWriter;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;

/**
 * An install context defines a profile subspace that other installables
 * must be installed into.
 *
 */
public class InstallContext implements IAdaptable
{
	private String contextId;

	private String contextName;

	private String contextDescription;

	private Set adaptorTypes;

	private boolean isShareable = true;
	
	private boolean isQualifiable = false;
	
	private InstallationContextScope scope = InstallationContextScope.NONE_SCOPE;
	
	private Profile parentProfile;

	private InstallContext parentContext;

	private Map subcontexts = null;

	private boolean needsRestart = false;

	/**
	 * Construct an InstallContext, a local representation of the
	 * install context information from an InstallationContext model
	 * object.  This <code>InstallContext</code> will be added as a root
	 * context to the specified profile
	 *
	 * @param newProfile the profile that will contain the context.
	 * @param id the install context ID.
	 * @param name the common-language name for this install context.
	 * @param description the description for this install context.
	 * @param adapters a list of the adapter extension ID values which
	 * 	this install context allows.  May be null or an empty list,
	 * 	in which case the context may be root for installation of
	 * 	units without adapter IDs, but may not be the parent of
	 * 	other install contexts (as it does not own any adapters)
	 * @throws IllegalArgumentException if <code>id</code> is <code>null</code> or empty
	 * @see #getId
	 * @see #getEnclosingProfile
	 * @see #getEnclosingInstallContext
	 * @see #getName
	 * @see #getDescription
	 * @see #getAdaptorTypes
	 */
	public InstallContext(Profile newProfile, String id,
			String name, String description, String [] adapters) {
		this(newProfile, id, adapters);
		contextName = name;
		contextDescription = description;
	}
	
	/**
	 * Construct an InstallContext, a local representation of the
	 * install context information from an InstallationContext model
	 * object.  This <code>InstallContext</code> will be added as a
	 * child context to the specified enclosing context.
	 *
	 * @param enclosingContext the context that will contain this context.
	 * @param id the install context ID.
	 * @param name the common-language name for this install context.
	 * @param description the description for this install context.
	 * @see #getEnclosingProfile
	 * @see #getEnclosingInstallContext
	 * @see #getName
	 * @see #getDescription
	 * @see #getAdaptorTypes
	 */
	public InstallContext(InstallContext enclosingContext, String id,
			String name, String description) 
	{
		this(enclosingContext, id);
		this.contextName = name;
		this.contextDescription = description;
	}
	
	/**
	 * Construct an InstallContext, a local representation of the
	 * install context information from an InstallationContext model
	 * object.  This <code>InstallContext</code> will be added as a
	 * child context to the specified enclosing context.
	 *
	 * @param enclosingContext the context that will contain this context.
	 * @param id the install context ID.
	 * @param name the common-language name for this install context.
	 * @param description the description for this install context.
	 * @param adapters a list of the adapter extension ID values which
	 * 	this install context allows.
	 * @see #getEnclosingProfile
	 * @see #getEnclosingInstallContext
	 * @see #getName
	 * @see #getDescription
	 * @see #getAdaptorTypes
	 */
	public InstallContext(InstallContext enclosingContext, String id,
			String name, String description, String [] adapters) 
	{
		this(enclosingContext, id, name, description);
		addAdaptorTypes(adapters);
	}
	
	/**
	 * Construct an InstallContext, a local representation of the
	 * install context information from an InstallationContext model
	 * object.  This <code>InstallContext</code> will be added as a
	 * child context to the specified enclosing context.
	 *
	 * @param enclosingContext the context that will contain this context.
	 * @param contextData the model object describing this install
	 *	context.
	 * @see #getEnclosingProfile
	 * @see #getEnclosingInstallContext
	 * @see #getId
	 * @see #getName
	 * @see #getDescription
	 */
	public InstallContext(InstallContext enclosingContext, IInstallationContext contextData)
	{
		// Setting the properties and installing the units happens only after the id, adapters,
		// shareable flag, qualifiable flag and scope are set, so the adapter sees a fully
		// configured context.
		this(enclosingContext, contextData.getIdentity().getId(), contextData.getName(), getDescription(contextData));
		addAdaptorTypes(contextData.getAdaptorTypes());
		isShareable = contextData.isShareable();
		isQualifiable = contextData.isQualifiable();
		scope = contextData.getScope();
		InstallContextAdapter adapter = new InstallContextAdapter(this, contextData);
		adapter.setProperties();
		adapter.installAllUnits();
	}

	/**
	 * Internal constructor for root context in a <code>Profile</code>.
	 *
	 * @param newProfile the profile that will contain the context.
	 * @param id the install context ID.
	 * @param adapters a list of the adapter extension ID values which
	 * 	this install context allows.
	 * @throws IllegalArgumentException if <code>id</code> is
	 *	<code>null</code> or empty
	 */
	private InstallContext(Profile newProfile, String id, String [] adapters)
	{
		// A root context needs a non-empty id. Child constructors skip this check.
		if (id == null || "".equals(id)) //$NON-NLS-1$
		{
			String msg = NLS.bind(Messages.InstallContext_Invalid_Id, id); 
			log.error(msg, id);
			throw new IllegalArgumentException(msg);
		}
		contextId = id;
		parentProfile = newProfile;
		parentContext = null;
		addAdaptorTypes(adapters);
	}

	/**
	 * Only the two-argument child constructor seeds creatingContent with an empty string.
	 * allowsContent then finds a non-null value and accepts no content unless it is shareable or
	 * its id matches that value.
	 */
	private InstallContext(InstallContext enclosingContext, String id) {
		contextId = id;
		parentProfile = enclosingContext.parentProfile;
		parentContext = enclosingContext;
		// Registers with the parent under the id as it is at this moment. Changing the id later
		// through setId leaves the parent's map key stale, so delete and lookups by the old key no
		// longer line up.
		parentContext.addSubcontext(this);
		adaptorTypes = new HashSet(2);
		// This works inside a constructor because field initializers, including properties, run
		// before the constructor body.
		setLocalProperty("creatingContent", ""); // for default shareable install context case //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns the identity of this install context.
	 *
	 * @return identity of this install context.
	 */
	public String getId() {
		return contextId;
	}
	
	/**
	 * Sets the identity of this install context.
	 *
	 * @param val the new identity of this install context.
	 */
	public void setId(String val) {
		contextId = val;
	}

	/**
	 * Returns the common-language name of this install context.
	 *
	 * @return the common-language name of this install context.
	 */
	public String getName()
	{
		return contextName;
	}
	
	public void setName(String val) {
		contextName = val;
	}

	/**
	 * Returns the description of this install context.
	 *
	 * @return the description of this install context.
	 */
	public String getDescription()
	{
		return contextDescription;
	}
	
	public void setDescription(String val) {
		contextDescription = val;
	}

	/**
	 * Returns the adapter IDs which are allowable in
	 * this install context.
	 *
	 * @return the allowed adapter IDs.
	 */
	public String[] getAdaptorTypes()
	{
		return (String[])adaptorTypes.toArray(new String[adaptorTypes.size()]);
	}
	
	/**
	 * Return <code>true</code> if the given adapter type is 
	 * owned by this context.
	 * @param adaptorType
	 * @return whether the adapter type is owned by this context
	 */
	public boolean allowsAdaptorType(String adaptorType)
	{
		return adaptorType != null ? adaptorTypes.contains(adaptorType) : false;
	}

	/**
	 * Add an adapter ID value which is allowed in this install
	 * context.  The ID is not required to be the ID of a
	 * real adapter.  Null or empty values are ignored.
	 *
	 * @param adaptor an ID value representing an adapter which is
	 * 	associated with a unit that is allowed in this install
	 * 	context.
	 * @see #addAdaptorTypes
	 */
	public void addAdaptorType(String adaptor) {
		// Null and empty ids are ignored, and duplicates collapse because the collection is a set.
		if (adaptor != null && !"".equals(adaptor)) //$NON-NLS-1$
			adaptorTypes.add(adaptor);
	}

	/**
	 * Add a list of adapter ID values which is allowed in this install
	 * context.  The ID are not required to be the ID of real adaptors.
	 *
	 * @param adaptorIds a list of ID values representing adapters
	 * 	which are associated with a unit that is allowed in this install
	 * 	context.
	 * @see #addAdaptorType
	 */
	public void addAdaptorTypes(String [] adaptorIds) {
		// Child constructors create the set before this is called, while the root constructor
		// relies on this lazy creation. The initial capacity follows the array length, with 2 as a
		// fallback.
		if (adaptorTypes == null) {
			adaptorTypes = new HashSet(adaptorIds != null && adaptorIds.length > 0 ?
					adaptorIds.length : 2);
		}
		if (adaptorIds == null)
			return;
		for (int i = 0; i < adaptorIds.length; ++i)
			addAdaptorType(adaptorIds[i]);
	}

	
	/**
	 * Returns the adapter storage of the profile, extended by the
	 * IDs of the nested contexts below the root context.
	 */
	public File getAdapterStorage(String adapterTypeId) {
		// Nested contexts add one directory level per context below the root, taking each
		// context's id in order from the outermost to the innermost. For example, a context c
		// inside b inside the root resolves to storage/b/c, and the root's own id never appears in
		// the path.
		File profileAdapterStorage = parentProfile.getAdapterStorage(adapterTypeId);
		if (getEnclosingInstallContext() ==  null)
			return profileAdapterStorage;
		ArrayList list = new ArrayList();
		InstallContext ic = this;
		InstallContext eic;
		// The walk stops at the root context, whose enclosing context is null, so the root is not
		// added to the list.
		while ((eic = ic.getEnclosingInstallContext()) != null) {
			list.add(ic);
			ic = eic;
		}
		StringBuffer sb = new StringBuffer();
		for (int ix = list.size() - 1; ix >= 0; --ix) {
			ic = (InstallContext)list.get(ix);
			if (sb.length() != 0)
				sb.append(File.separatorChar);
			sb.append(ic.getId());
		}
		File adapterStorage = new File(profileAdapterStorage, sb.toString());
		return adapterStorage;
	}
	
	public boolean isShareable() {
		return isShareable;
	}
	
	public void setIsShareable(boolean val) {
		isShareable = val;
	}	
	
	public boolean isQualifiable() {
		return isQualifiable;
	}
		
	public void setIsQualifiable(boolean val) {
		isQualifiable = val;
	}	

	public InstallationContextScope getScope() {
		return scope;
	}
	
	public void setScope(InstallationContextScope val) {
		scope = val;
	}
	
	public void setCreatingContent(IContent content) {
		setLocalProperty("creatingContent", content.getIdentity().getId()); //$NON-NLS-1$
	}
	
	public IStatus allowsContent(IContent content) {
		// Shareable contexts and null content are always allowed. Only non-shareable contexts
		// check who created them.
		if (content == null || isShareable)
			return Status.OK_STATUS;
		String creatingContent = getLocalProperty("creatingContent"); //$NON-NLS-1$
		if (creatingContent != null) {
			// An offering matches by its own id, and a fix matches by the id of the offering it
			// belongs to. Any other content type is rejected once a creator is recorded.
			if ( (((content instanceof IOffering) && creatingContent.equals(content.getIdentity().getId()))) ||
				 (((content instanceof IFix) && creatingContent.equals(((IFix)content).getOfferingId()))) )
				return Status.OK_STATUS;
			else {
				String msg = NLS.bind(Messages.InstallContext_Nonmatching_Content_In_Nonshareable_Context, content.getIdentity(), this);
				return new Status(IStatus.ERROR, Agent.PI_AGENT, 0, msg, null);				
			}
		}
		else {
	         // When no creator is recorded, the content is allowed, but a warning is logged.
	         log.warning(Messages.InstallContext_Unspecified_Nonshareable_Context_Creator, contextId); 
			return Status.OK_STATUS;
		}
	}

	/**
	 * Returns the value of a property for this install context. If
	 * property is not found locally, then the enclosing context, or
	 * for a root context the enclosing profile, is checked.
	 *
	 * @param key the key into the properties
	 * @return the property value relative to this install context
	 * @see #getLocalProperty
	 */
	public String getProperty(String key) {
		// The lookup tries the local value, then the chain of enclosing contexts, then the profile
		// at the root. installLocation is read from the profile's install location rather than
		// from its data.
		String value = properties.getProperty(key);
		if (value == null) {
			if (parentContext != null)
				value = parentContext.getProperty(key);
			else if (parentProfile != null) {
				if (key.equals("installLocation")) //$NON-NLS-1$
					value =  parentProfile.getInstallLocation();
				else
					value = parentProfile.getData(key);
			}
		}		
		return value;
	}

	/**
	 * Returns the value of a property set locally on this install context.
	 *
	 * @param key the key into the properties
	 * @return the local property value, or <code>null</code> if not set
	 */
	public String getLocalProperty(String key) {
		return properties.getProperty(key);
	}

	/**
	 * Sets the value of a property for this install context.  Returns
	 * the value if previously set.
	 *
	 * @param key the property key
	 * @param value the new value for the property.
	 */
	public String setLocalProperty(String key, String value) {
		// Returns the previous value only when it was a String, and null otherwise.
		Object oldValue = properties.setProperty(key, value);
		return oldValue instanceof String ? (String)oldValue : null;
	}

	/**
	 * Return <code>true</code> if this install context has recorded in its
	 * local properties that it created the directory.
	 *
	 * @param dir
	 * @return whether the directory was created by this install context
	 */
	public boolean createdDirectory(File dir) {
		String created = getLocalProperty("createdDir." + dir.getAbsolutePath()); //$NON-NLS-1$
		// Any recorded value other than "true" (compared case-insensitively) counts as not
		// created.
		return created != null ? new Boolean(created).booleanValue() : false;
	}

	/**
	 * Set that this install context has created the directory.
	 *
	 * @see #createdDirectory
	 */
	public void setCreatedDirectory(File dir) {
		// Writes the property only when it is not already recorded as created, so repeated calls
		// do not rewrite it.
		if (! createdDirectory(dir))
			setLocalProperty("createdDir." + dir.getAbsolutePath(), Boolean.toString(true)); //$NON-NLS-1$
	}
	
	/**
	 * Returns a read-only representation of the local custom properties of this
	 * install context. This set of properties may <b>not</b> include the important
	 * profile internals expected by getProperty().
	 *
	 * @return a read-only representation of the local custom properties.
	 */
	public LinkedProperties getLocalProperties()
	{
		return new UnmodifiableProperties(properties);
	}

	/**
	 * Returns the enclosing <code>Profile</code> in which this
	 * install context exists.
	 *
	 * @return the parent profile in which this install context
	 * 	exists.
	 */
	public Profile getEnclosingProfile() {
		assert (parentProfile != null);
		return parentProfile;
	}

	/**
	 * Sets the enclosing <code>Profile</code> in which this
	 * install context exists.  Do not reset this property
	 * if the new value for the profile  == the enclosing profile
	 * that is already set.
	 *
	 * @param newParentProfile the new parent profile for the
	 * 	profile.
	 */
	void setEnclosingProfile(Profile newParentProfile)
	{
		assert (newParentProfile != null);

		// Does nothing when the profile is the same object. Otherwise a root context detaches
		// itself from the old profile's root slot, and the new profile is pushed down recursively
		// to every subcontext.
		if (this.parentProfile == newParentProfile)
			return;
		
		if (this.parentContext == null) {
			if (parentProfile != null && parentProfile.getRootContext() == this) {
				parentProfile.setRootContext(null);
			}
		}
		
		this.parentProfile = newParentProfile;

		// Ensure that all subcontexts of this point to the new parent profile
		if (subcontexts != null)
		{
			Iterator subIter = subcontexts.values().iterator();
			while (subIter.hasNext())
			{
				InstallContext nextChild = (InstallContext)subIter.next();
				nextChild.setEnclosingProfile(newParentProfile);
			}
		}
	}
	
	public boolean needsRestart(boolean walkDownTree) {
		boolean restartNeeded = needsRestart;
		if (walkDownTree) {
			InstallContext [] childContexts = getSubcontexts();
			for (int i=0; i < childContexts.length; i++)				
				restartNeeded = restartNeeded || childContexts[i].needsRestart(walkDownTree);
		}
		return restartNeeded;
	}
		
	public void setNeedsRestart(boolean val) {
		needsRestart = val;
	}
	
	public void clearNeedsRestart() {
		// Clears the whole subtree, not just this context.
		needsRestart = false;
		InstallContext [] childContexts = getSubcontexts();
		for (int i=0; i < childContexts.length; i++)
			childContexts[i].clearNeedsRestart();
	}
	
	public BundleContext getBundleContext() {
		return (getEnclosingProfile()).getBundleContext();
	}
	
	public boolean isRootContext() {
		return (parentContext == null);
	}
	
	public InstallContext getEnclosingInstallContext() {
		return parentContext;	
	}
		
	public void addSubcontext(InstallContext subcontext) {
		if (subcontexts == null)
			subcontexts = new LinkedHashMap(2);
		// Subcontexts are keyed by id, so adding a second subcontext with the same id replaces the
		// first. Insertion order is kept for iteration and for XML output.
		subcontexts.put(subcontext.getId(),	subcontext);	
	}
	
	public InstallContext[] getSubcontexts() {
		return subcontexts != null ?
				(InstallContext[])subcontexts.values().toArray(new InstallContext[subcontexts.size()]) :
				new InstallContext[0];				
	}
	
	public List getAllSubcontexts() {
		List allSubcontexts = new ArrayList();
		return getAllSubcontexts(allSubcontexts);
	}
	
	/**
	 * Appends the whole subtree in depth-first pre-order to the given list and returns that same
	 * list.
	 */
	public List getAllSubcontexts(List allSubcontexts) {
		if (subcontexts == null)
			return allSubcontexts;
		for (Iterator iter = subcontexts.values().iterator(); iter.hasNext();) {
			InstallContext subcontext = (InstallContext)iter.next();
			allSubcontexts.add(subcontext);
			subcontext.getAllSubcontexts(allSubcontexts);
		}
		return allSubcontexts;
	}	
	
	/**
	 * Deletes the children first, working on a copy of the array so that each child can remove
	 * itself from the map safely. Then this context unlinks itself from its parent, or from the
	 * profile's root slot if it is a root, and finally drops its profile reference.
	 */
	public void delete() {
		if (subcontexts != null) {
			InstallContext[] children = getSubcontexts(); 
			for (int i = 0; i < children.length; i++) {
				InstallContext child = children[i];
				child.delete();
			}
			subcontexts = null;
		}
		if (parentContext == null) {
			if (parentProfile != null && parentProfile.getRootContext() == this) {
				parentProfile.setRootContext(null);
			}
		}
		else {
			if (parentContext.subcontexts != null) {
				parentContext.subcontexts.remove(getId());
			}
			parentContext = null;
		}
		parentProfile = null;
	}
	
	public InstallContext findInstallContext(String id) {
		// Returns the first match in a depth-first pre-order search, or null if there is none. A
		// null id never matches.
		if (getId().equals(id)) 
			return this;
		InstallContext [] childContexts = getSubcontexts();
		for (int i=0; i < childContexts.length; i++) {
			InstallContext result = childContexts[i].findInstallContext(id);
			if (result != null)
				return result;
		}
		return null;		
	}
	
	public void findInstallContexts(String id, Set contexts) {
		if (getId().equals(id)) 
			contexts.add(this);
		InstallContext [] childContexts = getSubcontexts();
		for (int i=0; i < childContexts.length; i++) 
			childContexts[i].findInstallContexts(id, contexts);
	}	
	
	public IStatus findMatchingContexts(IInstallationContext contextData, Set contexts) {
		findInstallContexts(contextData.getIdentity().getId(), contexts);
		return Status.OK_STATUS;
	}
	
	public String toString()
	{
		return toXML();
	}

	private String toXML()
	{
		return new XML().toXML();
	}

	public void emitXML(XMLWriter writer)
	{
		new XML().emitXML(writer);
	}
	
	public Object getAdapter(Class adapter)
	{
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	private static String getDescription(IInstallationContext data) {
		// A context with no information gets an empty description rather than null.
		return data.getInformation() != null ? data.getInformation().getDescription() : ""; //$NON-NLS-1$
	}
	
	/**
	 * Performs the operation in this context; an error or cancel status is thrown.
	 */
	public void performOperation(IInstallOperation operation, IProgressMonitor monitor) throws CoreException {
		IStatus status = operation.perform(InstallTransaction.NULL, monitor);
		if (status.matches(IStatus.ERROR | IStatus.CANCEL))
			throw new CoreException(status);
	}

	public InstallRegistry.ContextInstallRegistry getInstallRegistry() {
		// nested as the tree of contexts is, the inverse of ContextInstallRegistry.getInstallContext
		if (parentContext != null)
			return parentContext.getInstallRegistry().getContextInstallRegistry(getId());
		return getEnclosingProfile().getInstallRegistry().getContextInstallRegistry(getId());
	}
	
	// The root install context name
	public static final String ROOT_INSTALL_CONTEXT_NAME = "root"; //$NON-NLS-1$

	// logger
	private static final Logger log = Logger.getLogger(InstallContext.class);

	// the properties associated to this install context
	private LinkedProperties properties = new LinkedProperties();
	
   private class XML implements InstallRegistryXML
   {
	   public void emitXML(XMLWriter writer)
	   {
		   writer.start("installContext"); //$NON-NLS-1$
		   writer.attribute("id", contextId); //$NON-NLS-1$
		   writer.attribute("name", contextName); //$NON-NLS-1$
		   writer.attribute("description", contextDescription);
		   // The third argument appears to be the attribute's default value, so the attribute is
		   // written only when it differs from that default.
		   writer.attribute("shareable", isShareable, true);
		   writer.attribute("qualifiable", isQualifiable, false);
		   // Scope is written only when it is not the default NONE_SCOPE.
		   if (scope != InstallationContextScope.NONE_SCOPE)
			   writer.attribute("scope", scope.getName());
		   // Properties are written before the adapter and child elements, so the output element
		   // order is properties, adapters, then nested contexts.
		   writer.write(properties);
		   for (Iterator typeIter = adaptorTypes.iterator(); typeIter.hasNext();)
			{
				writer.start("adapter"); //$NON-NLS-1$
				writer.attribute("type", typeIter.next()); //$NON-NLS-1$
				writer.end("adapter"); //$NON-NLS-1$
			}
			if (subcontexts != null) {
				for (Iterator subIter = subcontexts.values().iterator(); subIter.hasNext();)
				{
					InstallContext nextChild = (InstallContext)subIter.next();
					nextChild.emitXML(writer);
				}
			}
        	writer.end("installContext"); //$NON-NLS-1$
	   }

	   /**
	    * This is the compact string form used by toString, with a null name shown as empty. It
	    * does not include properties or subcontexts.
	    */
	   public String toXML() {
		   return XMLUtil.simpleElement("installContext", //$NON-NLS-1$
				   new String [] { 
				   		"id", contextId, //$NON-NLS-1$
				   		"name", (contextName != null ? contextName : ""), //$NON-NLS-1$ //$NON-NLS-2$
				   		"adapters", adaptorTypes.toString() //$NON-NLS-1$
				   }); 
	   }
   }

	/** the transaction of the adaptor phase running in this context, or null */
	private InstallTransaction adaptorTransaction;

	/** the transaction of the installable unit being installed in this context, or null */
	private InstallTransaction iuTransaction;

	/** local property that keeps this context from being merged with its parent */
	public static final String DO_NOT_MERGE = "doNotMerge"; //$NON-NLS-1$

	public InstallContext getSubcontext(String id) {
		return subcontexts != null ? (InstallContext) subcontexts.get(id) : null;
	}

	public boolean doNotMerge() {
		return Boolean.valueOf(getLocalProperty(DO_NOT_MERGE)).booleanValue();
	}

	/** Registers this context in its profile's install registry, where its IUs are recorded. */
	public void installIUs() {
		getInstallRegistry();
	}

	public void setAdaptorTransaction(InstallTransaction transaction) {
		this.adaptorTransaction = transaction;
	}

	public void setInstallableUnitTransaction(InstallTransaction transaction) {
		this.iuTransaction = transaction;
	}

	public boolean isAdaptorTransactionUndoable() {
		return adaptorTransaction != null && adaptorTransaction.isUndoable();
	}

	/**
	 * Returns a location property as a path: a relative value, as kept in portable mode, is
	 * resolved against this context's install location.
	 */
	public String getLocation(String key) {
		String value = getProperty(key);
		if (value == null || key.equals("installLocation") || new File(value).isAbsolute()) //$NON-NLS-1$
			return value;
		return new File(getProperty("installLocation"), value).getPath(); //$NON-NLS-1$
	}

	public String getInstallLocation() {
		return getLocation("installLocation"); //$NON-NLS-1$
	}

	/**
	 * True when the configuration of this context is kept by p2, that is when it has the simple
	 * configurator's bundle list.
	 */
	public boolean isP2Managed() {
		String configLocation = getLocation("configLocation"); //$NON-NLS-1$
		return configLocation != null
				&& new File(configLocation, "org.eclipse.equinox.simpleconfigurator/bundles.info").isFile(); //$NON-NLS-1$
	}

	public boolean isAdaptorTransactionUndoing() {
		return adaptorTransaction != null && adaptorTransaction.isUndoing();
	}

	public boolean isInstallableUnitTransactionUndoing() {
		return iuTransaction != null && iuTransaction.isUndoing();
	}
}
