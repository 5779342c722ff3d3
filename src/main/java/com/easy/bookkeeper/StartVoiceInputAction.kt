package com.easy.bookkeeper

import android.content.Intent

/**
 * No-argument wrapper that hands the launcher and context to startVoiceInput when triggered.
 */
internal class StartVoiceInputAction(
    private val voiceLauncher:
            androidx.activity.compose.ManagedActivityResultLauncher<
                    Intent,
                    androidx.activity.result.ActivityResult>,
    private val context: android.content.Context
) : () -> Unit {

    override fun invoke() {
        startVoiceInput(voiceLauncher, context)
    }
}
