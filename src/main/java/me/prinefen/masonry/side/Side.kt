/*
 * Pairs a SideDef side code with the view that side belongs to.
 */
package me.prinefen.masonry.side

import android.view.View

class Side(@SideDef val type: Int, val owner: View)
