package com.elrevio.gmm25.common.adapter;

import com.elrevio.gmm25.itemtype.ItemType;

// ItemType under the name the *SwitchMap tables use: the same constants, so their ordinals agree.
public final class ItemViewType {
    public static final ItemType PROGRESS = ItemType.PROGRESS;
    public static final ItemType ITEM = ItemType.ITEM;
    public static final ItemType ITEM_1 = ItemType.ITEM_1;
    public static final ItemType ITEM_2 = ItemType.ITEM_2;
    public static final ItemType ITEM_3 = ItemType.ITEM_3;
    public static final ItemType ITEM_4 = ItemType.ITEM_4;
    public static final ItemType ITEM_5 = ItemType.ITEM_5;

    private ItemViewType() {
    }

    public static ItemType[] values() {
        return ItemType.values();
    }
}
