/*
 * Renders the current children list into a lazy list, one ChildCard per entity keyed by its id,
 * and passes a tapped child's id to onOpenChild.
 */
package com.cybelix.app.ui.children

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State

import com.cybelix.app.data.local.ChildEntity

private fun childKey(child: ChildEntity): String = child.id

private class ChildListItems(
    private val children: State<List<ChildEntity>>,
    private val onOpenChild: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Reads the state once, so the count, keys and items all index the same list snapshot.
        val list = children.value
        // Keys are child ids, so the list must not hold two children with the same id.
        lazyColumn.items(
            count = list.size,
            key = { index -> childKey(list[index]) },
            contentType = { null },
        ) { index ->
            val entity = list[index]
            ChildCard(entity = entity, onClick = { onOpenChild(entity.id) })
        }
    }
}
