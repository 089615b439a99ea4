// Stand-in for PatternLocker's cell model and drawing interfaces (no registry serves the library):
// the 3x3 cells of a pattern view and the painters the app's gesture views plug in.
package com.github.ihsg.patternlocker

import android.graphics.Canvas
import kotlin.math.hypot

data class CellBean(val id: Int, val x: Float, val y: Float, val radius: Float, var isHit: Boolean = false) {
    /** Whether the touch point (x, y) lies inside this cell. */
    fun of(x: Float, y: Float): Boolean = hypot(x - this.x, y - this.y) <= radius
}

/** The nine cells of a width x height view, row by row, each 2/3 of its grid square wide. */
class CellFactory(private val width: Int, private val height: Int) {
    val cellBeanList: List<CellBean>
        get() {
            val stepX = width / 3f
            val stepY = height / 3f
            return (0 until 9).map { CellBean(it, (it % 3 + 0.5f) * stepX, (it / 3 + 0.5f) * stepY, minOf(stepX, stepY) / 3f) }
        }
}

interface INormalCellView {
    fun draw(canvas: Canvas, cellBean: CellBean)
}

interface IHitCellView {
    fun draw(canvas: Canvas, cellBean: CellBean, isError: Boolean)
}

interface ILockerLinkedLineView {
    fun draw(canvas: Canvas, hitIndexList: List<Int>, cellBeanList: List<CellBean>, endX: Float, endY: Float, isError: Boolean)
}
