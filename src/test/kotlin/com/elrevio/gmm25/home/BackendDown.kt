package com.elrevio.gmm25.home

import com.elrevio.gmm25.TestApp
import stub.backend.BackendServer

private var restarted: BackendServer? = null

/** Runs [block] while the stand-in backend is down, then brings it back on the same port. */
fun whileBackendDown(block: () -> Unit) {
    val server = restarted ?: TestApp.server
    val port = server.port
    server.stop()
    try {
        block()
    } finally {
        restarted = BackendServer(port).start()
    }
}
