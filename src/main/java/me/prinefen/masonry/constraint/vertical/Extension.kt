/*
 * Shortcuts that apply one setting to both the top and bottom side constraints of a
 * ConstraintMake, returning the same VerticalConstraint for chaining.
 */
package me.prinefen.masonry.constraint.vertical

import android.view.View
import me.prinefen.masonry.constraint.side.VerticalSideConstraint
import me.prinefen.masonry.constraint.side.toBottomOf
import me.prinefen.masonry.constraint.side.toTopOf

/**
 * The casts throw ClassCastException if top or bottom is not a VerticalSideConstraint.
 */
fun VerticalConstraint.of(view: View): VerticalConstraint {
    (make.top as VerticalSideConstraint) toTopOf view
    (make.bottom as VerticalSideConstraint) toBottomOf view
    return this
}

fun VerticalConstraint.margin(px: Int): VerticalConstraint {
    make.top.margin = px
    make.bottom.margin = px
    return this
}

fun VerticalConstraint.center(view: View): VerticalConstraint {
    return of(view)
}
