/*
 * Turns the text of the effects file into VoiceEffect objects, all or nothing: one bad line makes
 * the whole result empty, so callers never get part of a list.
 */
package io.soft.videovoicechanger.Voice_Changer.data;

import io.soft.videovoicechanger.Voice_Changer.model.VoiceEffect;

import java.util.ArrayList;

/**
 * Reads effects.dat: one effect a line, "name,pitch,rate,reverb,echo,flanger,filter,amplify".
 * Blank lines and lines starting with # are skipped.
 */
public class EffectParser {

    /**
     * Returns an empty list when the text is missing or any line is malformed.
     */
    public static ArrayList<VoiceEffect> parseEffects(String text) {
        ArrayList<VoiceEffect> effects = new ArrayList<>();
        if (text == null) {
            return effects;
        }
        try {
            // Splitting on \n alone leaves a \r at CRLF line ends; trim removes it.
            for (String line : text.split("\n")) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                // split drops trailing empty fields, so "a,1,2,3,4,5,6," gives 7 fields and is
                // rejected, and so is a line with a ninth field.
                String[] f = line.split(",");
                if (f.length != 8 || f[0].trim().length() == 0) {
                    return new ArrayList<>();
                }
                // Fields go to the constructor in file order; spaces around the numbers are
                // accepted because parseFloat ignores leading and trailing whitespace.
                effects.add(new VoiceEffect(f[0].trim(), Float.parseFloat(f[1]), Float.parseFloat(f[2]), Float.parseFloat(f[3]),
                        Float.parseFloat(f[4]), Float.parseFloat(f[5]), Float.parseFloat(f[6]), Float.parseFloat(f[7])));
            }
        } catch (NumberFormatException e) {
            // A value that is not a number, such as "high", also empties the result.
            return new ArrayList<>();
        }
        return effects;
    }
}
