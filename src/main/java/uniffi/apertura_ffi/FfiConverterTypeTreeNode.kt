/*
 * Serializes a TreeNode as eleven fields in one fixed order shared by read, allocationSize and
 * write: id, label, order, pageType, icon, color, kind, childCount, metaJson, parentId, updatedAt.
 * read hands the decoded values to the constructor by position. Adding, removing or moving a field
 * therefore means changing all three methods and the constructor call at the same position.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeTreeNode: FfiConverterRustBuffer<TreeNode> {
    override fun read(buf: ByteBuffer): TreeNode {
        return TreeNode(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalLong.read(buf),
        )
    }

    /**
     * Sizes are summed per field in write order, so the result is the room write needs for this
     * node.
     */
    override fun allocationSize(value: TreeNode) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.label) +
            FfiConverterDouble.allocationSize(value.order) +
            FfiConverterOptionalString.allocationSize(value.pageType) +
            FfiConverterOptionalString.allocationSize(value.icon) +
            FfiConverterOptionalString.allocationSize(value.color) +
            FfiConverterOptionalString.allocationSize(value.kind) +
            FfiConverterUInt.allocationSize(value.childCount) +
            FfiConverterOptionalString.allocationSize(value.metaJson) +
            FfiConverterOptionalString.allocationSize(value.parentId) +
            FfiConverterOptionalLong.allocationSize(value.updatedAt)
    )

    override fun write(value: TreeNode, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterString.write(value.label, buf)
        FfiConverterDouble.write(value.order, buf)
        FfiConverterOptionalString.write(value.pageType, buf)
        FfiConverterOptionalString.write(value.icon, buf)
        FfiConverterOptionalString.write(value.color, buf)
        FfiConverterOptionalString.write(value.kind, buf)
        // childCount is an unsigned int and updatedAt an optional long. Together with the double
        // order, they are the only fields that are not strings.
        FfiConverterUInt.write(value.childCount, buf)
        FfiConverterOptionalString.write(value.metaJson, buf)
        FfiConverterOptionalString.write(value.parentId, buf)
        FfiConverterOptionalLong.write(value.updatedAt, buf)
    }
}
