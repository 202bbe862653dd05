/*
 * Holds two ItemViewType ordinal tables filled at class load. The first numbers PROGRESS, ITEM_2,
 * ITEM_3, ITEM_4 and ITEM_5 as 1 to 5. The second leaves out PROGRESS and numbers ITEM_2 to ITEM_5
 * as 1 to 4.
 */
package com.elrevio.gmm25.ui.vod.adapter;

import com.elrevio.gmm25.common.adapter.ItemViewType;

// Ordinal lookup tables for switches over ItemViewType.
public final class VodEpisodeSwitchMap {
    public static final int[] $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType = new int[ItemViewType.values().length];
    public static final int[] $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType$;

    static {
        $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType[ItemViewType.PROGRESS.ordinal()] = 1;
        $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType[ItemViewType.ITEM_2.ordinal()] = 2;
        $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType[ItemViewType.ITEM_3.ordinal()] = 3;
        $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType[ItemViewType.ITEM_4.ordinal()] = 4;
        $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType[ItemViewType.ITEM_5.ordinal()] = 5;
        $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType$ = new int[ItemViewType.values().length];
        // Numbers here sit one lower than in the first table: ITEM_3 reads 3 there but 2 here. A
        // lookup must therefore use the table its switch was written against.
        $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType$[ItemViewType.ITEM_2.ordinal()] = 1;
        $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType$[ItemViewType.ITEM_3.ordinal()] = 2;
        $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType$[ItemViewType.ITEM_4.ordinal()] = 3;
        $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType$[ItemViewType.ITEM_5.ordinal()] = 4;
    }
}
