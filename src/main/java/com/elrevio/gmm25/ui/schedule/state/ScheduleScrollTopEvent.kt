/*
 * Event holding one flag, topVisible, set by whoever posts it.
 */
package com.elrevio.gmm25.ui.schedule.state

class ScheduleScrollTopEvent(val topVisible: Boolean)
