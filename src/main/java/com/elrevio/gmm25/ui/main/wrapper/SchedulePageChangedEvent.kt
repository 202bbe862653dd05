package com.elrevio.gmm25.ui.main.wrapper

/** RxBus event: the schedule's page changed, so the shown page reloads if it has nothing. */
class SchedulePageChangedEvent
