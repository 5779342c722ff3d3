/*
 * Holds release details for an update: version code and name, title, change log and package
 * download URL.
 */
package com.easy.bookkeeper

data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val title: String,
    val changeLog: String,
    val apkUrl: String
)
