/*
 * Lists the three map tool choices: NONE, LINE and MEASURE.
 */
package sh.cou.aperturo.app

enum class MapTool { NONE, LINE, MEASURE }
