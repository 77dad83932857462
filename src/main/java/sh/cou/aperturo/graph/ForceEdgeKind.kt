package sh.cou.aperturo.graph

/**
 * The kind of link. Each kind has a rest-distance multiplier and a pull
 * strength; structural ties weigh above row/tag co-occurrence.
 */
enum class ForceEdgeKind(val distanceMultiplier: Double, val strength: Double) {
    TREE(1.0, 0.5),
    ROW(1.5, 0.15),
    /**
     * TAG springs rest at twice linkDist and pull with 0.16 of TREE's strength.
     */
    TAG(2.0, 0.08),
}
