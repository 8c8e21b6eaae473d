package com.cybelix.app.ui.chart

/**
 * Values run from shortest to longest span.
 */
internal enum class AgeUnit {
    DAYS, WEEKS, MONTHS, YEARS
}
