package com.cybelix.app.ui.children

import com.cybelix.app.data.local.ChildEntity

// Item key for the children list: the child's id.
internal object ChildIdSelector : (ChildEntity) -> Any {
    /**
     * Ids must be unique within the list, because Compose lazy lists throw on duplicate keys.
     */
    override fun invoke(child: ChildEntity): Any = child.id
}
