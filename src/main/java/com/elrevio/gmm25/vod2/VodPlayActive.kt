/*
 * Holds a position number with a VodPlay; both are var, so one instance can be updated in place.
 */
package com.elrevio.gmm25.vod2

data class VodPlayActive(
    var position: Int,
    var data: VodPlay?
) {
    override fun toString(): String {
        return "VodPlayActiveDao(" +
                "position=$position, " +
                "data=$data)"
    }
}
