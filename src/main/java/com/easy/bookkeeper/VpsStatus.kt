/*
 * Holds a server status snapshot: status, IP, uptime, memory and disk, all as strings.
 */
package com.easy.bookkeeper

data class VpsStatus(
    val status: String,
    val ip: String,
    val uptime: String,
    val memory: String,
    val disk: String
)
