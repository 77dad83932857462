package sh.cou.aperturo.app

/**
 * A chart's config: chart `type`, the `metric` it shows, the color `scheme` and `palette`, the
 * item `limit`, and whether to show the legend and the values.
 */
internal data class ChartConfig(
  val type: String,
  val metric: String,
  val scheme: String,
  val palette: List<Int>,
  val limit: Int,
  val showLegend: Boolean,
  val showValues: Boolean,
)
