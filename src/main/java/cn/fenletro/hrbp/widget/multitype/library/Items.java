/*
 * A plain ArrayList of Item with no added behaviour, used as an adapter's backing list.
 */
package cn.fenletro.hrbp.widget.multitype.library;

import java.util.ArrayList;

/**
 * The list a MultiTypeAdapter shows. The adapter keeps the instance it is given, so changes made
 * here appear after notifyDataSetChanged.
 */
public class Items extends ArrayList<Item> {

    public Items() {
        super();
    }
}
