package com.elrevio.gmm25.network

object ApiConfig {
    val baseUrl: String
        get() {
            return "https://tvchannel.example/firebase/"
        }
}
