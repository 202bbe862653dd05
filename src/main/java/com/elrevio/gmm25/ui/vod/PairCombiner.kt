/*
 * RxJava BiFunction that packs a banner response and a continue-watching response into one Pair.
 * This lets Single.zip emit both results together without unwrapping or checking either one.
 */
package com.elrevio.gmm25.ui.vod

import com.elrevio.gmm25.vod.banner.VodBannerDao
import com.elrevio.gmm25.vod.watching.VodWatchingStatusDao
import io.reactivex.functions.BiFunction
import retrofit2.Response

internal object PairCombiner :
    BiFunction<Response<VodBannerDao>, Response<VodWatchingStatusDao>,
            Pair<Response<VodBannerDao>, Response<VodWatchingStatusDao>>> {
    override fun apply(
        t1: Response<VodBannerDao>,
        t2: Response<VodWatchingStatusDao>
    ): Pair<Response<VodBannerDao>, Response<VodWatchingStatusDao>> {
        return Pair(t1, t2)
    }
}
