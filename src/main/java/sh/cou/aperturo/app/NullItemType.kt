package sh.cou.aperturo.app

// Default grid item content type: every item maps to null.
class NullItemType : (Any?) -> Any? {
    /**
     * A single null type lets the grid reuse any item's composition.
     */
    override fun invoke(it: Any?): Any? = null
}
