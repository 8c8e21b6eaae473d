/*
 * Update details that UpdateChecker returns when the manifest reports a newer versionCode.
 */
package com.cybelix.app.data.remote

data class UpdateInfo(
    val versionName: String,
    val notes: String,
    val apkUrl: String,
    val downloadPageUrl: String
)
