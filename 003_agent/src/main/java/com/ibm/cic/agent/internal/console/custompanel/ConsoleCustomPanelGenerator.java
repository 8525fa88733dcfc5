package com.ibm.cic.agent.internal.console.custompanel;

import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.agent.core.custompanel.api.ITemplateWidgetEvaluation;
import com.ibm.cic.agent.core.custompanel.api.TemplateButton;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel;
import com.ibm.cic.agent.core.custompanel.api.TemplateLabel;
import com.ibm.cic.agent.core.custompanel.api.TemplateProperty;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidgetContainer;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
	
	public ICustomPanel generateCustomPanel(TemplateCustomPanel template){
		return new GeneratedConsoleUICustomPanel(template);
	}
	
	
	/**
	 * Returns null when the container is hidden or disabled, and a disabled container is dropped
	 * exactly like a hidden one. Callers must then skip the whole subtree. The parent argument is
	 * not used here.
	 */
	public static ConViewGroup createViewGroup(ConViewGroup parent, TemplateWidgetContainer container, Map nameValuePairs){
		// check visibility of the custom panel
		ITemplateWidgetEvaluation vEva = container.getVisibleEvaluation();
		if(vEva != null){
			if(!vEva.evaluate(nameValuePairs)){
				return null;
			}
		}
		// check enablement of the custom panel
		ITemplateWidgetEvaluation eEva = container.getEnableEvalutioin();
		if(eEva != null){
			if(!eEva.evaluate(nameValuePairs)){
				return null;
			}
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
		
	public static ConViewText createLabel(ConViewGroup group, TemplateLabel labelTemplate, Map nameValuePairs){
		// check visibility of the label
		ITemplateWidgetEvaluation vEva = labelTemplate.getVisibleEvaluation();
		if(vEva != null){
			if(!vEva.evaluate(nameValuePairs)){
				return null;
			}
		}
		// check enablement of the label
		ITemplateWidgetEvaluation eEva = labelTemplate.getEnableEvalutioin();
		if(eEva != null){
			if(!eEva.evaluate(nameValuePairs)){
				return null;
			}
		}
		
		String displayLabel = CommonSharedUIUtils.removeAmpersand(labelTemplate.getDisplayLabel());
		int indent = labelTemplate.getIndent();
		// Template indent is divided by 15 to get console indent levels, so for example 30 becomes
		// 2 and 14 becomes 0.
		return new ConViewText(displayLabel, indent / 15);
	}
	/**
	 * The indent of the whole list comes from the first template, even if that button is later
	 * filtered out. Hidden or disabled buttons are left out of the list.
	 */
	public static ConViewListNumbered createRadioButtonGroup(ConViewGroup parent, List<TemplateButton> buttonTemplates, final TemplateCustomPanel customPanelTemplate){
		int indent = 0;
		if(!buttonTemplates.isEmpty()){
			TemplateButton template = buttonTemplates.get(0);
			indent = template.getIndent() / 15;
		}
		final Map<String, String> nameValuePairs = customPanelTemplate.getWidgetKeyValues();
		ConViewListNumbered buttonList = new ConViewListNumbered("", true, 1, indent);
		for(final TemplateButton button : buttonTemplates){
			// check visibility of the button
			ITemplateWidgetEvaluation vEva = button.getVisibleEvaluation();
			if(vEva != null){
				if(!vEva.evaluate(nameValuePairs)){
					continue;
				}
			}
			// check enablement of the button
			ITemplateWidgetEvaluation eEva = button.getEnableEvalutioin();
			if(eEva != null){
				if(!eEva.evaluate(nameValuePairs)){
					continue;
				}
			}
			
			final String key = button.getDataId();
			String value = button.getDataValue();
			// A key with no value yet is compared as the empty string, so no entry is preselected
			// unless a button's value is empty.
			String currentValue = nameValuePairs.get(key);
			if(currentValue == null){
				currentValue = "";
			}
			buttonList.addEntry(CommonSharedUIUtils.removeAmpersand(button.getDisplayLabel()), new AConActionEntry<ConViewListEntry>(){
				@Override
				public void run(IConManager a_conManager){
					// The chosen value travels as the entry context set below, and only this
					// button's key is written back.
					String selectedValue = (String)getEntry().getContext();
					Map<String, String> map = new HashMap<String, String>();
					map.put(key, selectedValue);
					customPanelTemplate.setWidgetKeyValues(map);
				}
			}, value.equals(currentValue)).setContext(value);
		}
		return buttonList;
	}
	/**
	 * Visible properties that are editable are appended to the caller's editablePropertyTemplates
	 * list. Returns null when nothing is visible, in which case the caller's list is left
	 * unchanged.
	 */
	public static ConViewProperties createPropertyList(ConViewGroup parent, List<TemplateProperty> templates, List<TemplateProperty> editablePropertyTemplates, Map nameValuePairs){
		List<TemplateProperty> visibleTemplates = new ArrayList<TemplateProperty>();
		for(TemplateProperty template : templates){
			// check visibility of the property
			ITemplateWidgetEvaluation vEva = template.getVisibleEvaluation();
			if(vEva != null){
				if(!vEva.evaluate(nameValuePairs)){
					continue;
				}
			}
			// check enablement of the property
			ITemplateWidgetEvaluation eEva = template.getEnableEvalutioin();
			if(eEva != null){
				if(!eEva.evaluate(nameValuePairs)){
					continue;
				}
			}
			
			visibleTemplates.add(template);
			
			// store editable properties
			if(template.isEditable()){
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
			String id = template.getDataId();
			String key = CommonSharedUIUtils.removeAmpersand(template.getDisplayLabel());
			// A trailing colon is dropped from the label, for example "Port:" becomes "Port".
			if(key.endsWith(":")){
				key = key.substring(0, key.length() - 1);
			}
			String value = "";
			if(nameValuePairs != null){
				value = (String)nameValuePairs.get(id);
				if(value == null){
					value = "";
				}
			}
			properties.addProperty(key, value);
		}
		return properties;
	}
	
	
}
