package com.ibm.cic.dev.core.internal.ext;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.p2.nl.INLMatcher;
import com.ibm.cic.dev.p2.nl.INLSetDefinition;
import com.ibm.cic.dev.p2.nl.NLGroupMap;
import com.ibm.cic.dev.xml.core.FileUtility;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * Works with two extension points. Matcher handlers are indexed by id at construction and
 * instantiated on request. NL map definitions are searched in the registry on each lookup and read
 * from a file in the contributing bundle. A definition from getNLMapping is passed, with
 * parameters, to the new matcher's init in getMatcher before the matcher is returned.
 */
public class NLMatcherExtensions extends BaseExtensionProvider{

	private static final String ATTR_FILE = "file"; //$NON-NLS-1$
	private static final String CLASS = "class";
	private static final String ID = "id";
	private static final String EXT_MATCH_ID = "com.ibm.cic.dev.core.nlmatcher"; //$NON-NLS-1$
	private static final String EXT_MAP_ID = "com.ibm.cic.dev.core.nlmap"; //$NON-NLS-1$
	private static final String ELEM_MATCHER = "NLMatchHandler"; //$NON-NLS-1$
	private static final String ELEM_NL_MAP = "NLMapDefinition"; //$NON-NLS-1$
	private HashMap fMatcherConfigs;
	
	public NLMatcherExtensions()
	{
		fMatcherConfigs = new HashMap();
		IConfigurationElement[] configs = Platform.getExtensionRegistry().getConfigurationElementsFor(EXT_MATCH_ID);
		for(int i=0; i<configs.length; i++)
		{
			if(ELEM_MATCHER.equals(configs[i].getName()))
			{
				// A later matcher element with the same id replaces an earlier one.
				fMatcherConfigs.put(configs[i].getAttribute(ID),configs[i]);
			}
		}
		
	}
	
	public INLSetDefinition getNLMapping(String id) throws CoreException
	{
			// The registry is queried on every call and the first NLMapDefinition whose id matches
			// is read. id must not be null, because id.equals is called on it.
			IConfigurationElement[] configs = Platform.getExtensionRegistry().getConfigurationElementsFor(EXT_MAP_ID);
		for(int i=0; i<configs.length; i++)
		{
			if(ELEM_NL_MAP.equals(configs[i].getName()))
			{
				String cid = configs[i].getAttribute(ID);
				if(id.equals(cid))
					return readSet(configs[i]);
			}
		}
		return null;
	}

	/**
	 * Reads the NL map file declared by the given extension element.
	 * 
	 * @param element
	 * @return the NL set definition read from the file
	 * @throws CoreException 
	 */
	private INLSetDefinition readSet(IConfigurationElement element) throws CoreException  {
		String path = element.getAttribute(ATTR_FILE);
		URL fileURL = getExtensionResource(element, path);
		NLGroupMap map = new NLGroupMap();
		InputStream in = null;
		try {
			in = fileURL.openStream();
			IStatus s = map.read(in);
			// matches(ERROR) is true only when the status carries error severity. Warnings and
			// info pass, and the map is still returned.
			if(s.matches(IStatus.ERROR))
			{
				throw new CoreException(s);
			}
			map.setId(element.getAttribute(ID));
		} catch (Exception e) {
			// A CoreException from the status check is rethrown unchanged; any other exception is
			// wrapped in an error status carrying its message.
			if(e instanceof CoreException)
				throw (CoreException)e;
			throw new CoreException(CICDevCore.getDefault().createErrorStatus(e.getMessage(),e));
		}
		finally{
			FileUtility.safeStreamClose(in);
		}
		return map;
	}
	
	public INLMatcher getMatcher(String id,INLSetDefinition definition,Properties params) throws CoreException
	{
		IConfigurationElement conf = (IConfigurationElement) fMatcherConfigs.get(id);
		if(conf!=null)
		{
			Object obj = conf.createExecutableExtension(CLASS);
			if(obj instanceof INLMatcher)
			{
				INLMatcher m = (INLMatcher)obj;
				// A new instance is created and initialized on every call, so the caller receives
				// a matcher already bound to the definition and params.
				m.init(definition,params);
				return m;
			}
		}
		return null;
		
	}
}
