package me.prinefen.lib.widgets.interfaces

import android.support.annotation.IntDef

/**
 * Kind of listener a ListenerWrapper holds: 0 a function, 1 an OnMeasuredListener.
 */
@Retention(AnnotationRetention.SOURCE)
@IntDef(0, 1)
internal annotation class Type
