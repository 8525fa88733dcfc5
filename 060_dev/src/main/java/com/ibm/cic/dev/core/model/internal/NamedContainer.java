/*
 * Models a logical container item that carries only a name, used as its display string, with no
 * folder on disk behind it; it reports the container type and treats two such containers as equal
 * when their names match.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.model.ILogicalContainer;

import java.util.Comparator;

/**
 * Represents a container that is not backed by a real folder on disk.
 */
public class NamedContainer extends AuthorItem implements ILogicalContainer {
	
	public NamedContainer(ICICProject project, IAuthorItem parent, String name, Comparator childComparator) {
		super(project,parent, childComparator);
		setDisplayString(name);
	}

	@Override
	public byte getType() {
		return TYPE_CONTAINER;
	}
	/**
	 * Only the names decide equality between two named containers, so hashCode hashes that same
	 * display string to stay consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof NamedContainer){
			return getDisplayString().equals(((NamedContainer)obj).getDisplayString());
		}
		return super.equals(obj);
	}
	
	@Override
	public int hashCode(){
		return Util.hashCode(getDisplayString());
	}
}
