/*
 * Builds the form fields for the cookie save call as a mutable map. UUID and token are read from
 * the current ProfileAuth profile at construction, and accept_condition is fixed at 1.
 */
package com.elrevio.gmm25.network.params

import com.elrevio.gmm25.profile.ProfileAuth

class SaveRequest(name: String, parent: String, relation: String)
    : HashMap<String, String>(mapOf(
            "a" to "save",
            "UUID" to ProfileAuth.profile.androidId,
            "token" to ProfileAuth.profile.token,
            "accept_condition" to "1",
            "name" to name,
            "parent_name" to parent,
            "relationship" to relation
    ))
