/*
 * Returns true only when the stored marker equals the value the agreement dialog saves on
 * acceptance.
 */
package com.sina.vdisk2.ui.privacy

import com.sina.mail.lib.common.utils.SpUtils

fun isPrivacyProtocolAgreed(): Boolean {
    return SpUtils.getSpValue(
        "channel_privacy_protocol",
        "privacyProtocolShow2022",
        ""
    ) == "20220403"
}
