/*
 * Returns the runtime KClass of a value, which may be a subclass of T.
 */
package com.elrevio.gmm25.custom.extensions

import kotlin.reflect.KClass

fun <T : Any> getKotlinClass(value: T): KClass<out T> = value::class
