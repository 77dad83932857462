/*
 * Converts a List of TreeNode to and from a byte buffer. The layout is an Int count followed by
 * each node in order, and FfiConverterTypeTreeNode handles every node.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeTreeNode: FfiConverterRustBuffer<List<TreeNode>> {
    override fun read(buf: ByteBuffer): List<TreeNode> {
        val len = buf.getInt()
        // An empty list is encoded as a count of 0 and nothing else.
        return List<TreeNode>(len) {
            FfiConverterTypeTreeNode.read(buf)
        }
    }

    override fun allocationSize(value: List<TreeNode>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeTreeNode.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TreeNode>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeTreeNode.write(it, buf)
        }
    }
}
