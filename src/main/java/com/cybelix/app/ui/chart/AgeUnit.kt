package com.cybelix.app.ui.chart

/**
 * Private, so usable only inside this file; values run from shortest to longest span.
 */
private enum class AgeUnit {
    DAYS, WEEKS, MONTHS, YEARS
}
