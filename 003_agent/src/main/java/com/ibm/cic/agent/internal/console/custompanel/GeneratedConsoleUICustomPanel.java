/*
 * Renders a template-defined panel as console views and writes what the user picks or types back
 * through the panel wrapper. initializeViews fills topContainer from the wrapper, and
 * createContents draws nothing until that has run. createContents walks the widget tree through
 * createChildrenWidgets, adding groups, labels, radio lists and property tables in place. Along
 * the way it collects check boxes and editable properties into two lists, which become command
 * lists at the end and are then cleared. Validation merges the statuses of all user data, and
 * profile values are stored only when the result is neither an error nor a cancel.
 */
package com.ibm.cic.agent.internal.console.custompanel;

import com.ibm.cic.agent.core.api.ConCustomPanel;
import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.core.custompanel.api.CustomPanelWrapper;
import com.ibm.cic.agent.core.custompanel.api.TemplateCheckBox;
import com.ibm.cic.agent.core.custompanel.api.TemplateLabel;
import com.ibm.cic.agent.core.custompanel.api.TemplateProperty;
import com.ibm.cic.agent.core.custompanel.api.TemplateSelectableWidget;
import com.ibm.cic.agent.core.custompanel.api.TemplateSelectableWidgetContainer;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidgetContainer;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.pages.ConPageEnterPath;
import com.ibm.cic.common.core.console.views.ConViewGroup;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewProperties;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Console rendering of a template-defined custom panel. The values live in the panel's user data
 * and are re-read on every render.
 */
public class GeneratedConsoleUICustomPanel extends ConCustomPanel {

	private CustomPanelWrapper customPanelTemplate;
	/**
	 * Filled by createChildrenWidgets with the enabled properties of each shown table; each one
	 * becomes an enter-text command at the end of createContents.
	 */
	private List<TemplateProperty> propertiesCommand = new ArrayList<TemplateProperty>();
	/**
	 * Shown check boxes found during the walk, turned into one toggle list at the end of
	 * createContents rather than where they occur.
	 */
	private List<TemplateCheckBox> checkBoxCommand = new ArrayList<TemplateCheckBox>();
	/**
	 * Gives the command keys for check boxes and properties and the first number for radio lists;
	 * it is initialized again at the start of each createContents.
	 */
	private ConsoleCommandKeyHandler commandKeyHandler = new ConsoleCommandKeyHandler();
	public GeneratedConsoleUICustomPanel(CustomPanelWrapper customPanelTemplate) {
		super(customPanelTemplate.getPanelTitle());
		this.customPanelTemplate = customPanelTemplate;
	}
	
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
		commandKeyHandler.initialize();
		
		// Returns null when the top container is hidden or disabled; then nothing at all is added,
		// and the command lists stay empty because the walk never runs.
		ConViewGroup group = ConsoleCustomPanelGenerator.createViewGroup(parentView, topContainer);
		if(group == null){
			return;
		}
		
		parentView.addView(group);
		createChildrenWidgets(group, topContainer);
		
		// A check box flips between its selected and deselected values.
		if(!checkBoxCommand.isEmpty()){
			ConViewList checkBoxList = new ConViewList(null, true, true, 0);
			for(final TemplateCheckBox checkBox : checkBoxCommand){
				// The key is taken from the widget's console key and its label.
				String commandKey = commandKeyHandler.getCommandKeyForWidget(checkBox.getConsoleKey(), checkBox.getDisplayLabel());
				checkBoxList.addEntry(CommonSharedUIUtils.removeAmpersand(checkBox.getDisplayLabel()), commandKey, new AConActionEntry<ConViewListEntry>(){
					@Override
					public void run(IConManager a_conManager){
						// The selection flips before the value is read, so setValue writes the
						// profile value as it stands after the toggle.
						checkBox.setSelected(!checkBox.isSelected());
						ConsoleCustomPanelGenerator.setValue(customPanelTemplate, checkBox, checkBox.getProfileValue());
					}
				}).setSelected(checkBox.isSelected());
			}
			group.addView(checkBoxList);
		}
		
		// create command (hyperlinks) for the items which are editable
		if(!propertiesCommand.isEmpty()){
			// Only properties that were shown and enabled reach this list.
			ConViewList commandList = new ConViewList(Messages.General_OtherOptions, true);
			
			for(final TemplateProperty property : propertiesCommand){
				String label = property.getDisplayLabel();
				String commandKey = commandKeyHandler.getCommandKeyForWidget(property.getConsoleKey(), label);
				String description = property.getDescription();
				// A property without a description is offered under its label.
				if(description == null || description.length() == 0){
					description = CommonSharedUIUtils.removeAmpersand(label);
				}
				
				String title = CommonSharedUIUtils.removeAmpersand(label);
				// A trailing colon is dropped from the page title; for example "Port:" becomes
				// "Port", matching the key in the property table.
				if(title.endsWith(":")){
					title = title.substring(0, title.length() - 1);
				}
				String displayTextTitle = title;
				
				// Entering text writes only this property's user data.
				commandList.addEntry(description, new String[]{commandKey}, (AConActionEntry) ConPageEnterPath.getEnterPathPageAction(displayTextTitle, description, new ConPageEnterPath.ConActionEnterPath(){
					@Override
					protected IStatus processInput() {
						// The typed text is stored as is, and any input gets OK here; checks on
						// the value come from validate.
						ConsoleCustomPanelGenerator.setValue(customPanelTemplate, property, getInput());
						return Status.OK_STATUS;
					}
				}));
			}
			group.addView(commandList);
		}
		// createChildrenWidgets only appends to these lists, so clearing them keeps the next
		// render from listing each command twice.
		propertiesCommand.clear();
		checkBoxCommand.clear();
	}
	
	private void createChildrenWidgets(ConViewGroup parent, TemplateWidgetContainer parentTemplate){
		List children = parentTemplate.getChildren();
		if(children == null || children.size() <= 0){
			return;
		}
		
		// property collection marking
		int propertyIndexEnd = 0;
		// Gathers one run of consecutive properties, which is shown as a single table.
		List<TemplateProperty> propertyTemplateCollection = new ArrayList<TemplateProperty>();
		
		Object child;
		for(int i = 0; i < children.size(); i++){
			child = children.get(i);
			// A hidden or disabled container is dropped together with everything below it.
			if(child instanceof TemplateWidgetContainer){
				TemplateWidgetContainer container = (TemplateWidgetContainer)child;
				ConViewGroup group = ConsoleCustomPanelGenerator.createViewGroup(parent, container);
				if(group != null){
					parent.addView(group);
					createChildrenWidgets(group, container);
				}
			}else if(child instanceof TemplateLabel){
				TemplateLabel labelTemplate = (TemplateLabel)child;
				ConViewText textView = ConsoleCustomPanelGenerator.createLabel(parent, labelTemplate);
				if(textView != null){
					parent.addView(textView);
				}
			}else if(child instanceof TemplateSelectableWidgetContainer){
				// The buttons of a radio group are shown as one numbered list, numbered on from
				// the keys already given on this panel.
				TemplateSelectableWidgetContainer radioGroup = (TemplateSelectableWidgetContainer)child;
				if(ConsoleCustomPanelGenerator.isShown(radioGroup)){
					List<TemplateSelectableWidget> items = radioGroup.getItems();
					// Adding the item count to the first element puts later numbers after this
					// list; every item is counted, including hidden buttons that the list leaves
					// out.
					int[] nextNumber = commandKeyHandler.getNextAvailableNumberArray();
					ConViewListNumbered list = ConsoleCustomPanelGenerator.createRadioButtonGroup(parent, items, customPanelTemplate, nextNumber[0]);
					nextNumber[0] += items.size();
					parent.addView(list);
					// Each button's child containers are drawn after the list in the same parent.
					for(TemplateSelectableWidget item : items){
						createSelectableChildren(parent, item);
					}
				}
			}else if(child instanceof TemplateCheckBox){
				TemplateCheckBox checkBox = (TemplateCheckBox)child;
				if(ConsoleCustomPanelGenerator.isShown(checkBox)){
					// The check box itself is drawn later, but its child containers are drawn here
					// in place.
					checkBoxCommand.add(checkBox);
					createSelectableChildren(parent, checkBox);
				}
			}else if(child instanceof TemplateProperty){
				TemplateProperty propertyTemplate = (TemplateProperty)child;
				// At the first property of a run, the code peeks ahead and sets propertyIndexEnd
				// to the index of the run's last property. The table is built when i reaches that
				// index. For example, with children label, P, P, P, check box: at i=1 the end
				// moves to 3, i=2 adds nothing, and at i=3 a table of three is built and the
				// marker resets to 0.
				if(propertyIndexEnd == 0){
					propertyIndexEnd = i;
					propertyTemplateCollection.add(propertyTemplate);
					for(int index = i + 1; index < children.size(); index++){
						Object peekChild = children.get(index);
						if(!(peekChild instanceof TemplateProperty)){
							break;
						}
						propertyIndexEnd++;
						TemplateProperty peekChildTemplate = (TemplateProperty)peekChild;
						propertyTemplateCollection.add(peekChildTemplate);
					}
				}
				if(propertyIndexEnd == i){
					List<TemplateProperty> editableProperties = new ArrayList<TemplateProperty>();
					ConViewProperties properties = ConsoleCustomPanelGenerator.createPropertyList(parent, propertyTemplateCollection, editableProperties);
					if(properties != null){
						parent.addView(properties);
						// Only the enabled properties of a table that was actually added become
						// commands.
						propertiesCommand.addAll(editableProperties);
					}
					propertyIndexEnd = 0;
					propertyTemplateCollection.clear();
				}
			} 
		}
	}
	
	/**
	 * The containers of a selected button are shown; those of a deselected one only when it does
	 * not ask for them to be disabled or hidden.
	 */
	private void createSelectableChildren(ConViewGroup parent, TemplateSelectableWidget<?> item){
		for(Map.Entry<TemplateWidgetContainer, TemplateSelectableWidget.DeselectAction> entry : item.getChildren().entrySet()){
			if(item.isSelected() || entry.getValue() == TemplateSelectableWidget.DeselectAction.NONE){
				// Even when it qualifies, a container that is hidden or disabled is still dropped
				// here.
				ConViewGroup group = ConsoleCustomPanelGenerator.createViewGroup(parent, entry.getKey());
				if(group != null){
					parent.addView(group);
					createChildrenWidgets(group, entry.getKey());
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
		// The id is the same title that was given to the base class.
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
	@Override
	public void setInitialData() {
		// Values are loaded first so validation sees them; the page is complete, and the values
		// stored, only when the status is neither an error nor a cancel.
		customPanelTemplate.loadProfilePropertyValues();
		IStatus status = validate();
		setValidationStatus(status);
		if(StatusUtil.isErrorOrCancel(status)){
			setPageComplete(false);
		}else{
			setPageComplete(true);
			customPanelTemplate.storeProfilePropertyValues();
		}
	}
	@Override
	public IStatus getValidationStatus() {
		IStatus status = validate();
		setValidationStatus(status);
		// Valid values are stored on every status query; the status is then read back through the
		// base class after being set.
		if(!StatusUtil.isErrorOrCancel(status)){
			customPanelTemplate.storeProfilePropertyValues();
		}
		return super.getValidationStatus();
	}
	
	/**
	 * Validates the values the user can enter and gathers the statuses of all user data into one.
	 */
	private IStatus validate() {
		// The map values are merged without regard to their keys, so each user data's status is
		// kept in one multi-status.
		Map<String, IStatus> statuses = customPanelTemplate.validateInteractiveMode(null);
		CicMultiStatus result = Statuses.ST.createMultiStatus();
		for(IStatus status : statuses.values()){
			result.add(status);
		}
		return StatusUtil.fixMultiStatusNoMsgProblem(result);
	}
}
