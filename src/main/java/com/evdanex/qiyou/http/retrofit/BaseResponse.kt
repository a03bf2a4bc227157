/*
 * Generic envelope that Gson fills for every form endpoint; code stays 0 when the server omits it.
 */
package com.evdanex.qiyou.http.retrofit

/** The server's wrapper around every answer but the version one; code 200 is success. */
class BaseResponse<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}
