/*
 * Holds one table indexed by ItemViewType ordinal and set at class load: ITEM reads 1, PROGRESS
 * reads 2, and other constants read the default 0.
 */
package com.elrevio.gmm25.ui.vod.viewmodel;

import com.elrevio.gmm25.common.adapter.ItemViewType;

// Ordinal lookup table for switches over ItemViewType.
public final class VodStateSwitchMap {
    public static final int[] $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType = new int[ItemViewType.values().length];

    static {
        $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType[ItemViewType.ITEM.ordinal()] = 1;
        $SwitchMap$com$gmm$gmm25$common$adapter$ItemViewType[ItemViewType.PROGRESS.ordinal()] = 2;
    }
}
