/*
 * Makes random opaque colours: each call draws three channel values from one shared Random and
 * packs them with Color.rgb into an ARGB int whose alpha is always 255.
 */
package cn.fenletro.hrbp.utils;

import android.graphics.Color;

import java.util.Random;

/**
 * Colour helpers.
 */
public class ColorUtils {

    private static final Random RANDOM = new Random();

    /**
     * An opaque colour of random hue; each channel stays between 40 and 220, so the colour is
     * neither near white nor near black and shows on the light pages.
     */
    public static int randomColor() {
        return Color.rgb(40 + RANDOM.nextInt(181), 40 + RANDOM.nextInt(181), 40 + RANDOM.nextInt(181));
    }
}
