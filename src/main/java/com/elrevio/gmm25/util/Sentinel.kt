package com.elrevio.gmm25.util

object Sentinel
