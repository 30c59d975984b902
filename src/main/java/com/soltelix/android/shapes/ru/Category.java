/*
 * Lists the picture categories as plain constants with no behavior of their own.
 */
package com.soltelix.android.shapes.ru;

public enum Category {

    ANIMALS,
    FOOD,
    TRANSPORT,
    FIGURES, // circle, square, line, etc
    NUMBERS,
    LETTERS,
    OTHER,

}
