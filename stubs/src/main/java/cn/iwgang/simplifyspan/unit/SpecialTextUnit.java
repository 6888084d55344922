/**
 * Stand-in for SimplifySpan's unit.SpecialTextUnit: text with its own colour (b), size in sp (a)
 * and an optional clickable part (a(SpecialClickableUnit)); the names are the minified ones the
 * app calls.
 */
package cn.iwgang.simplifyspan.unit;

public class SpecialTextUnit extends BaseSpecialUnit {

    private int textColor;
    private boolean hasTextColor;
    private float textSizeSp;
    private SpecialClickableUnit clickableUnit;

    public SpecialTextUnit(String text) {
        super(text);
    }

    /** Sets the text colour. */
    public SpecialTextUnit b(int textColor) {
        this.textColor = textColor;
        this.hasTextColor = true;
        return this;
    }

    /** Sets the text size in sp. */
    public SpecialTextUnit a(float textSizeSp) {
        this.textSizeSp = textSizeSp;
        return this;
    }

    /** Makes this text clickable. */
    public SpecialTextUnit a(SpecialClickableUnit clickableUnit) {
        this.clickableUnit = clickableUnit;
        return this;
    }

    public boolean hasTextColor() {
        return hasTextColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSizeSp;
    }

    public SpecialClickableUnit getClickableUnit() {
        return clickableUnit;
    }
}
