/*
 * Converts tags by regex, for example "<s#012>" to "<012>", and "< 012 >" back to "<s#012>".
 */
package com.zenvitor.language.android.help_classes.smiles;

public class SmileTags {
    public static String toPlainTag(String tag) {
        return tag.replaceAll("(<)s#(\\d{3}>)", "$1$2");
    }

    public static String toSmileTag(String tag) {
        return tag.replaceAll("(<)\\s?(\\d{3})\\s?(>)", "$1s#$2$3");
    }
}
