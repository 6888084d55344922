/*
 * Callback for the index a wheel picker settles on. Because of the default chain, an
 * implementation may override either method and still be called.
 */
package cn.fenletro.hrbp.widget.pickview;

/**
 * Hears the item a LoopView settles on. LoopView calls onItemSelected, which by default passes the
 * index on to onItemSelect, so a listener may override either name.
 */
public interface LoopListener {

    default void onItemSelected(int index) {
        onItemSelect(index);
    }

    default void onItemSelect(int index) {
    }
}
