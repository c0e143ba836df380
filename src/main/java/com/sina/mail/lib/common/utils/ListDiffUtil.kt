/*
 * Computes a keyed diff between two lists and reports it through callbacks rather than returning a
 * result. Old items are indexed by key in a map. Each new item is then matched by key, and matched
 * keys are removed. Whatever remains in the map is reported as removed. All indices passed to
 * callbacks are positions in the original lists and are never shifted. For example, old [a,b,c]
 * and new [b,d] give: the b check (old 1, new 0), d inserted at 1, a removed at 0, c removed at 2.
 */
package com.sina.mail.lib.common.utils

import kotlin.jvm.JvmStatic

class ListDiffUtil {
    /**
     * oldKey and newKey must return equal strings for the same entity, or it is reported as one
     * removal plus one insertion.
     */
    interface DiffCallback<in L, in R> {

        fun oldKey(item: L): String

        fun newKey(item: R): String

        fun onInserted(index: Int, item: R)

        fun onRemoved(index: Int, item: L)

        fun isUnchanged(oldIdx: Int, oldItem: L, newIdx: Int, newItem: R): Boolean

        fun onChanged(oldIdx: Int, oldItem: L, newIdx: Int, newItem: R)
    }

    private class IndexedItem<out T>(val index: Int, val item: T)

    companion object {
        @JvmStatic
        fun <L, R> diff(oldList: List<L>, newList: List<R>, callback: DiffCallback<L, R>) {

            val indexedList = mutableMapOf<String, IndexedItem<L>>()

            repeat(oldList.size) {
                // When two old items share a key, the later one overwrites the earlier, and the
                // earlier is never reported at all.
                indexedList[callback.oldKey(oldList[it])] = IndexedItem(it, oldList[it])
            }

            repeat(newList.size) {

                val newItem = newList[it]

                val matchedKey = callback.newKey(newItem).let { newItemKey ->

                    if (!indexedList.containsKey(newItemKey)) {

                        callback.onInserted(it, newItem)

                        null
                    } else {

                        indexedList[newItemKey]!!.also { oldItem ->

                            if (!callback.isUnchanged(oldItem.index, oldItem.item, it, newItem)) {
                                callback.onChanged(oldItem.index, oldItem.item, it, newItem)
                            }
                        }

                        newItemKey
                    }
                }

                if (matchedKey != null) {
                    // Removing the key marks it as consumed, so a second new item with the same
                    // key is reported as inserted.
                    indexedList.remove(matchedKey)
                }
            }

            // Removals fire after every insert and change, in the old keys' insertion order.
            indexedList.entries.forEach { leftOver ->
                callback.onRemoved(leftOver.value.index, leftOver.value.item)
            }
        }
    }
}
