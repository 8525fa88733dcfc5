/*
 * Holds one FAME template parameter as an Ant data type, filled through setters and added child
 * parameters. getType then sorts it by which fields are set. A simple parameter needs name and
 * value; an infotype one needs name, info type and info value; a parent needs name and children.
 * Any other mix is an error.
 */
package com.ibm.cic.ant.generateFameTemplates;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.types.DataType;

/**
 * Parameters in FAME templates can be of 3 forms: Simple, Infotype, and Parent, encoded as follows:
 * 
 * <generate-fame-templates> <param-name1> name="fileslocation" value="files1.properties" </param-name1> 
 * 
 * <param-name2> name="infofile" infotype="com.ibm.cic.files"> <informational_name value="files1.properties" /> <linked_name value="files.properties" />
 * </param-name2>
 * 
 * <param-name3> name="properties"> <key1 value="somevalue1" /> <key2 value="somevalue2" /> </param-name3> </generate-fame-templates>
 */
public class FameParameter extends DataType {
	private String name = null;
	private String value = null;
	private String infoType = null;
	private String infoValue = null;
	/**
	 * Created empty in the constructor, so getType can call size() without a null check; children
	 * keep the order they were added.
	 */
	private List childParameters = null;

	public static final int SIMPLE_PARAM = 1;
	public static final int INFOTYPE_PARAM = 2;
	public static final int PARENT_PARAM = 3;
	public static final int ERROR_PARAM = -1;

	public FameParameter() {
		this.childParameters = new ArrayList();
	}

	public String getInfoType() {
		return this.infoType;
	}

	public void setInfoType(String infoType) {
		this.infoType = infoType;
	}

	public String getInfoValue() {
		return this.infoValue;
	}

	public void setInfoValue(String infoValue) {
		this.infoValue = infoValue;
	}

	public void addChildParameter(ChildFameParameter param) {
		this.childParameters.add(param);
	}

	public ChildFameParameter[] getChildParameters() {
		// Returns null, not an empty array, when no children were added, so callers must check for
		// null.
		if (this.childParameters.size() == 0) {
			return null;
		}
		ChildFameParameter[] fps = new ChildFameParameter[this.childParameters.size()];
		return (ChildFameParameter[]) this.childParameters.toArray(fps);
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getType() {
		// The three cases exclude each other: a name with info type, info value and also a value
		// fails here, fails the simple test because info type is set, and ends as ERROR_PARAM.
		if ((this.infoType != null) && (this.infoValue != null) && (this.name != null) && (this.childParameters.size() == 0) && (this.value == null)) {
			return INFOTYPE_PARAM;
		}
		if ((this.name != null) && (this.value != null) && (this.infoType == null) && (this.infoValue == null) && (this.childParameters.size() == 0)) {
			return SIMPLE_PARAM;
		}
		if ((this.childParameters.size() != 0) && (this.name != null) && (this.infoType == null) && (this.infoValue == null) && (this.value == null)) {
			// One child with a null name or value makes the whole parameter an error.
			for (int i = 0; i < this.childParameters.size(); i++) {
				ChildFameParameter cfp = (ChildFameParameter) this.childParameters.get(i);
				if ((cfp.getName() == null) || (cfp.getValue() == null)) {
					return ERROR_PARAM;
				}
			}
			return PARENT_PARAM;
		}
		return ERROR_PARAM;
	}
}
