package com.ibm.cic.agent.internal.console.custompanel;

import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.agent.core.custompanel.api.CustomPanelWrapper;
import com.ibm.cic.agent.core.custompanel.api.TemplateLabel;
import com.ibm.cic.agent.core.custompanel.api.TemplateProperty;
import com.ibm.cic.agent.core.custompanel.api.TemplateSelectableWidget;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidget;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidgetContainer;
import com.ibm.cic.agent.core.custompanel.api.TemplateWritableWidget;
import com.ibm.cic.agent.core.custompanel.template.ICustomPanelGenerator;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.views.ConViewGroup;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewProperties;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;

import java.util.ArrayList;
import java.util.List;

public class ConsoleCustomPanelGenerator implements ICustomPanelGenerator{

	private static ConsoleCustomPanelGenerator instance = new ConsoleCustomPanelGenerator();
	/**
	 * The field is initialised eagerly, so the null branch is a lazy fallback with no
	 * synchronisation.
	 */
	public static ICustomPanelGenerator getInstance(){
		if(instance == null){
			instance = new ConsoleCustomPanelGenerator();
		}
		return instance;
	}
	
	public ICustomPanel generateCustomPanel(CustomPanelWrapper customPanel){
		return new GeneratedConsoleUICustomPanel(customPanel);
	}
	
	/**
	 * A widget is shown only when it is both visible and enabled; the console cannot show a
	 * disabled widget, so it is dropped like a hidden one.
	 */
	static boolean isShown(TemplateWidget widget){
		return widget.getVisible() && widget.getEnabled();
	}
	
	/**
	 * Sets the value of the widget's user data and, when the widget asks for it, lets the panel
	 * update its widgets.
	 */
	static void setValue(CustomPanelWrapper customPanel, TemplateWritableWidget widget, String value){
		widget.setProfileValue(value);
		if(widget.getTriggerUpdate()){
			customPanel.updateWidgets(widget.getUserData());
		}
	}
	
	/**
	 * Returns null when the container is hidden or disabled, and a disabled container is dropped
	 * exactly like a hidden one. Callers must then skip the whole subtree. The parent argument is
	 * not used here.
	 */
	public static ConViewGroup createViewGroup(ConViewGroup parent, TemplateWidgetContainer container){
		if(!isShown(container)){
			return null;
		}
		
		ConViewGroup group = new ConViewGroup();
		String displayLabel = CommonSharedUIUtils.removeAmpersand(container.getDisplayLabel());
		// The heading text is only added when the label is non-empty; otherwise the group is
		// created without a title.
		if(displayLabel != null && displayLabel.length() > 0){
			ConViewText text = new ConViewText(displayLabel, true);
			group.addView(text);
		}
		return group;
	}
		
	public static ConViewText createLabel(ConViewGroup group, TemplateLabel labelTemplate){
		if(!isShown(labelTemplate)){
			return null;
		}
		
		String displayLabel = CommonSharedUIUtils.removeAmpersand(labelTemplate.getDisplayLabel());
		int indent = labelTemplate.getIndent();
		// Template indent is divided by 15 to get console indent levels, so for example 30 becomes
		// 2 and 14 becomes 0.
		return new ConViewText(displayLabel, indent / 15);
	}
	/**
	 * The indent of the whole list comes from the first template, even if that button is later
	 * filtered out. Hidden or disabled buttons are left out of the list. The entries are numbered
	 * from a_startingIndex.
	 */
	public static ConViewListNumbered createRadioButtonGroup(ConViewGroup parent, List<TemplateSelectableWidget> buttonTemplates, final CustomPanelWrapper customPanel, int a_startingIndex){
		int indent = 0;
		if(!buttonTemplates.isEmpty()){
			TemplateSelectableWidget template = buttonTemplates.get(0);
			indent = template.getIndent() / 15;
		}
		ConViewListNumbered buttonList = new ConViewListNumbered("", true, a_startingIndex, indent);
		for(final TemplateSelectableWidget button : buttonTemplates){
			if(!isShown(button)){
				continue;
			}
			buttonList.addEntry(CommonSharedUIUtils.removeAmpersand(button.getDisplayLabel()), new AConActionEntry<ConViewListEntry>(){
				@Override
				public void run(IConManager a_conManager){
					// The chosen value travels as the entry context set below, and only this
					// button's user data is written.
					setValue(customPanel, button, (String)getEntry().getContext());
				}
			}, button.isSelected()).setContext(button.getSelectedValue());
		}
		return buttonList;
	}
	/**
	 * Visible properties that are editable are appended to the caller's editablePropertyTemplates
	 * list. Returns null when nothing is visible, in which case the caller's list is left
	 * unchanged.
	 */
	public static ConViewProperties createPropertyList(ConViewGroup parent, List<TemplateProperty> templates, List<TemplateProperty> editablePropertyTemplates){
		List<TemplateProperty> visibleTemplates = new ArrayList<TemplateProperty>();
		for(TemplateProperty template : templates){
			// Hidden properties are left out; shown ones are all editable.
			if(!template.getVisible()){
				continue;
			}
			
			visibleTemplates.add(template);
			
			// store editable properties
			if(template.getEnabled()){
				editablePropertyTemplates.add(template);
			}
		}
		
		if(visibleTemplates.isEmpty()){
			return null;
		}
		
		// create property view
		TemplateProperty firstProperty = visibleTemplates.get(0);
		// Properties divide indent by 3, unlike labels and buttons, which divide by 15.
		int indent = firstProperty.getIndent() / 3;
		ConViewProperties properties = new ConViewProperties(null, null, null, indent, true);
		for(TemplateProperty template : visibleTemplates){
			String key = CommonSharedUIUtils.removeAmpersand(template.getDisplayLabel());
			// A trailing colon is dropped from the label, for example "Port:" becomes "Port".
			if(key.endsWith(":")){
				key = key.substring(0, key.length() - 1);
			}
			// Sensitive values are not shown.
			String value = template.getUserData().isSensitive() ? "********" : template.getProfileValue(); //$NON-NLS-1$
			if(value == null){
				value = "";
			}
			properties.addProperty(key, value);
		}
		return properties;
	}
	
	
}
