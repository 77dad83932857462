/*
 * Holds one shared instance of each of eighty-six composable lambdas, so code in this package can
 * pass a fixed object instead of building a fresh lambda on every composition. Each field is
 * filled once, when the object is first touched. It hands an integer key, a false flag and a
 * lambda object to the Compose runtime's composableLambdaInstance, then casts the result to the
 * function shape its callers invoke. No field is reassigned and the object holds no other state,
 * so the only order involved is Kotlin's declaration-order initialization. Fields whose signature
 * starts with a scope type serve as row, lazy-list or lazy-grid item bodies; the rest take only a
 * Composer and an Int.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances used by the renderers, each wrapping its own lambda object.
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$RenderersKt` {
  /**
   * Row-scoped body: as a Function3 it receives the RowScope receiver first, then the current
   * Composer, then the Int of change flags. That matches how a composable RowScope.() -> Unit slot
   * is called. The cast is unchecked because generic arguments are erased at runtime, and the
   * suppression on the object exists for these casts.
   */
  internal val lambda_1: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-932084529, false, `ComposableSingletons$RenderersKt$1`) as Function3<RowScope, Composer, Int, Unit>

  /**
   * Plain content body with no receiver, invoked with just the Composer and the change-flag Int.
   * It wraps suffix 12, not 2. lambda_2 through lambda_9 take suffixes 12, 23, 34, 45, 56, 67, 78
   * and 86, so a field's number never tells which lambda object it holds; look the object up by
   * the name written here.
   */
  internal val lambda_2: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1781552783, false, `ComposableSingletons$RenderersKt$12`) as Function2<Composer, Int, Unit>

  /**
   * The first argument is the key that composableLambdaInstance stores on the instance it returns.
   * Every field in this object passes its own value and none repeats, so a field added later
   * should also get a key not used here.
   */
  internal val lambda_3: Function2<Composer, Int, Unit> =
      composableLambdaInstance(638285382, false, `ComposableSingletons$RenderersKt$23`) as Function2<Composer, Int, Unit>

  /**
   * The false argument is the runtime's tracked flag, which turns off tracking for this instance.
   * That tracking only matters when a lambda's block is replaced later, and nothing in this object
   * ever replaces one.
   */
  internal val lambda_4: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-816906948, false, `ComposableSingletons$RenderersKt$34`) as Function2<Composer, Int, Unit>

  /**
   * Kotlin runs all of these initializers together, in declaration order, the first time any
   * member of the object is read. After that, each field returns the same instance to every
   * reader, and no later read calls composableLambdaInstance again.
   */
  internal val lambda_5: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-39187533, false, `ComposableSingletons$RenderersKt$45`) as Function2<Composer, Int, Unit>

  /**
   * Wraps suffix 56. Suffix 56 is skipped in the run further down, where lambda_59 wraps 55 and
   * lambda_60 wraps 57.
   */
  internal val lambda_6: Function2<Composer, Int, Unit> =
      composableLambdaInstance(210090868, false, `ComposableSingletons$RenderersKt$56`) as Function2<Composer, Int, Unit>

  /**
   * Wraps suffix 67. The later run therefore jumps from 66 to 68 between lambda_69 and lambda_70.
   */
  internal val lambda_7: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1646901647, false, `ComposableSingletons$RenderersKt$67`) as Function2<Composer, Int, Unit>

  /**
   * Lazy-list item body: the receiver is LazyItemScope, so this fits the content slot of a single
   * list item. The list passes that scope, the Composer and the change flags each time it composes
   * the item.
   */
  internal val lambda_8: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(855111846, false, `ComposableSingletons$RenderersKt$78`) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * Wraps suffix 86, the highest suffix in the object, even though lambda_86 at the end wraps 85.
   */
  internal val lambda_9: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1020660528, false, `ComposableSingletons$RenderersKt$86`) as Function2<Composer, Int, Unit>

  /**
   * From here the suffixes mostly rise one per field, starting at 2 for lambda_10. They skip each
   * number already taken by lambda_2 through lambda_9, which is why the field number and the
   * suffix drift further apart past each gap.
   */
  internal val lambda_10: Function2<Composer, Int, Unit> =
      composableLambdaInstance(119220089, false, `ComposableSingletons$RenderersKt$2`) as Function2<Composer, Int, Unit>

  internal val lambda_11: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1022435928, false, `ComposableSingletons$RenderersKt$3`) as Function2<Composer, Int, Unit>

  internal val lambda_12: Function2<Composer, Int, Unit> =
      composableLambdaInstance(88230901, false, `ComposableSingletons$RenderersKt$4`) as Function2<Composer, Int, Unit>

  internal val lambda_13: Function2<Composer, Int, Unit> =
      composableLambdaInstance(174739610, false, `ComposableSingletons$RenderersKt$5`) as Function2<Composer, Int, Unit>

  internal val lambda_14: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1659967805, false, `ComposableSingletons$RenderersKt$6`) as Function2<Composer, Int, Unit>

  internal val lambda_15: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1925651767, false, `ComposableSingletons$RenderersKt$7`) as Function2<Composer, Int, Unit>

  /**
   * Second lazy-list item body. Like lambda_8, its Function3 carries the LazyItemScope receiver,
   * so it can go where a list expects item content but not where a plain Function2 is wanted.
   */
  internal val lambda_16: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-366926464, false, `ComposableSingletons$RenderersKt$8`) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_17: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1579170518, false, `ComposableSingletons$RenderersKt$9`) as Function2<Composer, Int, Unit>

  /**
   * The suffix now jumps from 11 to 13, because lambda_2 already holds 12.
   */
  internal val lambda_18: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1606139757, false, `ComposableSingletons$RenderersKt$10`) as Function2<Composer, Int, Unit>

  internal val lambda_19: Function2<Composer, Int, Unit> =
      composableLambdaInstance(816965810, false, `ComposableSingletons$RenderersKt$11`) as Function2<Composer, Int, Unit>

  internal val lambda_20: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1511971343, false, `ComposableSingletons$RenderersKt$13`) as Function2<Composer, Int, Unit>

  internal val lambda_21: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1054895919, false, `ComposableSingletons$RenderersKt$14`) as Function2<Composer, Int, Unit>

  internal val lambda_22: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1368209648, false, `ComposableSingletons$RenderersKt$15`) as Function2<Composer, Int, Unit>

  /**
   * Plain body in the long run of Function2 fields lambda_17 to lambda_39. All of them share one
   * shape, so any one of them can fill the same kind of receiver-free slot.
   */
  internal val lambda_23: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-503652081, false, `ComposableSingletons$RenderersKt$16`) as Function2<Composer, Int, Unit>

  internal val lambda_24: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-532901544, false, `ComposableSingletons$RenderersKt$17`) as Function2<Composer, Int, Unit>

  internal val lambda_25: Function2<Composer, Int, Unit> =
      composableLambdaInstance(379936117, false, `ComposableSingletons$RenderersKt$18`) as Function2<Composer, Int, Unit>

  internal val lambda_26: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1388939711, false, `ComposableSingletons$RenderersKt$19`) as Function2<Composer, Int, Unit>

  internal val lambda_27: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-325275874, false, `ComposableSingletons$RenderersKt$20`) as Function2<Composer, Int, Unit>

  internal val lambda_28: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1786965357, false, `ComposableSingletons$RenderersKt$21`) as Function2<Composer, Int, Unit>

  internal val lambda_29: Function2<Composer, Int, Unit> =
      composableLambdaInstance(906486972, false, `ComposableSingletons$RenderersKt$22`) as Function2<Composer, Int, Unit>

  /**
   * Suffix 23 is skipped here, since lambda_3 already uses it, so lambda_30 wraps 24.
   */
  internal val lambda_30: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-384164837, false, `ComposableSingletons$RenderersKt$24`) as Function2<Composer, Int, Unit>

  internal val lambda_31: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1950909640, false, `ComposableSingletons$RenderersKt$25`) as Function2<Composer, Int, Unit>

  internal val lambda_32: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1674816646, false, `ComposableSingletons$RenderersKt$26`) as Function2<Composer, Int, Unit>

  internal val lambda_33: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-461556090, false, `ComposableSingletons$RenderersKt$27`) as Function2<Composer, Int, Unit>

  internal val lambda_34: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1405757807, false, `ComposableSingletons$RenderersKt$28`) as Function2<Composer, Int, Unit>

  internal val lambda_35: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-143766135, false, `ComposableSingletons$RenderersKt$29`) as Function2<Composer, Int, Unit>

  internal val lambda_36: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-871147598, false, `ComposableSingletons$RenderersKt$30`) as Function2<Composer, Int, Unit>

  internal val lambda_37: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-335866095, false, `ComposableSingletons$RenderersKt$31`) as Function2<Composer, Int, Unit>

  internal val lambda_38: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-589666548, false, `ComposableSingletons$RenderersKt$32`) as Function2<Composer, Int, Unit>

  internal val lambda_39: Function2<Composer, Int, Unit> =
      composableLambdaInstance(916135018, false, `ComposableSingletons$RenderersKt$33`) as Function2<Composer, Int, Unit>

  /**
   * Grid item body: the receiver is LazyGridItemScope. This is a different type from
   * LazyItemScope, so this field fits a lazy grid's item slot and cannot stand in for the list
   * item fields around it.
   */
  internal val lambda_40: Function3<LazyGridItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-442530560, false, `ComposableSingletons$RenderersKt$35`) as Function3<LazyGridItemScope, Composer, Int, Unit>

  internal val lambda_41: Function2<Composer, Int, Unit> =
      composableLambdaInstance(556536794, false, `ComposableSingletons$RenderersKt$36`) as Function2<Composer, Int, Unit>

  internal val lambda_42: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1763679543, false, `ComposableSingletons$RenderersKt$37`) as Function2<Composer, Int, Unit>

  internal val lambda_43: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-432851614, false, `ComposableSingletons$RenderersKt$38`) as Function2<Composer, Int, Unit>

  internal val lambda_44: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1123755583, false, `ComposableSingletons$RenderersKt$39`) as Function2<Composer, Int, Unit>

  internal val lambda_45: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-700743714, false, `ComposableSingletons$RenderersKt$40`) as Function2<Composer, Int, Unit>

  internal val lambda_46: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1814659552, false, `ComposableSingletons$RenderersKt$41`) as Function2<Composer, Int, Unit>

  /**
   * lambda_47 through lambda_56 are ten lazy-list item bodies in a row. Their position in this
   * object has no effect at runtime; it only fixes which name each caller reads.
   */
  internal val lambda_47: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-490256951, false, `ComposableSingletons$RenderersKt$42`) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_48: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(1004469522, false, `ComposableSingletons$RenderersKt$43`) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_49: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(646560236, false, `ComposableSingletons$RenderersKt$44`) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * Suffix 45 belongs to lambda_5, so this field takes 46 and the run carries on from there.
   */
  internal val lambda_50: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-1868487133, false, `ComposableSingletons$RenderersKt$46`) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_51: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(1756337191, false, `ComposableSingletons$RenderersKt$47`) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_52: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-1370427829, false, `ComposableSingletons$RenderersKt$48`) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_53: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(346002114, false, `ComposableSingletons$RenderersKt$49`) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_54: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(1047936707, false, `ComposableSingletons$RenderersKt$50`) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_55: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-1134760919, false, `ComposableSingletons$RenderersKt$51`) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_56: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(1749871300, false, `ComposableSingletons$RenderersKt$52`) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * Receiver-free bodies resume here and run through lambda_63, with 56 skipped between lambda_59
   * and lambda_60.
   */
  internal val lambda_57: Function2<Composer, Int, Unit> =
      composableLambdaInstance(368147206, false, `ComposableSingletons$RenderersKt$53`) as Function2<Composer, Int, Unit>

  internal val lambda_58: Function2<Composer, Int, Unit> =
      composableLambdaInstance(997284961, false, `ComposableSingletons$RenderersKt$54`) as Function2<Composer, Int, Unit>

  internal val lambda_59: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1130946344, false, `ComposableSingletons$RenderersKt$55`) as Function2<Composer, Int, Unit>

  internal val lambda_60: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1746212925, false, `ComposableSingletons$RenderersKt$57`) as Function2<Composer, Int, Unit>

  internal val lambda_61: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-488831874, false, `ComposableSingletons$RenderersKt$58`) as Function2<Composer, Int, Unit>

  internal val lambda_62: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1839354017, false, `ComposableSingletons$RenderersKt$59`) as Function2<Composer, Int, Unit>

  internal val lambda_63: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-65521464, false, `ComposableSingletons$RenderersKt$60`) as Function2<Composer, Int, Unit>

  /**
   * Two more row-scoped bodies, lambda_64 and lambda_65. As with lambda_1, the RowScope receiver
   * comes first in the argument list.
   */
  internal val lambda_64: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1038853742, false, `ComposableSingletons$RenderersKt$61`) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_65: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1526900848, false, `ComposableSingletons$RenderersKt$62`) as Function3<RowScope, Composer, Int, Unit>

  /**
   * A single receiver-free body between the row-scoped pairs; it is invoked with only the Composer
   * and the change-flag Int.
   */
  internal val lambda_66: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-935323147, false, `ComposableSingletons$RenderersKt$63`) as Function2<Composer, Int, Unit>

  /**
   * Row-scoped pair lambda_67 and lambda_68. Both wrap objects whose suffixes are two below their
   * field numbers.
   */
  internal val lambda_67: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1842947638, false, `ComposableSingletons$RenderersKt$64`) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_68: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1026900408, false, `ComposableSingletons$RenderersKt$65`) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_69: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1309626839, false, `ComposableSingletons$RenderersKt$66`) as Function2<Composer, Int, Unit>

  /**
   * Suffix 67 is taken by lambda_7, so lambda_70 wraps 68 and the gap between field number and
   * suffix grows to two.
   */
  internal val lambda_70: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-373036608, false, `ComposableSingletons$RenderersKt$68`) as Function2<Composer, Int, Unit>

  internal val lambda_71: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1202685601, false, `ComposableSingletons$RenderersKt$69`) as Function2<Composer, Int, Unit>

  internal val lambda_72: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-2032334594, false, `ComposableSingletons$RenderersKt$70`) as Function2<Composer, Int, Unit>

  internal val lambda_73: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1432983709, false, `ComposableSingletons$RenderersKt$71`) as Function2<Composer, Int, Unit>

  /**
   * Four row-scoped bodies, lambda_74 through lambda_77, declared back to back with the same
   * Function3 shape.
   */
  internal val lambda_74: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1058319984, false, `ComposableSingletons$RenderersKt$72`) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_75: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-943421429, false, `ComposableSingletons$RenderersKt$73`) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_76: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1807837721, false, `ComposableSingletons$RenderersKt$74`) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_77: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1556766809, false, `ComposableSingletons$RenderersKt$75`) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_78: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1544516725, false, `ComposableSingletons$RenderersKt$76`) as Function2<Composer, Int, Unit>

  internal val lambda_79: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-348750739, false, `ComposableSingletons$RenderersKt$77`) as Function2<Composer, Int, Unit>

  /**
   * Suffix 78 belongs to lambda_8, so this field wraps 79 and the next three fields continue from
   * 80.
   */
  internal val lambda_80: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-875700010, false, `ComposableSingletons$RenderersKt$79`) as Function2<Composer, Int, Unit>

  internal val lambda_81: Function2<Composer, Int, Unit> =
      composableLambdaInstance(415770613, false, `ComposableSingletons$RenderersKt$80`) as Function2<Composer, Int, Unit>

  internal val lambda_82: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1707241236, false, `ComposableSingletons$RenderersKt$81`) as Function2<Composer, Int, Unit>

  internal val lambda_83: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1296255437, false, `ComposableSingletons$RenderersKt$82`) as Function2<Composer, Int, Unit>

  /**
   * The last three fields are row-scoped bodies. Each wraps the suffix one below its field number,
   * because 86 was already given to lambda_9.
   */
  internal val lambda_84: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-530911882, false, `ComposableSingletons$RenderersKt$83`) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_85: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-495148577, false, `ComposableSingletons$RenderersKt$84`) as Function3<RowScope, Composer, Int, Unit>

  /**
   * Last field in the object. Any field added after it is initialized after this one, still on the
   * object's first access, and it needs a key that no field above already passes.
   */
  internal val lambda_86: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1602574743, false, `ComposableSingletons$RenderersKt$85`) as Function3<RowScope, Composer, Int, Unit>
}
