/*
 * Holds the parameters gathered for a template in insertion order and answers lookups by name
 * through nameEquals. Several entries may share a name, so "first" means the earliest added match.
 * The typed getters check the entry's class, and some also check a field, before returning. Each
 * returns null when nothing qualifies.
 */
package com.ibm.cic.author.core.fame;

import com.ibm.cic.author.core.fame.params.FameParameterType;
import com.ibm.cic.author.core.fame.params.InfoTypeParameter;
import com.ibm.cic.author.core.fame.params.ParentParameter;
import com.ibm.cic.author.core.fame.params.SimpleParameter;

import java.util.ArrayList;
import java.util.List;

public class FameParameterHandler {
	/**
	 * Mixed list of SimpleParameter, InfoTypeParameter and ParentParameter entries, cast back to
	 * FameParameterType on each read.
	 */
	private List parameters;
	
	public FameParameterHandler() {
		super();
		
		parameters = new ArrayList();
	}
	
	public void addSimpleParameter(String name, String value) {
		parameters.add(new SimpleParameter(name, value));
	}
	
	public void addInfotypeParameter(String name, String infoType, String infoValue) {
		parameters.add(new InfoTypeParameter(name, infoType, infoValue));
	}
	
	public void addParentParameter(ParentParameter parent) {
		parameters.add(parent);
	}
	
	/**
	 * Returns every match in insertion order, or an empty array when none match.
	 */
	public FameParameterType[] getAllParametersByName(String name) {
		List returnList = new ArrayList();
		
		for (int i = 0; i < parameters.size(); i++) {
			FameParameterType param = (FameParameterType) parameters.get(i);
			if (param.nameEquals(name)) {
				returnList.add(param);
			}
		}
		FameParameterType[] returnParameters = (FameParameterType[]) returnList.toArray(new FameParameterType[0]);
		return returnParameters;
	}
	
	public boolean parameterExists(String name) {
		for (int i = 0; i < parameters.size(); i++) {
			FameParameterType param = (FameParameterType) parameters.get(i);
			if (param.nameEquals(name)) {
				return true;
			}
		}
		
		return false;
	}
	
	public String getFirstSimpleParameterValue(String name) {
		for (int i = 0; i < parameters.size(); i++) {
			FameParameterType param = (FameParameterType) parameters.get(i);
			if (param.nameEquals(name)) {
				// A same-named entry of another kind is skipped, and the scan goes on to later
				// entries.
				if (param instanceof SimpleParameter) {
					SimpleParameter simpParam = (SimpleParameter) param;
					return simpParam.getValue();
				}
			}
		}
		
		return null;
	}
	
	public String getFirstInfoValue(String name, String infotype) {
		for (int i = 0; i < parameters.size(); i++) {
			FameParameterType param = (FameParameterType) parameters.get(i);
			if (param.nameEquals(name)) {
				// infotype must be non-null because equals is called on it. An InfoTypeParameter
				// with the right name but a different info type is skipped.
				if (param instanceof InfoTypeParameter && infotype.equals(((InfoTypeParameter) param).getInfoType())) {
					InfoTypeParameter infoTypeParam = (InfoTypeParameter) param;
					return infoTypeParam.getInfoValue();
				}
			}
		}
		
		return null;
	}
	
	public ParentParameter getFirstParent(String name) {
		for (int i = 0; i < parameters.size(); i++) {
			FameParameterType param = (FameParameterType) parameters.get(i);
			if (param.nameEquals(name)) {
				if (param instanceof ParentParameter) {
					ParentParameter parentParam = (ParentParameter) param;
					return parentParam;
				}
			}
		}
		
		return null;
	}
	
	public String getFirstChildValue(String parent, String child) {
		for (int i = 0; i < parameters.size(); i++) {
			FameParameterType param = (FameParameterType) parameters.get(i);
			if (param.nameEquals(parent)) {
				// Returns the child value of the first parent with this name, even if that value
				// is null; later same-named parents are not checked.
				if (param instanceof ParentParameter) {
					ParentParameter parentParam = (ParentParameter) param;
					return parentParam.getChildValue(child);
				}
			}
		}
		
		return null;
	}
	
	public FameParameterType getFirstParameterByName(String name) {
		for (int i = 0; i < parameters.size(); i++) {
			FameParameterType param = (FameParameterType) parameters.get(i);
			if (param.nameEquals(name)) {
				return param;
			}
		}
		
		return null;
	}
	
	/**
	 * Skips the first match and returns the later ones. For example, with three entries named "a",
	 * it returns the second and third. Unlike getAllParametersByName, it returns null rather than
	 * an empty array when there are none.
	 */
	public FameParameterType[] getAdditionalParametersByName(String name) {
		List returnList = new ArrayList();
		boolean foundParam = false;
		
		for (int i = 0; i < parameters.size(); i++) {
			FameParameterType param = (FameParameterType) parameters.get(i);
			if (param.nameEquals(name)) {
				if (foundParam) {
					returnList.add(param);
				}
				foundParam = true;
			}
		}
		
		if (returnList.size() == 0) {
			return null;
		}
		
		FameParameterType[] returnParameters = (FameParameterType[]) returnList.toArray(new FameParameterType[0]);
		return returnParameters;
	}
}
