package cn.fenletro.hrbp.widget.multitype.library;

/**
 * Marker for the objects a MultiTypeAdapter shows. The item's class picks the ItemViewProvider
 * registered for it.
 */
public interface Item {
}
