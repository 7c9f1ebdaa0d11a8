/*
 * Holds a pixel or layout-parameter size value for its owner view.
 */
package me.prinefen.masonry.constraint.size

import android.view.View

class SizeConstraint(val owner: View, var value: Int = 0)
