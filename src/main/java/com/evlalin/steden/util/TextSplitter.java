package com.evlalin.steden.util;

public class TextSplitter {

    /**
     * Breaks the text at the space nearest its middle, so both lines are about equally long; for
     * example "Two drinks for the price of one" becomes "Two drinks for\nthe price of one". Text
     * without a space, or null, comes back unchanged.
     */
    public static String splitIntoTwoLines(String text) {
        if (text == null) {
            return null;
        }
        int middle = text.length() / 2;
        // lastIndexOf searches back from the middle and indexOf searches forward; both include the
        // middle position itself.
        int before = text.lastIndexOf(' ', middle);
        int after = text.indexOf(' ', middle);
        int split;
        if (before < 0) {
            split = after;
        } else if (after < 0) {
            split = before;
        } else {
            // On a tie the earlier space wins, so the first line is the shorter one.
            split = (middle - before <= after - middle) ? before : after;
        }
        if (split < 0) {
            return text;
        }
        // The chosen space is replaced by the line break.
        return text.substring(0, split) + "\n" + text.substring(split + 1);
    }
}
