/*
 * Carries one text value, which may be null.
 */
package com.elrevio.gmm25.ui.vod.event

class VodStringEvent(val text: String?)
