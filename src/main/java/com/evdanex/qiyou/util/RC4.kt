/*
 * Decrypts hex text with RC4. The trimmed input is read two hex digits per byte, and the key's
 * character codes drive the key schedule. The keystream is XORed over the bytes, and the result is
 * decoded as UTF-8.
 */
package com.evdanex.qiyou.util

/** RC4 over hex text: the server sends its hosts as hex(RC4(host)). */
object RC4 {
    @JvmStatic
    fun decrypt(data: String, key: String): String {
        val input = data.trim().chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        val s = IntArray(256) { it }
        var j = 0
        for (i in 0 until 256) {
            // The key must not be empty, because its length is the modulus; characters repeat
            // cyclically over the 256 steps.
            j = (j + s[i] + key[i % key.length].code) and 0xff
            s[i] = s[j].also { s[j] = s[i] }
        }
        var i = 0
        j = 0
        val out = ByteArray(input.size) { n ->
            i = (i + 1) and 0xff
            j = (j + s[i]) and 0xff
            s[i] = s[j].also { s[j] = s[i] }
            (input[n].toInt() xor s[(s[i] + s[j]) and 0xff]).toByte()
        }
        return String(out, Charsets.UTF_8)
    }
}
