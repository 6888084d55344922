/**
 * Stand-in for RongCloud IMKit's AndroidEmoji. The kit swaps emoji characters for its own emoji
 * images; the stand-in has no such images and the system font draws emoji, so the text is left
 * as it is.
 */
package io.rong.imkit.emoticon;

import android.text.Spannable;

public class AndroidEmoji {

    public static void ensure(Spannable spannable) {
    }
}
