package com.ibm.cic.ros.ui.internal.model;

import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.repository.IOfferingReference;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.model.Property;

import org.osgi.framework.Version;

/**
 * Reads and writes the values that the repository editor shows of the model object a tree node
 * wraps (a repository, an offering, a fix, a feature or feature group): its name, identity,
 * version, description, feature kind, recommended state and, for a fix, the offering it applies
 * to. A write changes the model object only and tells whether the value changed; the callers mark
 * the node dirty.
 */
public class ROEModelAdapters {

	private static final ROEModelAdapters INSTANCE = new ROEModelAdapters();

	public static ROEModelAdapters getInstance() {
		return INSTANCE;
	}

	private ROEModelAdapters() {
	}

	public Object read(ITreeNode node, Property property) {
		Object object = node.getObject();
		if (object instanceof IRepository) {
			return property == ROEProperty.NAME ? ((IRepository) object).getName() : null;
		}
		Information info = information(object);
		if (property == ROEProperty.NAME)
			return info == null ? null : info.getName();
		if (property == ROEProperty.DESCR)
			return info == null ? null : info.getDescription();
		if (property == ROEProperty.KIND)
			return object instanceof IFeatureBase ? ((IFeatureBase) object).getKind() : null;
		if (property == ROEProperty.RECOMMENDED)
			return object instanceof IOfferingReference ? Boolean.valueOf(((IOfferingReference) object).isRecommended()) : null;
		if (!(object instanceof IContent))
			return null;
		IContent content = (IContent) object;
		if (property == ROEProperty.IDENTITY)
			return content.getIdentity() == null ? null : content.getIdentity().getId();
		if (property == ROEProperty.VERSION)
			return content.getVersion() == null ? null : content.getVersion().toString();
		if (object instanceof IFix) {
			IFix fix = (IFix) object;
			if (property == ROEProperty.OFFR_IDENTITY)
				return fix.getOfferingId() == null ? null : fix.getOfferingId().getId();
			if (property == ROEProperty.OFFR_VERSION)
				return fix.getOfferingVersion() == null ? null : fix.getOfferingVersion().toString();
		}
		return null;
	}

	/** @return whether the model object's value changed; a value it cannot take (such as a malformed version) changes nothing */
	public boolean write(ITreeNode node, Property property, Object value) {
		Object old = read(node, property);
		if (old == null ? value == null : old.equals(value))
			return false;
		Object object = node.getObject();
		if (object instanceof IRepository) {
			if (property != ROEProperty.NAME)
				return false;
			((IRepository) object).setName((String) value);
			return true;
		}
		if (property == ROEProperty.NAME || property == ROEProperty.DESCR) {
			Information info = information(object);
			if (info == null) {
				info = new Information();
				if (object instanceof IFeatureBase)
					((IFeatureBase) object).setInformation(info);
				else if (object instanceof IContent)
					((IContent) object).setInformation(info);
				else
					return false;
			}
			// the key is what the repository keeps: it follows the value unless it names a translated text
			if (property == ROEProperty.NAME) {
				boolean plainKey = info.getNameKey() == null || info.getNameKey().equals(info.getName());
				info.setName((String) value);
				if (plainKey)
					info.setNameKey((String) value);
			} else {
				boolean plainKey = info.getDescriptionKey() == null || info.getDescriptionKey().equals(info.getDescription());
				info.setDescription((String) value);
				if (plainKey)
					info.setDescriptionKey((String) value);
			}
			return true;
		}
		if (property == ROEProperty.KIND && object instanceof IFeatureBase) {
			((IFeatureBase) object).setKind((FeatureKind) value);
			return true;
		}
		if (property == ROEProperty.RECOMMENDED && object instanceof IOfferingReference) {
			((IOfferingReference) object).setRecommended(((Boolean) value).booleanValue());
			return true;
		}
		if (!(object instanceof IContent) || value == null)
			return false;
		IContent content = (IContent) object;
		try {
			if (property == ROEProperty.IDENTITY) {
				content.setIdentity(new SimpleIdentity((String) value));
				return true;
			}
			if (property == ROEProperty.VERSION) {
				content.setVersion(Version.parseVersion((String) value));
				return true;
			}
			if (object instanceof IFix && property == ROEProperty.OFFR_IDENTITY) {
				((IFix) object).setOfferingId(new SimpleIdentity((String) value));
				return true;
			}
			if (object instanceof IFix && property == ROEProperty.OFFR_VERSION) {
				((IFix) object).setOfferingVersion(Version.parseVersion((String) value));
				return true;
			}
		} catch (IllegalArgumentException e) {
			// a version that does not parse: the model keeps its value
		}
		return false;
	}

	private static Information information(Object object) {
		if (object instanceof IFeatureBase)
			return ((IFeatureBase) object).getInformation();
		if (object instanceof IContent)
			return ((IContent) object).getInformation();
		return null;
	}
}
