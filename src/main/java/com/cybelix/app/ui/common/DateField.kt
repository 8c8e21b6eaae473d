/*
 * Shows a date as day/month/year text and lets the user change it only through a date picker
 * dialog, reporting the pick through onDateChange. The date crosses into the picker as
 * UTC-midnight milliseconds and comes back through UTC, so the chosen day is not shifted by the
 * device's time zone.
 */
package com.cybelix.app.ui.common

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/** A read-only date field; its calendar icon opens a date picker dialog. */
@Composable
fun DateField(label: String, date: LocalDate, onDateChange: (LocalDate) -> Unit, modifier: Modifier = Modifier) {
    var showPicker by remember { mutableStateOf(false) }
    // Typing is ignored; the shown date changes only when the caller passes a new date.
    OutlinedTextField(
        value = date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
        onValueChange = {},
        readOnly = true,
        label = { Text(label) },
        trailingIcon = { IconButton(onClick = { showPicker = true }) { DateFieldIcon() } },
        modifier = modifier,
    )
    // The picker state is created each time the dialog opens, so it starts on the current date.
    // Epoch day 1 becomes 86,400,000 ms and converts back to epoch day 1.
    if (showPicker) {
        // The picker works in UTC milliseconds.
        val state = rememberDatePickerState(
            initialSelectedDateMillis = date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        )
        DatePickerDialog(
            onDismissRequest = { showPicker = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let {
                        // With nothing selected, the date stays as it was, but the dialog still
                        // closes.
                        onDateChange(Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate())
                    }
                    showPicker = false
                }) { DateFieldOkText() }
            },
            dismissButton = { TextButton(onClick = { showPicker = false }) { DateFieldCancelText() } },
        ) {
            DatePicker(state = state)
        }
    }
}
