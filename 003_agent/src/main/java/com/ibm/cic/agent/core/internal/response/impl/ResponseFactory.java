/*
 * Builds the elements of a response document and a fresh response input around a new document
 * root. A single shared factory is reached through getInstance. Its constructor fills a map from
 * element tag name to a small creator object, and createNode uses that map to turn a tag name into
 * the matching typed element. Any name with no entry becomes a plain Element carrying that name.
 * The typed create methods can also be called directly; the map creators only forward to them, so
 * both paths yield the same element classes.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.commands.Input;
import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.core.internal.response.IConfigElement;
import com.ibm.cic.agent.core.internal.response.IDocumentRoot;
import com.ibm.cic.agent.core.internal.response.IElement;
import com.ibm.cic.agent.core.internal.response.IFeatureElement;
import com.ibm.cic.agent.core.internal.response.IFeaturesElement;
import com.ibm.cic.agent.core.internal.response.IFixElement;
import com.ibm.cic.agent.core.internal.response.IFixesElement;
import com.ibm.cic.agent.core.internal.response.IImPackageGroupElement;
import com.ibm.cic.agent.core.internal.response.IPackageElement;
import com.ibm.cic.agent.core.internal.response.IPackageGroupElement;
import com.ibm.cic.agent.core.internal.response.IPackageGroupsElement;
import com.ibm.cic.agent.core.internal.response.IPackagesElement;
import com.ibm.cic.agent.core.internal.response.IPreferenceElement;
import com.ibm.cic.agent.core.internal.response.IPreferencesElement;
import com.ibm.cic.agent.core.internal.response.IPropertiesElement;
import com.ibm.cic.agent.core.internal.response.IPropertyElement;
import com.ibm.cic.agent.core.internal.response.IRepositoriesElement;
import com.ibm.cic.agent.core.internal.response.IRepositoryElement;
import com.ibm.cic.agent.core.internal.response.IResponseFactory;
import com.ibm.cic.agent.core.internal.response.ITranslationElement;
import com.ibm.cic.agent.core.internal.response.ITranslationsElement;
import com.ibm.cic.agent.core.internal.response.IVariableElement;

import java.util.HashMap;
import java.util.Map;

public class ResponseFactory implements IResponseFactory {
	/**
	 * Created lazily by getInstance and then reused, so every caller shares one factory and one
	 * name map.
	 */
	private static ResponseFactory instance;

	/**
	 * One creator per registered tag name; each anonymous subclass forwards to a typed create
	 * method, which lets createNode dispatch on a string without a chain of comparisons.
	 */
	private abstract class MetaElement {
		public abstract IElement create();
	}

	/**
	 * Filled once in the constructor and only read afterwards by createNode; keys are exact,
	 * case-sensitive tag names, and the raw map needs a cast on lookup.
	 */
	private final Map metaElementMap = new HashMap();

	/**
	 * Private, so the factory is obtained only through getInstance; the constructor registers
	 * eighteen tag names, and registering a name twice would let the later put replace the earlier
	 * creator.
	 */
	private ResponseFactory() {
		metaElementMap.put("config", new MetaElement() { //$NON-NLS-1$
					@Override
					public IElement create() {
						return createConfigElement();
					}
				});
		metaElementMap.put("preferences", new MetaElement() { //$NON-NLS-1$
					@Override
					public IElement create() {
						return createPreferencesElement();
					}
				});
		metaElementMap.put("preference", new MetaElement() { //$NON-NLS-1$
					@Override
					public IElement create() {
						return createPreferenceElement();
					}
				});
		metaElementMap.put("repositories", new MetaElement() { //$NON-NLS-1$
					@Override
					public IElement create() {
						return createRepositoriesElement();
					}
				});
		metaElementMap.put("repository", new MetaElement() { //$NON-NLS-1$
					@Override
					public IElement create() {
						return createRepositoryElement();
					}
				});
		metaElementMap.put("variable", new MetaElement() { //$NON-NLS-1$
					@Override
					public IElement create() {
						return createVariableElement();
					}
				});

		metaElementMap.put("properties", new MetaElement() { //$NON-NLS-1$
					@Override
					public IElement create() {
						return createPropertiesElement();
					}
				});

		metaElementMap.put("property", new MetaElement() { //$NON-NLS-1$
					@Override
					public IElement create() {
						return createPropertyElement();
					}
				});

		metaElementMap.put("packageGroups", new MetaElement() { //$NON-NLS-1$
					@Override
					public IElement create() {
						return createPackageGroupsElement();
					}
				});

		// The "packageGroup" tag maps to PackageGroupElement; no tag is registered for
		// ImPackageGroupElement, so that type comes only from calling its create method directly.
		metaElementMap.put("packageGroup", new MetaElement() { //$NON-NLS-1$
					@Override
					public IElement create() {
						return createPackageGroupElement();
					}
				});

		metaElementMap.put("translations", new MetaElement() { //$NON-NLS-1$
					@Override
					public IElement create() {
						return createTranslationsElement();
					}
				});

		metaElementMap.put("translation", new MetaElement() { //$NON-NLS-1$
					@Override
					public IElement create() {
						return createTranslationElement();
					}
				});

		metaElementMap.put("packages", new MetaElement() { //$NON-NLS-1$
					@Override
					public IElement create() {
						return createPackagesElement();
					}
				});

		metaElementMap.put("package", new MetaElement() { //$NON-NLS-1$
					@Override
					public IElement create() {
						return createPackageElement();
					}
				});

		metaElementMap.put("features", new MetaElement() { //$NON-NLS-1$
					@Override
					public IElement create() {
						return createFeaturesElement();
					}
				});

		metaElementMap.put("feature", new MetaElement() { //$NON-NLS-1$
					@Override
					public IElement create() {
						return createFeatureElement();
					}
				});

		metaElementMap.put("fixes", new MetaElement() { //$NON-NLS-1$
					@Override
					public IElement create() {
						return createFixesElement();
					}
				});

		metaElementMap.put("fix", new MetaElement() { //$NON-NLS-1$
					@Override
					public IElement create() {
						return createFixElement();
					}
				});
	}

	/**
	 * Each call yields a new root named "root"; createRoot and createResponse both come through
	 * here, so no root is shared between documents.
	 */
	public IDocumentRoot createDocumentRoot() {
		return new DocumentRoot("root"); //$NON-NLS-1$
	}

	public IConfigElement createConfigElement() {
		return new ConfigElement();
	}

	public IFeatureElement createFeatureElement() {
		return new FeatureElement();
	}

	public IFixElement createFixElement() {
		return new FixElement();
	}

	public IImPackageGroupElement createImPackageGroupElement() {
		return new ImPackageGroupElement();
	}

	public IPackageGroupElement createIPackageGroupElement() {
		return new PackageGroupElement();
	}

	public IPackageElement createPackageElement() {
		return new PackageElement();
	}

	public IPreferenceElement createPreferenceElement() {
		return new PreferenceElement();
	}

	public IPreferencesElement createPreferencesElement() {
		return new PreferencesElement();
	}

	public IPropertyElement createPropertyElement() {
		return new PropertyElement();
	}

	public IRepositoriesElement createRepositoriesElement() {
		return new RepositoriesElement();
	}

	public IRepositoryElement createRepositoryElement() {
		return new RepositoryElement();
	}

	public IElement createRoot() {
		return createDocumentRoot();
	}

	/**
	 * Example: "package" finds its creator and yields a PackageElement, while "Package" or
	 * "offering" finds nothing and yields a plain Element with that name, so unknown tags keep
	 * their names.
	 */
	public IElement createNode(String elmName) {
		MetaElement meta = (MetaElement) metaElementMap.get(elmName);
		if (meta != null) {
			return meta.create();
		}
		return new Element(elmName);
	}

	/**
	 * The root is attached before returning, so the caller receives an input that already holds an
	 * empty document ready for children.
	 */
	public IInput createResponse() {
		IInput input = new Input();
		input.setDocumentRoot(createDocumentRoot());
		return input;
	}

	public IFeaturesElement createFeaturesElement() {
		return new FeaturesElement();
	}

	public IFixesElement createFixesElement() {
		return new FixesElement();
	}

	public IPackageGroupElement createPackageGroupElement() {
		return new PackageGroupElement();
	}

	public IPackageGroupsElement createPackageGroupsElement() {
		return new PackageGroupsElement();
	}

	public IPackagesElement createPackagesElement() {
		return new PackagesElement();
	}

	public IPropertiesElement createPropertiesElement() {
		return new PropertiesElement();
	}

	public ITranslationElement createTranslationElement() {
		return new TranslationElement();
	}

	public ITranslationsElement createTranslationsElement() {
		return new TranslationsElement();
	}

	public IVariableElement createVariableElement() {
		return new VariableElement();
	}

	/**
	 * First call builds the factory and its map; every later call returns that same object.
	 */
	public static ResponseFactory getInstance() {
		if (instance == null) {
			instance = new ResponseFactory();
		}
		return instance;
	}
}
