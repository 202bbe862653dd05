package com.elrevio.gmm25.custom.naviation

/** A parent fragment that hosts MainToolbarFragments may implement this; nothing more is asked of it. */
interface FragmentNavigation
