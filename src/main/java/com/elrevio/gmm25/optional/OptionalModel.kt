/*
 * Wraps one value of type M, which may itself be a nullable type.
 */
package com.elrevio.gmm25.optional

data class OptionalModel<M>(val value: M)
