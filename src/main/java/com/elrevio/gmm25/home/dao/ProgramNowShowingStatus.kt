/*
 * Wraps one nullable ProgramNowShowing under the JSON key programNowShowing.
 */
package com.elrevio.gmm25.home.dao

import com.google.gson.annotations.SerializedName

data class ProgramNowShowingStatus(

    @SerializedName("programNowShowing")
    val programNowShowing: ProgramNowShowing? = null
)
