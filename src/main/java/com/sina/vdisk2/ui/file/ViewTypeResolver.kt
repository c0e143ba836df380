package com.sina.vdisk2.ui.file

object ViewTypeResolver : (Int, Any?) -> Int {

    override fun invoke(position: Int, item: Any?): Int {
        // View types are 1 for FileModel, 2 for AdSlot, and 3 for anything else, including null
        // and the empty-list placeholder FileModel.EMPTY. The position is ignored.
        return when (item) {
            FileModel.EMPTY -> 3
            is FileModel -> 1
            is com.sina.vdisk2.ui.ad.AdSlot -> 2
            else -> 3
        }
    }
}
