/*
 * Names six HTTP error codes; fromCode returns the matching constant, or null when none matches.
 */
package com.elrevio.gmm25.network

enum class StatusCode(val code: Int) {
    CODE_400(400),
    CODE_401(401),
    CODE_403(403),
    CODE_404(404),
    CODE_500(500),
    CODE_503(503);

    companion object {
        fun fromCode(code: Int) = values().firstOrNull { it.code == code }
    }
}
