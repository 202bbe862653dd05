/*
 * Gives the API base URL: the api.baseUrl system property, else a fixed default.
 */
package com.elrevio.gmm25.network

object ApiConfig {
    val baseUrl: String
        get() {
            return System.getProperty("api.baseUrl") ?: "https://tvchannel.example/firebase/"
        }
}
