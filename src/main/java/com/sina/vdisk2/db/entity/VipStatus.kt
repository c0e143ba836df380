package com.sina.vdisk2.db.entity

/**
 * Declaration order sets each constant's ordinal, so inserting or reordering constants shifts the
 * ordinals.
 */
enum class VipStatus {
    // 对用户显示
    VISIBLE,
    // 会员已到期
    EXPIRED,
    // 对用户不显示
    INVISIBLE,
    // 续费状态
    RENEWAL
}
