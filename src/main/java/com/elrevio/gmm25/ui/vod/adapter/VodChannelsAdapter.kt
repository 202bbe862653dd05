package com.elrevio.gmm25.ui.vod.adapter

/**
 * The player screen's playlist: VodGridAdapter's VodPlayView rows, clicked as (item, position).
 */
typealias VodChannelsAdapter = VodGridAdapter
