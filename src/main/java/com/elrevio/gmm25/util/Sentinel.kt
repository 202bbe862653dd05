package com.elrevio.gmm25.util

object Sentinel {
    /** The enum constant at [ordinal], e.g. an adapter's view type back to its ItemType. */
    inline fun <reified T : Enum<T>> getExhaustively(ordinal: Int): T = enumValues<T>()[ordinal]
}
