/*
 * Holds only a main function that prints "==1" to standard output.
 */
package com.sh.collectiondata.ui.activity.adapter

fun main() {
    print("==1")
}
