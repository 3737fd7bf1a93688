package org.zalmerel.exception;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Looks up localized messages in resource bundles. */
public final class MessageLocalizer {

	private MessageLocalizer() {
	}

	/** Returns the bundle's message for the key in the given locale. */
	public static String toLocalizedMessage( Class<?> aResourceClass, String aBundleName, String aKey, String aFallback, Locale aLocale ) {
		try {
			// A null locale means the JVM default; the resource class's loader finds bundles
			// packed with that class.
			return ResourceBundle.getBundle( aBundleName, aLocale != null ? aLocale : Locale.getDefault(), aResourceClass.getClassLoader() ).getString( aKey );
		}
		catch ( MissingResourceException e ) {
			// Every caller supplies a fallback, so a missing bundle or key is not an error.
			return aFallback;
		}
	}
}
