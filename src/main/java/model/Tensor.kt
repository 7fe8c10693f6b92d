/*
 * Sizes data as the product of shape: [2, 3] gives 6, and [] gives 1.
 */
package model

class Tensor(@JvmField val shape: IntArray) {
    @JvmField
    val data = FloatArray(shape.fold(1) { size, dimension -> size * dimension })
}
