package com.elrevio.gmm25.ui.schedule.state

class ActiveFlag(val isActive: Boolean)
