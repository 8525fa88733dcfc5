package com.ibm.cic.author.eclipse.reader.proxy.content;

import com.ibm.cic.common.core.model.IContent;

import java.util.HashMap;
import java.util.Map;

public class BaseContent extends ContentVersionedIdentifier {
	/**
	 * Static and shared by all instances, keyed by equals/hashCode, so distinct objects with the
	 * same id, version and kind share one created entry.
	 */
	private static Map createdContent = new HashMap();
	

	private ContentKind kind;


	protected BaseContent(String id, String version, ContentKind kind) {
		super(id, version);
		this.kind = kind;
	}
	protected BaseContent(String id, String version, Map env, ContentKind kind) {
		super(id, version, env);
		this.setEnv(env);
		this.kind = kind;
	}
	/**
	 * Gets the created IContent object equivalent to this object or null
	 * if no such object yet exists or the created content was cleared
	 * @return IContent object corresponding to this object.
	 */
	protected IContent getCreated() {
		return (IContent)createdContent.get(this);
	}
	/**
	 * Gets the created IContent object equivalent to the given parameter or null
	 * if no such object yet exists or the created content was cleared
	 * @return IContent object corresponding to the given object.
	 */
	protected IContent getCreated(BaseContent obj) {
		return (IContent)createdContent.get(obj);
	}
	protected void setCreated(IContent ea) {
		createdContent.put(this, ea);
	}
	public static void clearCreated() {
		createdContent.clear();
	}
	public boolean equals(Object obj) {
		// Requires that the superclass equals has already rejected objects of other types,
		// otherwise this cast fails.
		if (super.equals(obj) && ((BaseContent) obj).kind == kind) {
			return true;
		} else {
			return false;
		}
	}
	public int hashCode() {
		// Combines the superclass string form with the kind image so that hashCode stays
		// consistent with equals.
		String s = super.toString() + kind.image;
		return s.hashCode();
	}
}
