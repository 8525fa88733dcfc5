/*
 * Builds a composite with one row of text fields for the major, minor and micro parts of an OSGi
 * Version and an optional qualifier, and turns them into a Version. The numeric fields accept
 * digit-only input, and each field selects all of its text on focus so typing replaces the old
 * value. The constructor always creates the qualifier field; the methods also cope with it being
 * null, which happens when createControls is called with false.
 */
package com.ibm.cic.author.ros.extension.internal.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.osgi.framework.Version;

public class VersionInput extends Composite{
	
	
	private Text fMajor;
	private Text fMinor;
	private Text fMicro;
	private Text fQualifier;
	private FormToolkit toolkit;

	
	
	public VersionInput(Composite parent, FormToolkit toolkit, int style) {
		super(parent, style);
		this.toolkit = toolkit;
		// The qualifier field is always built here, so the layout uses four columns.
		createControls(true);
		
	}
	
	protected void createControls(boolean qualifier){
		// Four columns with 1-pixel spacing keep the fields in one tight row; without a qualifier
		// the last column stays empty.
		GridLayout grid = new GridLayout(4,false);
		grid.horizontalSpacing = 1;
		grid.marginWidth = 1;
		setLayout(grid);
		
		fMajor = toolkit.createText(this, "", SWT.SINGLE | SWT.BORDER);
		fMajor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		fMajor.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				verifyNumeric(e);		
			}
		});
		
		fMajor.addFocusListener(new FocusListener(){
			@Override
			public void focusGained(FocusEvent e) {
				// Selecting all text on focus means a new number replaces the old one instead of
				// being added to it.
				fMajor.selectAll();				
			}
			@Override
			public void focusLost(FocusEvent e) {				
			}});
		
		fMinor = toolkit.createText(this, "", SWT.SINGLE | SWT.BORDER);
		fMinor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));		
		fMinor.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				verifyNumeric(e);	
			}
		});
		
		
		fMinor.addFocusListener(new FocusListener(){
			@Override
			public void focusGained(FocusEvent e) {
				fMinor.selectAll();				
			}
			@Override
			public void focusLost(FocusEvent e) {				
			}});
		
		fMicro = toolkit.createText(this, "", SWT.SINGLE | SWT.BORDER);	
		fMicro.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				verifyNumeric(e);	
			}
		});
		
		fMicro.addFocusListener(new FocusListener(){
			@Override
			public void focusGained(FocusEvent e) {
				fMicro.selectAll();				
			}
			@Override
			public void focusLost(FocusEvent e) {				
			}});
		
		fMicro.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		// When qualifier is false, fQualifier stays null and every method below checks for that.
		if(qualifier){
			fQualifier = toolkit.createText(this, "", SWT.SINGLE | SWT.BORDER);
			fQualifier.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			fQualifier.addFocusListener(new FocusListener(){
				@Override
				public void focusGained(FocusEvent e) {
					fQualifier.selectAll();				
				}
				@Override
				public void focusLost(FocusEvent e) {				
				}});
		}
	}
	
	private void verifyNumeric(VerifyEvent e) {
		// Deletions carry empty text and are let through, so Backspace and Delete still work.
		// Typed, pasted or set text is rejected unless every character is a digit.
		for (int i = 0; i < e.text.length(); i++) {
			if (e.text.charAt(i) < '0' || e.text.charAt(i) > '9') {
				e.doit = false;
				return;
			}
		}
	}
	
	/**
	 * A value set from code still passes through verifyNumeric, so a negative number such as -1 is
	 * rejected by the '-' sign and the field keeps its old text.
	 */
	public void setMajor(int major){
		fMajor.setText(String.valueOf(major));
	}
	public void setMinor(int minor){
		fMinor.setText(String.valueOf(minor));
	}
	public void setMicro(int micro){
		fMicro.setText(String.valueOf(micro));
	}
	public void setQualifier(String qual){
		if(fQualifier != null){
			fQualifier.setText(qual);
		}
	}
	/**
	 * Integer.valueOf throws NumberFormatException when a field is empty or its digits are too
	 * large for an int, so empty fields should first be ruled out through isValid. Example: "1",
	 * "2", "3" and qualifier "beta" give 1.2.3.beta; with an empty qualifier they give 1.2.3.
	 */
	public Version getVersion(){
		if(fQualifier != null && fQualifier.getText().length()>0){
			return new Version(Integer.valueOf(fMajor.getText()).intValue(),
					Integer.valueOf(fMinor.getText()).intValue(),
					Integer.valueOf(fMicro.getText()).intValue(),
					fQualifier.getText());
		}
		return new Version(Integer.valueOf(fMajor.getText()).intValue(),
				Integer.valueOf(fMinor.getText()).intValue(),
				Integer.valueOf(fMicro.getText()).intValue());

	}
	
	/**
	 * Checks only that the three numeric fields are non-empty; the digits come from the verify
	 * filter, and the qualifier is optional.
	 */
	public boolean isValid(){
		if(!(fMajor.getText().length() > 0)){
			return false;
		}
		if(!(fMinor.getText().length() > 0)){
			return false;
		}
		if(!(fMicro.getText().length() > 0)){
			return false;
		}
		return true;
	}
	
	/**
	 * A single listener is attached to every field, so it fires when any part of the version
	 * changes.
	 */
	public void addModifyListener(ModifyListener listener){
		fMajor.addModifyListener(listener);
		fMinor.addModifyListener(listener);
		fMicro.addModifyListener(listener);
		if(fQualifier !=null){
			fQualifier.addModifyListener(listener);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled){
		// Each child is also enabled or disabled directly, so their own state matches the
		// composite's.
		super.setEnabled(enabled);
		fMajor.setEnabled(enabled);
		fMinor.setEnabled(enabled);
		fMicro.setEnabled(enabled);
		if(fQualifier !=null){
			fQualifier.setEnabled(enabled);
		}
		
	}
	
	public void setVersion(Version version){
		this.setMajor(version.getMajor());
		this.setMinor(version.getMinor());
		this.setMicro(version.getMicro());
		// OSGi Version returns an empty qualifier when none was given, so this clears the field
		// rather than passing null.
		this.setQualifier(version.getQualifier());
	}

}
