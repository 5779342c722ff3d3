/*
 * Converts an integer percent state to a fraction, so 45 gives 0.45.
 */
package com.easy.bookkeeper

import androidx.compose.runtime.MutableIntState

class DownloadProgressFraction(
    private val downloadProgress: MutableIntState
) : () -> Float {
    override fun invoke(): Float {
        return downloadProgress.intValue.toFloat() / 100f
    }
}
