package com.ibm.cic.dev.core.model.buildtime.internal;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.buildtime.IPDBuilderData;
import com.ibm.cic.dev.core.model.buildtime.IPDBuilderDataProvider;

import org.eclipse.core.runtime.CoreException;

/**
 * Provider for builder-data managed by build.xml to store SE dependencies
 */
public class BuilderDependencyProvider implements IPDBuilderDataProvider {
	/**
	 * Contribute Builder data via
	 * 
	 * <pre>
	 * &lt;build-data-provider &gt;
	 * <b>&lt;class value=</b>&quot;com.ibm.cic.dev.core.model.buildtime.internal.BuilderDependencyProvider&quot;<b> /&gt;</b>
	 * &lt;/extension&gt
	 * </pre>
	 * And then contribute like:
	 * 
	 * <pre>
	 * &lt;md&gt;
	 * &lt;build&gt;
	 * &lt;builder-data&gt;
	 * <b>&lt;build-dependencies&gt;
	 * &lt;se-dependency id = &quot;&quot; version=&quot;&quot; tolerance=&quot;&quot; selectors=&quot;&quot;/&gt;
	 * &lt;/build-dependencies&gt;</b>
	 * &lt;/builder-data&gt;
	 * &lt;/build&gt;
	 * &lt;/md&gt;
	 * 
	 * </pre>
	 */
	public static final String ID = "build-dependencies"; //$NON-NLS-1$

	//se dependencies
	private static final String SE_DEP = "se-dependency"; //$NON-NLS-1$
	
	/**
	 * Builds one BuildSEDependency per se-dependency child, in document order. Other children are
	 * ignored. An element with no such children gives an empty BuilderDependencies, not null.
	 */
	public IPDBuilderData read(IXMLTextModelItem item) {
		BuilderDependencies deps = new BuilderDependencies();
		IXMLTextModelItem[] sedeps = item.getChildrenByName(SE_DEP);
		for(int i=0; i < sedeps.length; i++){
			BuildSEDependency d = new BuildSEDependency(sedeps[i]);
			deps.addDependency(d);
		}
		return deps;
	}

	public IXMLTextModelItem toXML(IPDBuilderData data) throws CoreException {		
		// Only BuilderDependencies can be written. Any other type, including null, fails here with
		// a CoreException.
		if(!(data instanceof BuilderDependencies)){
			throw new CoreException(CICDevCore.getDefault().createErrorStatus("Unexpected data type for PDBuidlerDataProvider " + this.getClass().getName(), null)); //$NON-NLS-1$
		}
		
		BuilderDependencies deps = (BuilderDependencies)data;
		// The root element is named by ID and holds one se-dependency child per dependency, in the
		// order returned by getDependencies().
		IXMLTextModelItem root = CICDevCore.getDefault().createBuilderNode(ID);
		BuildSEDependency[] seDeps = deps.getDependencies();
		for(int i=0; i< seDeps.length; i++){
			IXMLTextModelItem seXML = seDeps[i].toElement(SE_DEP);
			root.addChild(seXML);
		}
		
		return root;
		
	}

}
