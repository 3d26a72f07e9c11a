/*
 * Emptiness test that accepts null; whitespace counts as content.
 */
package io.soft.videovoicechanger.Voice_Changer.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
