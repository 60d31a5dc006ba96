package com.ralvavan.library.tincan;

import java.util.Locale;

/**
 * Language tags of the xAPI texts.
 */
public class TincanLocaleUtils {

    /**
     * BCP 47 tag of the device language, e.g. "fr-FR".
     */
    public static String makeDefaultLanguageTag() {
        return Locale.getDefault().toLanguageTag();
    }
}
