/*
 * Builds server URLs from a host that is read again on every access, so a changed system property
 * counts from the next read. Paths are appended directly, so the host needs its trailing slash.
 */
package com.evdanex.qiyou.config

/**
 * Server addresses. The host comes from the system property "qiyou.host" (default: this machine).
 */
object API {
    val DOMAIN: String get() = System.getProperty("qiyou.host", "http://127.0.0.1:8080/")
    val CHECK_VERSION_URL: String get() = DOMAIN + "Api/Home/version"
    val BACKUP_GET_HOST_URL: String get() = DOMAIN + "backup.html"
    const val BACKUP_GET_HOST_URL_MATCH_TAG = "#qiyou#"
}
