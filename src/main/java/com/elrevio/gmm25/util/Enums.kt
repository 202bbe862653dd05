package com.elrevio.gmm25.util

object Enums {
    /** The enum constant at [ordinal], e.g. an adapter's view type back to its ItemType. */
    inline fun <reified T : Enum<T>> fromOrdinal(ordinal: Int): T = enumValues<T>()[ordinal]
}
