package com.ibm.cic.agent.internal.console.custompanel;

import com.ibm.cic.agent.core.api.ConCustomPanel;
import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.core.custompanel.api.TemplateButton;
import com.ibm.cic.agent.core.custompanel.api.TemplateConstants;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel;
import com.ibm.cic.agent.core.custompanel.api.TemplateLabel;
import com.ibm.cic.agent.core.custompanel.api.TemplateProperty;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidgetContainer;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.pages.ConPageEnterPath;
import com.ibm.cic.common.core.console.views.ConViewGroup;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewProperties;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.StatusUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Console rendering of a template-defined custom panel. Key/value state lives in the template and
 * is re-read on every render.
 */
public class GeneratedConsoleUICustomPanel extends ConCustomPanel {

	private TemplateCustomPanel customPanelTemplate;
	private List<TemplateProperty> propertiesCommand = new ArrayList<TemplateProperty>();
	public GeneratedConsoleUICustomPanel(TemplateCustomPanel customPanelTemplate) {
		super(customPanelTemplate.getPanelTitle());
		this.customPanelTemplate = customPanelTemplate;
	}
	
	/**
	 * Stays null until initializeViews runs, and createContents renders nothing before that.
	 */
	private TemplateWidgetContainer topContainer;
	@Override
	public void initializeViews() {
		topContainer = new TemplateWidgetContainer();
		customPanelTemplate.createWidgets(topContainer);
	}
	
	@Override
	public void createContents(ConViewGroup parentView, OutputFormatter aOutput) {
		if(topContainer == null){
			return;
		}
		
		ConViewGroup group = ConsoleCustomPanelGenerator.createViewGroup(parentView, topContainer, customPanelTemplate.getWidgetKeyValues());
		if(group == null){
			return;
		}
		
		parentView.addView(group);
		createChildrenWidgets(group, topContainer);
		
		// create command (hyperlinks) for the items which are editable
		if(!propertiesCommand.isEmpty()){
			ConViewList commandList = new ConViewList(Messages.General_OtherOptions, true);
			
			for(TemplateProperty property : propertiesCommand){
				String label = property.getDisplayLabel();
				String commandKey = "";
				int ampIndex = label.indexOf("&");
				if(ampIndex != -1){
					// there is an ampersand, it means the next character can be
					// used as a short cut
					if(ampIndex < label.length() - 2){
						commandKey = label.substring(ampIndex+1, ampIndex+2);
						commandKey = commandKey.toUpperCase();
					}
				}
				String description = property.getDescription();
				
				String title = CommonSharedUIUtils.removeAmpersand(label);
				if(title.endsWith(":")){
					title = title.substring(0, title.length() - 1);
				}
				String displayTextTitle = title;
				final String key = property.getDataId();
				
				// Entering text writes only this property's key back into the template's values.
				commandList.addEntry(description, new String[]{commandKey}, (AConActionEntry) ConPageEnterPath.getEnterPathPageAction(displayTextTitle, description, new ConPageEnterPath.ConActionEnterPath(){
					@Override
					protected IStatus processInput() {
						String input = getInput();
						Map<String, String> map = new HashMap<String, String>();
						map.put(key, input);
						customPanelTemplate.setWidgetKeyValues(map);
						return Status.OK_STATUS;
					}
				}));
			}
			group.addView(commandList);
		}
		propertiesCommand.clear();
	}
	
	private void createChildrenWidgets(ConViewGroup parent, TemplateWidgetContainer parentTemplate){
		List children = parentTemplate.getChildren();
		if(children == null || children.size() <= 0){
			return;
		}
		
		// radio button collection marking
		int radioButtonIndexEnd = 0;
		List<TemplateButton> radioButtonCollection = new ArrayList<TemplateButton>();
		
		// property collection marking
		int propertyIndexEnd = 0;
		List<TemplateProperty> propertyTemplateCollection = new ArrayList<TemplateProperty>();
		
		Object child;
		for(int i = 0; i < children.size(); i++){
			child = children.get(i);
			if(child instanceof TemplateWidgetContainer){
				TemplateWidgetContainer container = (TemplateWidgetContainer)child;
				ConViewGroup group = ConsoleCustomPanelGenerator.createViewGroup(parent, container, customPanelTemplate.getWidgetKeyValues());
				if(group != null){
					parent.addView(group);
					createChildrenWidgets(group, container);
				}
			}else if(child instanceof TemplateLabel){
				TemplateLabel labelTemplate = (TemplateLabel)child;
				ConViewText textView = ConsoleCustomPanelGenerator.createLabel(parent, labelTemplate, customPanelTemplate.getWidgetKeyValues());
				if(textView != null){
					parent.addView(textView);
				}
			}else if(child instanceof TemplateButton){
				TemplateButton buttonTemplate = (TemplateButton)child;
				// Non-radio buttons are not rendered.
				if(buttonTemplate.getStyle() == TemplateConstants.ButtonStyle.RADIO){
					if(radioButtonIndexEnd == 0){
						radioButtonIndexEnd = i;
						radioButtonCollection.add(buttonTemplate);
						for(int index = i + 1; index < children.size(); index++){
							Object peekChild = children.get(index);
							if(!(peekChild instanceof TemplateButton)){
								break;
							}
							TemplateButton peekButtonTemplate = (TemplateButton)peekChild;
							if(peekButtonTemplate.getStyle() != TemplateConstants.ButtonStyle.RADIO){
								break;
							}
							radioButtonIndexEnd = index;
							radioButtonCollection.add(peekButtonTemplate);
						}
					}
					// Radio buttons that follow each other are shown as one numbered list, emitted
					// when the loop reaches the last button of the run.
					if(radioButtonIndexEnd == i){
						ConViewListNumbered list = ConsoleCustomPanelGenerator.createRadioButtonGroup(parent, radioButtonCollection, customPanelTemplate);
						if(list != null){
							parent.addView(list);
						}
						radioButtonIndexEnd = 0;
						radioButtonCollection.clear();
					}
				}
			}else if(child instanceof TemplateProperty){
				TemplateProperty propertyTemplate = (TemplateProperty)child;
				if(propertyIndexEnd == 0){
					propertyIndexEnd = i;
					propertyTemplateCollection.add(propertyTemplate);
					for(int index = i + 1; index < children.size(); index++){
						Object peekChild = children.get(index);
						if(!(peekChild instanceof TemplateProperty)){
							break;
						}
						// This counts up from the start index instead of assigning the index,
						// which gives the same value because the run of properties has no gaps.
						propertyIndexEnd++;
						TemplateProperty peekChildTemplate = (TemplateProperty)peekChild;
						propertyTemplateCollection.add(peekChildTemplate);
					}
				}
				// A run of consecutive properties is turned into one property view when the loop
				// reaches its last member. Its editable members are queued as commands only if the
				// view was created.
				if(propertyIndexEnd == i){
					List<TemplateProperty> editableProperties = new ArrayList<TemplateProperty>();
					ConViewProperties properties = ConsoleCustomPanelGenerator.createPropertyList(parent, propertyTemplateCollection, editableProperties, customPanelTemplate.getWidgetKeyValues());
					if(properties != null){
						parent.addView(properties);
						propertiesCommand.addAll(editableProperties);
					}
					propertyIndexEnd = 0;
					propertyTemplateCollection.clear();
				}
			} 
		}
	}
	
	
	@Override
	public boolean shouldSkip() {
		return customPanelTemplate.shouldSkip();
	}
	@Override
	public String getPanelId() {
		return customPanelTemplate.getPanelTitle();
	}
	
	@Override
	public void initCustomPanelData(ICustomPanelData panelData){
		super.initCustomPanelData(panelData);
		customPanelTemplate.initCustomPanelData(panelData);
	}
	@Override
	public boolean canAddPanel() {
		return customPanelTemplate.canAddPanelToWizard();
	}
	/**
	 * Validation runs on the values loaded from the profile, and they are stored back only when
	 * the result is neither an error nor a cancel.
	 */
	@Override
	public void setInitialData() {
		customPanelTemplate.loadProfilePropertyValues();
		IStatus status = customPanelTemplate.validate(customPanelTemplate.getWidgetKeyValues(), null);
		setValidationStatus(status);
		if(StatusUtil.isErrorOrCancel(status)){
			setPageComplete(false);
		}else{
			setPageComplete(true);
			customPanelTemplate.storeProfilePropertyValues();
		}
	}
	/**
	 * Each call revalidates the current values and stores them when valid, so this getter has side
	 * effects on the profile.
	 */
	@Override
	public IStatus getValidationStatus() {
		IStatus status = customPanelTemplate.validate(customPanelTemplate.getWidgetKeyValues(), null);
		setValidationStatus(status);
		if(!StatusUtil.isErrorOrCancel(status)){
			customPanelTemplate.storeProfilePropertyValues();
		}
		return super.getValidationStatus();
	}
}
