/*
 * Network connection states, used to handle work while offline.
 */
package com.pellenix.pda.mindyunscanning

//网络状态（用于处理无网络状态时的业务）
enum class NetWorkStatusEnum(value: Int) {
    NETWORK_NONE(0),
    NETWORK_MOBILE(1),
    NETWORK_WIFI(2)
}
