/*
 * Declares an empty class with no members, state or behavior.
 */
package com.elrevio.gmm25.ui.profile.avatar

class ProfileAvatarHolder
