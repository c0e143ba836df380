/*
 * Groups the sort orders, listing filters and explore-or-search modes that configure a file list.
 */
package com.sina.vdisk2.ui.file

class FileListOption {
    enum class OrderBy {
        NAME,
        TIME
    }
    enum class Filter {
        ALL,
        FOLDER,
        KEYWORD
    }
    enum class Mode {
        EXPLORE,
        SEARCH
    }
}
