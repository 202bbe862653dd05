package com.elrevio.gmm25.ui.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.elrevio.gmm25.message.item.ChatMessage

/** A chat message pushed while the app is open, for the chat room. */
class ReceivedMessageViewModel : ViewModel() {
    val receivedMessage = MutableLiveData<ChatMessage>()
}
