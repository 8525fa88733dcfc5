package com.ibm.cic.ros.ui.internal.dragdropcopy;

import java.util.List;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Clipboard and drag format that carries the node list by reference, so it only works inside this
 * JVM.
 */
public class ROETransfer extends ByteArrayTransfer {

	private static final ROETransfer instance = new ROETransfer();
	/**
	 * The time and hash make the type name unique for each run, so data from another session or
	 * process never matches.
	 */
	private static final String TYPE_NAME = new StringBuffer("roe-transfer-format:").append(System.currentTimeMillis()).append(':').append(instance.hashCode()).toString();
	private static final int TYPEID = registerType(TYPE_NAME);
	private Object clipboard = null;

	/*singleton*/
	private ROETransfer() {
	}

	public static ROETransfer getInstance() {
		return instance;
	}
	
	protected int[] getTypeIds() {
		return new int[] {TYPEID};
	}
	
	protected String[] getTypeNames() {
		return new String[] {TYPE_NAME};
	}
	
	/**
	 * Only lists are kept, held for nativeToJava; the platform is handed a one-byte marker, since it
	 * offers the format to the paste or drop only with some data.
	 */
	protected void javaToNative(Object data, TransferData transferData) {
		if (!(data instanceof List))
			return;
		clipboard = data; 
		super.javaToNative(new byte[] { 1 }, transferData);
	}

	protected Object nativeToJava(TransferData transferData) {
		super.nativeToJava(transferData);

		// Always returns the last stored list, whatever transferData holds.
		return clipboard;
	}
}
