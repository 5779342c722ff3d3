/*
 * Wraps startVoiceInput as a no-argument callback, holding the activity result launcher and
 * context it passes on each time it is invoked.
 */
package com.easy.bookkeeper

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult

internal class StartVoiceInputAction(
    private val voiceLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val context: Context
) : () -> Unit {

    override fun invoke() {
        startVoiceInput(voiceLauncher, context)
    }
}
