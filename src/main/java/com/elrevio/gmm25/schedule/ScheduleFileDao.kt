/*
 * Gson model holding a single nullable fileDownload string.
 */
package com.elrevio.gmm25.schedule

import com.google.gson.annotations.SerializedName

data class ScheduleFileDao(@SerializedName("fileDownload") val fileDownload : String?)
