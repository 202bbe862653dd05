// Stand-in for the app's backend server (a stand-in, not the real server): command-line entry point.
package stub.backend

/** Starts the stand-in on args[0] (default 8443) and blocks until the process is stopped. */
fun main(args: Array<String>) {
    val server = BackendServer(args.getOrNull(0)?.toIntOrNull() ?: 8443).start()
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("Stand-in backend listening on ${server.baseUrl}")
    Thread.currentThread().join()
}
