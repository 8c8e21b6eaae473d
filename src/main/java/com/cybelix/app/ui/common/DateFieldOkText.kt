/*
 * Shows the fixed label "OK" as text; callable only within a RowScope.
 */
package com.cybelix.app.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.DateFieldOkText() {
    Text("OK")
}
