/*
 * Opens the VPS dialog in a loading state at once, then fetches the status in a coroutine on the
 * given scope, storing it and clearing the loading flag when done.
 */
package com.easy.bookkeeper

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun VpsSyncClick(
    coroutineScope: CoroutineScope,
    showVpsDialog: MutableState<Boolean>,
    isLoadingVps: MutableState<Boolean>,
    vpsStatus: MutableState<VpsStatus?>
) {
    showVpsDialog.value = true
    isLoadingVps.value = true
    coroutineScope.launch {
        val status = VpsSyncManager.getVpsInfo()
        vpsStatus.value = status
        isLoadingVps.value = false
    }
}
