/*
 * Gson model of one tab: an id, a name and its list of ScheduleDao entries, any of which may be
 * null.
 */
package com.elrevio.gmm25.schedule

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class TabScheduleDao(@SerializedName("tabID") val tabID : String?,
                          @SerializedName("tabName")   val tabName: String?,
                          @SerializedName("tabData")   val tabData: ArrayList<ScheduleDao>?)
