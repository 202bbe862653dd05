/*
 * An empty interface with no members; implementing it only tags a type.
 */
package com.elrevio.gmm25.custom.fragment

interface FragmentStateMarker
