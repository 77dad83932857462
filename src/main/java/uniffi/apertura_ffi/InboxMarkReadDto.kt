package uniffi.apertura_ffi

/**
 * Which inbox rows to mark read: all of them, one id, several ids, or every row
 * of one source.
 */
sealed class InboxMarkReadDto {
    /**
     * Carries no data, so it is a single shared instance rather than a data class.
     */
    object All : InboxMarkReadDto()
    data class Many(val `ids`: List<String>) : InboxMarkReadDto() {
        companion object
    }
    data class One(val `id`: String) : InboxMarkReadDto() {
        companion object
    }
    data class Source(
        /**
         * Identifier of the inbox source whose rows are marked read.
         */
        val `sourceId`: String
    ) : InboxMarkReadDto() {
        companion object
    }

    /**
     * Empty companion objects give extension functions a receiver on these types; the nested ones
     * do the same.
     */
    companion object
}
