/*
 * A square view gets its cell layout from CellFactory and records the cells a finger touches, in
 * order, in hitIndexList. Touch-down starts a new pattern, each move adds a newly entered cell
 * once, and lift or cancel reports the finished list. While the finger moves, the line end follows
 * it. Drawing is handed to three pluggable drawers, any of which may be absent. The error flag
 * from updateStatus is passed to them until the next touch-down or clearHitState.
 */
package com.sw.sma.gesture

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.ihsg.patternlocker.CellBean
import com.github.ihsg.patternlocker.CellFactory
import com.github.ihsg.patternlocker.IHitCellView
import com.github.ihsg.patternlocker.ILockerLinkedLineView
import com.github.ihsg.patternlocker.INormalCellView
import kotlin.math.min

/**
 * 手势密码九宫格: a 3x3 grid that records the cells a finger passes over and reports the drawing
 * to its OnPatternChangeListener. The pattern stays shown until clearHitState().
 */
class MyPatternLockerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Each drawer is optional. When one is null, its part is simply not drawn.
     */
    private var normalCellView: INormalCellView? = null
    private var hitCellView: IHitCellView? = null
    private var linkedLineView: ILockerLinkedLineView? = null
    private var listener: OnPatternChangeListener? = null

    /**
     * Holds cell ids in the order they were entered, each one at most once.
     */
    private val hitIndexList = ArrayList<Int>()
    private var cellBeanList: List<CellBean> = emptyList()
    private var isError = false
    /**
     * Position of the finger for the loose end of the line. Reset to 0 when the finger lifts.
     */
    private var endX = 0f
    private var endY = 0f

    fun setNormalCellView(normalCellView: INormalCellView) {
        this.normalCellView = normalCellView
        invalidate()
    }

    fun setHitCellView(hitCellView: IHitCellView) {
        this.hitCellView = hitCellView
        invalidate()
    }

    fun setLinkedLineView(linkedLineView: ILockerLinkedLineView) {
        this.linkedLineView = linkedLineView
        invalidate()
    }

    fun setOnPatternChangedListener(listener: OnPatternChangeListener?) {
        this.listener = listener
    }

    /** Shows the current pattern as wrong (true) or normal (false). */
    fun updateStatus(isError: Boolean) {
        this.isError = isError
        invalidate()
    }

    fun clearHitState() {
        hitIndexList.clear()
        isError = false
        endX = 0f
        endY = 0f
        invalidate()
        // onClear fires even when nothing had been drawn.
        listener?.onClear(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The side of the square is the smaller measured side, so 1080×1500 gives 1080. If one
        // side measures 0, the larger one is used, so 1080×0 still gives 1080.
        val size = min(measuredWidth, measuredHeight).takeIf { it > 0 } ?: maxOf(measuredWidth, measuredHeight)
        setMeasuredDimension(size, size)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val size = min(w, h)
        // Cells are rebuilt on every size change, using the smaller side in case w and h differ.
        cellBeanList = CellFactory(size, size).cellBeanList
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Before the first layout there are no cells, so nothing is drawn.
        if (cellBeanList.isEmpty()) return
        // The line is drawn first so the cells paint over it.
        linkedLineView?.draw(canvas, hitIndexList, cellBeanList, endX, endY, isError)
        cellBeanList.forEachIndexed { i, cell ->
            if (hitIndexList.contains(i)) hitCellView?.draw(canvas, cell, isError)
            else normalCellView?.draw(canvas, cell)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returns false so a disabled or unsized view lets the touch pass to its parents.
        if (!isEnabled || cellBeanList.isEmpty()) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch discards the previous pattern and error state, even if clearHitState
                // was never called.
                hitIndexList.clear()
                isError = false
                listener?.onStart(this)
                hitCell(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> hitCell(event.x, event.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                endX = 0f
                endY = 0f
                invalidate()
                // The listener gets a copy, so it cannot change the internal list. A tap that
                // touches no cell produces no onComplete.
                if (hitIndexList.isNotEmpty()) listener?.onComplete(this, ArrayList(hitIndexList))
                return true
            }
        }
        // Down and move events, and any other action not handled above, end here and move the line
        // end to the finger.
        endX = event.x
        endY = event.y
        invalidate()
        return true
    }

    private fun hitCell(x: Float, y: Float) {
        // Only the cell under this exact point is checked. Cells crossed between two move events
        // are not filled in.
        val cell = cellBeanList.firstOrNull { it.of(x, y) } ?: return
        // Re-entering a cell that is already hit neither adds it again nor notifies the listener.
        if (!hitIndexList.contains(cell.id)) {
            hitIndexList.add(cell.id)
            listener?.onChange(this, ArrayList(hitIndexList))
        }
    }
}
