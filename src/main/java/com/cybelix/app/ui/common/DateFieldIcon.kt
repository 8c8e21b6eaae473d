/*
 * Draws the Material filled date-range icon for date fields.
 */
package com.cybelix.app.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun DateFieldIcon() {
    // A null description marks the icon decorative, so screen readers skip it.
    Icon(Icons.Filled.DateRange, contentDescription = null)
}
