/*
 * Builds a list from varargs.
 */
package com.autonavi.floor.java.other;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListCreator {
    public static <T> List<T> listOf(T... elements) {
        // Copying into an ArrayList makes the result growable, unlike the fixed-size view from
        // Arrays.asList.
        return new ArrayList<>(Arrays.asList(elements));
    }
}
