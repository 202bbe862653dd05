/*
 * Carries the loading state that the VOD grid's scroll listener posts over RxBus.
 */
package com.elrevio.gmm25.ui.vod.event

class VodLoadingEvent(val isLoading: Boolean)
