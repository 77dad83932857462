package sh.cou.aperturo.app

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Records a peer as currently typing. Each call restarts a 4 s timer
 *  that clears the indicator once it runs out. */
internal fun startChatTyping(model: AppViewModel, userId: String) {
    model._chatTyping.value = userId
    // Cancel the previous timer so it can't clear this newer typist before 4 s.
    model.typingClearJob?.cancel()
    model.typingClearJob = model.viewModelScope.launch {
        delay(4000L)
        model._chatTyping.value = null
    }
}
