package sh.cou.aperturo.graph

/**
 * Row wiring between parallel lanes.
 *
 * When a node has at least two children that are themselves parents, its children (ordered by [Node.order])
 * are treated as lanes: the child at row N of one lane is linked to the child at row N of the next lane, as far
 * as the shorter of the two lanes reaches. A lane with no children of its own has no rows, so it produces no
 * links to its neighbours.
 *
 * Siblings of which fewer than two branch further do not converge.
 *
 * Pure data in, [Pair]s out.
 */
object RowEdges {
    data class Node(val id: String, val parentId: String?, val order: Double)
    data class Pair(val source: String, val target: String)

    fun compute(nodes: List<Node>): List<Pair> {
        val childrenByParent = HashMap<String, MutableList<Node>>()
        for (n in nodes) {
            val pid = n.parentId ?: continue
            childrenByParent.getOrPut(pid) { mutableListOf() }.add(n)
        }
        /**
         * Stable sort, so children with equal order keep their input order.
         */
        for (kids in childrenByParent.values) if (kids.size > 1) kids.sortBy { it.order }
        val parentsWithKids = childrenByParent.keys

        val edges = mutableListOf<Pair>()
        /**
         * Edge order follows HashMap iteration, not input order.
         */
        for ((_, kids) in childrenByParent) {
            if (kids.size < 2) continue
            if (kids.count { it.id in parentsWithKids } >= 2) {
                // A leaf child gets an empty column, so lanes A (3 rows), B (0), C (2) yield no
                // links, since only adjacent lanes pair.
                val columns = kids.map { childrenByParent[it.id] ?: emptyList() }
                for (k in 0 until columns.size - 1) {
                    val a = columns[k]
                    val b = columns[k + 1]
                    // Lanes of 3 and 2 rows give 2 links.
                    for (r in 0 until minOf(a.size, b.size)) {
                        edges.add(Pair(a[r].id, b[r].id))
                    }
                }
            }
        }
        return edges
    }
}
