/*
 * Setters that overwrite a SizeConstraint's value and return the same instance for chaining; dp
 * scales by the owner view's display density, while px and the match or wrap variants store their
 * numbers as given.
 */
package me.prinefen.masonry.constraint.size

import androidx.constraintlayout.widget.ConstraintLayout

fun SizeConstraint.dp(dp: Int): SizeConstraint {
    // toInt truncates, so a density of 2.75 times 10 dp gives 27.5, stored as 27 pixels.
    value = (owner.resources.displayMetrics.density * dp).toInt()
    return this
}

fun SizeConstraint.dp(dp: Float): SizeConstraint {
    value = (owner.resources.displayMetrics.density * dp).toInt()
    return this
}

infix fun SizeConstraint.equal(another: SizeConstraint): SizeConstraint {
    value = another.value
    return this
}

fun SizeConstraint.px(px: Int): SizeConstraint {
    value = px
    return this
}

fun SizeConstraint.matchParent(): SizeConstraint {
    value = ConstraintLayout.LayoutParams.MATCH_PARENT
    return this
}

fun SizeConstraint.wrapContent(): SizeConstraint {
    value = ConstraintLayout.LayoutParams.WRAP_CONTENT
    return this
}

fun SizeConstraint.matchConstraint(): SizeConstraint {
    value = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
    return this
}
