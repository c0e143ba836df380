package com.sina.vdisk2.ui.ad

/**
 * 广告位描述类
 */
class AdSlot(val adSlotId: String)
