package sh.cou.aperturo.app

import uniffi.apertura_ffi.TreeNode

/** One column of the sheet: its id, label and cell nodes. */
internal data class SheetColumn(
    val id: String,
    val label: String,
    val cells: List<TreeNode>,
)
