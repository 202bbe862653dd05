package com.elrevio.gmm25.custom.extensions

import kotlin.reflect.KClass

val <T : Any> T.kotlinClass: KClass<out T>
    get() = this::class
