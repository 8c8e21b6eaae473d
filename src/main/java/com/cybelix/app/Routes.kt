/*
 * Holds the navigation route patterns and the helpers that fill in their placeholders. Each helper
 * must produce a path that matches its pattern.
 */
package com.cybelix.app

object Routes {
    const val CHILD_LIST = "children"
    const val CHILD_DETAIL = "child_detail/{childId}"
    const val CHILD_FORM = "child_form"
    const val CHILD_FORM_EDIT = "child_form?childId={childId}"
    const val MEASUREMENT_FORM = "measurement_form/{childId}?measurementId={measurementId}"

    fun childDetail(childId: String) = "child_detail/$childId"
    fun childFormEdit(childId: String) = "child_form?childId=$childId"
    /**
     * Omits the query when measurementId is null, e.g. measurementForm("a1") yields
     * "measurement_form/a1".
     */
    fun measurementForm(childId: String, measurementId: String? = null) =
        "measurement_form/$childId" + if (measurementId != null) "?measurementId=$measurementId" else ""
}
