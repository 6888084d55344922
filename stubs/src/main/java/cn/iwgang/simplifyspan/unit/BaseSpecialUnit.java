/**
 * Stand-in for SimplifySpan's unit.BaseSpecialUnit: a piece of text that SimplifySpanBuild
 * appends with its own spans.
 */
package cn.iwgang.simplifyspan.unit;

public abstract class BaseSpecialUnit {

    protected final String text;

    protected BaseSpecialUnit(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }
}
