package com.easy.bookkeeper

/**
 * Copies each edit into the holder as-is, with no filtering or trimming.
 */
internal class UnifiedInputTextChanged(
    private val unifiedInput: androidx.compose.runtime.MutableState<String>
) : Function1<String, Unit> {

    override fun invoke(it: String) {
        unifiedInput.value = it
    }
}
