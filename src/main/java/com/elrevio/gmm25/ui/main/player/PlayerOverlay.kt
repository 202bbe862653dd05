package com.elrevio.gmm25.ui.main.player

/** The live player's controller; the home player only keeps one. */
class PlayerOverlay
