/*
 * Content-type function that gives every item the same null type, whatever the item is.
 */
package com.cybelix.app.ui.measurements

object NullItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
