/*
 * Wraps a ConstraintMake so the vertical shortcuts can reach its top and bottom.
 */
package me.prinefen.masonry.constraint.vertical

import me.prinefen.masonry.ConstraintMake

class VerticalConstraint(val make: ConstraintMake)
