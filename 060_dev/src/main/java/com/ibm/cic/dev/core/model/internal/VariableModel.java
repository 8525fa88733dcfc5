/*
 * Keeps a flat list of variable definitions, each a name and value tagged with a file identifier,
 * and lets callers add, look up, list, remove and clear them per file. toElement writes the list
 * as a Variables element with one File child per distinct identifier, and read rebuilds the list
 * from such an element, replacing its contents. toAbsoluteModel copies the entries into a new
 * model whose file identifiers are resolved against a project location, and addModel appends
 * another model's entries. Duplicates are never rejected, so lookups see the first match.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IDOMReader;
import com.ibm.cic.dev.core.model.IDOMSerializable;
import com.ibm.cic.dev.core.model.IVariableModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VariableModel implements IVariableModel, IDOMReader, IDOMSerializable {

	/**
	 * VariableDef entries in insertion order. The list may hold several entries with the same file
	 * and name, since addVariable does not check for them.
	 */
	private ArrayList fVars;
	/**
	 * One variable entry. The no-argument constructor leaves every field null so that
	 * toAbsoluteModel can fill them in.
	 */
	private static class VariableDef {
		String name;
		String fileId;
		String value;
		VariableDef(String f, String n, String v) {
			this.fileId = f;
			this.name = n;
			this.value = v;
		}

		VariableDef() {}
	}
	
	public static final String ELEMENT_VARS = "Variables"; //$NON-NLS-1$
	private static final String ELEMENT_FILE = "File"; //$NON-NLS-1$
	private static final String ELEMENT_VARDEF = "Variable"; //$NON-NLS-1$
	
	private static final String ATTR_ID = "id"; //$NON-NLS-1$
	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_VALUE = "value"; //$NON-NLS-1$
	
	public VariableModel() {
		fVars = new ArrayList();
	}
	
	public void addVariable(String fileIdentifier, String name, String value) {
		fVars.add(new VariableDef(fileIdentifier, name, value));
	}

	/**
	 * Scans linearly and returns the value of the first entry whose file id and name both match,
	 * or null when none does. Because addVariable appends, an older duplicate shadows a newer one.
	 */
	public String getVariableValue(String fileId, String name) {
		Iterator iter = fVars.iterator();
		while (iter.hasNext()) {
			VariableDef def = (VariableDef)iter.next();
			if (def.fileId.equals(fileId) && def.name.equals(name)) {
				return def.value;
			}
		}
		return null;
	}

	/**
	 * Collects the names for one file in list order. An unknown file gives an empty array, not
	 * null.
	 */
	public String[] getVariables(String fileId) {
		ArrayList vars = new ArrayList();
		Iterator iter = fVars.iterator();
		while (iter.hasNext()) {
			VariableDef def = (VariableDef)iter.next();
			if (def.fileId.equals(fileId)) {
				vars.add(def.name);
			}
		}
		String[] ret = new String[vars.size()];
		ret = (String[])vars.toArray(ret);
		vars.clear();
		vars = null;
		return ret;
	}

	public Element toElement(Document document) {
		Element root = document.createElement(ELEMENT_VARS);
		
		Iterator iter = fVars.iterator();
		// Maps each file id to its File element so that entries for the same file are grouped even
		// when they are not adjacent. For example, entries (a,x), (b,y), (a,z) yield File a
		// holding x and z, then File b holding y.
		HashMap fileNodes = new HashMap();
		while (iter.hasNext()) {
			VariableDef def = (VariableDef)iter.next();
			Element file = (Element)fileNodes.get(def.fileId);
			if (file == null) {
				file = document.createElement(ELEMENT_FILE);
				file.setAttribute(ATTR_ID, def.fileId);
				fileNodes.put(def.fileId, file);
				root.appendChild(file);
			}
			Element var = document.createElement(ELEMENT_VARDEF);
			var.setAttribute(ATTR_NAME, def.name);
			var.setAttribute(ATTR_VALUE, def.value);
			file.appendChild(var);
		}
		fileNodes.clear();
		fileNodes = null;
		
		return root;
	}
	
	/**
	 * Accepts only an element tagged Variables. Any other element returns a single error status
	 * and leaves the current list untouched. On success the list is cleared first, so a read
	 * replaces the contents rather than merging.
	 */
	public IStatus[] read(Element element) {
		if (ELEMENT_VARS.equals(element.getTagName())) {
			fVars.clear();
			// getElementsByTagName searches all descendants, not only direct children. A missing
			// id, name or value attribute reads as an empty string.
			NodeList files = element.getElementsByTagName(ELEMENT_FILE);
			for (int i = 0; i < files.getLength(); i++) {
				Element file = (Element)files.item(i);
				String id = file.getAttribute(ATTR_ID);
				NodeList vars = file.getElementsByTagName(ELEMENT_VARDEF);
				for (int t = 0; t < vars.getLength(); t++) {
					Element var = (Element)vars.item(t);
					fVars.add(new VariableDef(id, var.getAttribute(ATTR_NAME), var.getAttribute(ATTR_VALUE)));
				}
			}
		} else {
			return new IStatus[] {CICDevCore.getDefault().createErrorStatus(Messages.VariableModel_errProjectFile, null)};
		}
		
		return new IStatus[] {Status.OK_STATUS};
	}

	/**
	 * Removes only the first matching entry; later duplicates stay.
	 */
	public void removeVariable(String fileid, String varName) {
		Iterator iter = fVars.iterator();
		while (iter.hasNext()) {
			VariableDef def = (VariableDef)iter.next();
			if (def.fileId.equals(fileid) && def.name.equals(varName)) {
				iter.remove();
				break;
			}
		}
	}

	/**
	 * Removes every entry for the file, using the iterator's remove so the list can change during
	 * the scan.
	 */
	public void clearVariables(String fileid) {
		Iterator iter = fVars.iterator();
		while (iter.hasNext()) {
			VariableDef def = (VariableDef)iter.next();
			if (def.fileId.equals(fileid)) {
				iter.remove();
			}
		}
		
	}

	/**
	 * Builds a new model and leaves the receiver unchanged. Each file id is appended as a path to
	 * the project location and converted to the OS separator form, so "a/b.xml" under /ws/p
	 * becomes /ws/p/a/b.xml on Unix-like systems.
	 */
	public IVariableModel toAbsoluteModel(IProject location) {
		VariableModel ret = new VariableModel();
		Iterator iter = fVars.iterator();
		IPath root = location.getLocation();
		while (iter.hasNext()) {
			VariableDef full = new VariableDef();
			VariableDef current = (VariableDef)iter.next();
			full.name = current.name;
			full.value = current.value;
			IPath fullPath = root.append(current.fileId);
			full.fileId = fullPath.toOSString();
			ret.fVars.add(full);
		}
		return ret;
	}

	/**
	 * Only another VariableModel contributes; any other implementation is ignored. The same entry
	 * objects are appended after the existing ones, so existing entries win in getVariableValue.
	 */
	public void addModel(IVariableModel model) {
		if (model instanceof VariableModel) {
			VariableModel other = (VariableModel)model;
			this.fVars.addAll(other.fVars);
		}
	}

}
