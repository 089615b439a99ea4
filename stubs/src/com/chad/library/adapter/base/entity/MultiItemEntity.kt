// Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity (no registry serves the library):
// a list item that names the layout type it is shown with.
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
