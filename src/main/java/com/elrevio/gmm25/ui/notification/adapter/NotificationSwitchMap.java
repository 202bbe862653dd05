/*
 * Maps ItemViewType ordinals to small ints in two tables. The first gives PROGRESS 1 and ITEM 2;
 * the second gives only ITEM 1, leaving all other constants at 0.
 */
package com.elrevio.gmm25.ui.notification.adapter;

import com.elrevio.gmm25.common.adapter.ItemViewType;

// Ordinal lookup tables for switches over ItemViewType.
public final class NotificationSwitchMap {
    public static final int[] $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType = new int[ItemViewType.values().length];
    public static final int[] $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType$;

    static {
        $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType[ItemViewType.PROGRESS.ordinal()] = 1;
        $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType[ItemViewType.ITEM.ordinal()] = 2;
        // The final field is assigned once, here in the static block.
        $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType$ = new int[ItemViewType.values().length];
        $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType$[ItemViewType.ITEM.ordinal()] = 1;
    }

}
