/*
 * Sex of a child, stored in children by constant name.
 */
package com.cybelix.app.data.local

enum class Sex { BOY, GIRL }
