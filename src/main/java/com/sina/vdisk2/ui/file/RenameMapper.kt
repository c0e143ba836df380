/*
 * Maps each file model to a Maybe that shows a rename dialog when subscribed and yields the model
 * with its new name.
 */
package com.sina.vdisk2.ui.file

import io.reactivex.Maybe
import io.reactivex.functions.Function
import kotlin.Pair

class RenameMapper(private val fragment: FileListFragment) :
        Function<FileModel, Maybe<Pair<FileModel, String>>> {

    override fun apply(model: FileModel): Maybe<Pair<FileModel, String>> {
        return Maybe.create(RenameSource(fragment, model))
    }
}
