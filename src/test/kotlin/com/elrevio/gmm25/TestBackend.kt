package com.elrevio.gmm25

import stub.backend.BackendServer

/** Starts the stand-in backend once per class loader and points the app's ApiConfig.baseUrl at it. */
object TestBackend {
    val server: BackendServer by lazy {
        BackendServer().start().also { System.setProperty("api.baseUrl", it.baseUrl) }
    }

    fun start() = server
}
