/*
 * Shows the fixed label "Annuler" as text; callable only within a RowScope.
 */
package com.cybelix.app.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.DateFieldCancelText() {
    Text("Annuler")
}
