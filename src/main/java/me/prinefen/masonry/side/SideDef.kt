/*
 * Defines the four side codes, and IntDef checks that annotated ints use only these values.
 */
package me.prinefen.masonry.side

import androidx.annotation.IntDef

@Retention(AnnotationRetention.RUNTIME)
@IntDef(value = [SIDE_LEFT, SIDE_RIGHT, SIDE_TOP, SIDE_BOTTOM])
annotation class SideDef

const val SIDE_LEFT = 1
const val SIDE_RIGHT = 2

const val SIDE_TOP = 3
const val SIDE_BOTTOM = 4
