package sh.cou.aperturo.graph

/** A directed-ish link between two simulation nodes by index. */
data class ForceEdge(val source: Int, val target: Int, val kind: ForceEdgeKind)
