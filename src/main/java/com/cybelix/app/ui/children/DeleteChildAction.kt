/*
 * Hides the delete confirmation, then deletes the child and its measurements in a coroutine on the
 * given scope, and leaves the screen once that finishes.
 */
package com.cybelix.app.ui.children

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.cybelix.app.CybeLixApp
import com.cybelix.app.data.local.ChildEntity
import com.cybelix.app.data.local.MeasurementEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteChildAction(
    private val scope: CoroutineScope,
    private val showDeleteConfirm: MutableState<Boolean>,
    private val app: CybeLixApp,
    private val child: ChildEntity,
    private val onBack: () -> Unit,
    private val measurements: State<List<MeasurementEntity>>,
) : () -> Unit {
    override fun invoke() {
        // The confirmation flag is cleared synchronously, before the launched deletion starts
        // suspending.
        showDeleteConfirm.value = false
        scope.launch { DeleteChildBlock(app, child, onBack, measurements).run() }
    }
}
