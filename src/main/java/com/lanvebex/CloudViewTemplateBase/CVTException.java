/*
 * Checked exception whose message is a resource-bundle entry, found by catalog and key and filled
 * in by MessageFormat.
 */
package com.lanvebex.CloudViewTemplateBase;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class CVTException extends Exception {
	public CVTException(String catalog, String key, Object... args) {
		super(MessageFormat.format(ResourceBundle.getBundle(catalog).getString(key), args));
	}
}
