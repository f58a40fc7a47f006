/*
 * Turns a finger drag across a 3x3 grid into an ordered list of cells and draws it. onTouchEvent
 * starts a gesture on down and walks every move point through trackTo, which samples the segment
 * and calls hitCell. addCell then adds any jumped-over middle cell before the hit cell, and
 * selectCell records it in both selectedCells and selectedFlags. On up the joined list goes to the
 * listener. onDraw reads the same selection state, plus lastX/lastY and patternInProgress, so
 * every change to them is followed by invalidate().
 */
package applock.password.fingerprint.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View

/**
 * The 3x3 grid used for pattern lock. Cells are numbered 0 to 8 row by row, and a detected
 * pattern is the selected cell numbers joined in order, for example "01258".
 */
class LockPatternView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Converts dp to pixels for the stroke width and the default measured size.
     */
    private val density = resources.displayMetrics.density
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val pathPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6 * density
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    /**
     * Reused by each onDraw call and reset at the start, so drawing allocates no new Path.
     */
    private val path = Path()

    /**
     * Cells in the order they were selected; this order becomes the reported pattern string.
     */
    private val selectedCells = ArrayList<Int>()
    /**
     * Indexed by cell number and kept in step with selectedCells by selectCell and resetCells, so
     * a duplicate is rejected without searching the list.
     */
    private val selectedFlags = BooleanArray(9)
    private var onPatternListener: OnPatternListener? = null
    /**
     * When true, cells are still tracked and reported, but onDraw hides the line and the
     * highlighted dots.
     */
    private var inStealthMode = false
    /**
     * True from down until up; only then does onDraw extend the line from the last cell to the
     * finger.
     */
    private var patternInProgress = false

    // The last touch position, used to draw the line from the last cell to the finger and to
    // find the cells crossed between two move events.
    private var lastX = 0f
    private var lastY = 0f

    /**
     * The setter keeps its own JVM name so that Kotlin callers can also use setDisplayMode.
     */
    var displayMode: DisplayMode = DisplayMode.Correct
        @JvmName("changeDisplayMode")
        set(value) {
            field = value
            // Redraws so the path and dots pick up the colour of the new mode.
            invalidate()
        }

    var isTactileFeedbackEnabled: Boolean = true

    fun setDisplayMode(mode: DisplayMode) {
        displayMode = mode
    }

    fun setOnPatternListener(listener: OnPatternListener?) {
        onPatternListener = listener
    }

    fun setInStealthMode(inStealthMode: Boolean) {
        this.inStealthMode = inStealthMode
        invalidate()
    }

    /**
     * Also run on ACTION_CANCEL, so the listener hears onPatternCleared when a gesture is
     * cancelled.
     */
    fun clearPattern() {
        resetCells()
        displayMode = DisplayMode.Correct
        invalidate()
        onPatternListener?.onPatternCleared()
    }

    /**
     * Neither notifies nor invalidates; each caller does whatever of that it needs.
     */
    private fun resetCells() {
        selectedCells.clear()
        selectedFlags.fill(false)
        patternInProgress = false
    }

    /**
     * Width and height are split separately, so in a non-square view the cells are rectangles and
     * the hit areas are ellipses.
     */
    private fun cellWidth(): Float = width / 3f

    private fun cellHeight(): Float = height / 3f

    /**
     * Example: width 300 and cell 5 give column 2, so centre x = 100 * 2.5 = 250.
     */
    private fun centerX(cell: Int): Float = cellWidth() * (cell % 3 + 0.5f)

    private fun centerY(cell: Int): Float = cellHeight() * (cell / 3 + 0.5f)

    /**
     * Returns the cell whose hit area holds the point, or -1. The hit area is an ellipse around
     * the cell centre with radii of 0.35 of the cell size.
     */
    private fun hitCell(x: Float, y: Float): Int {
        val cellWidth = cellWidth()
        val cellHeight = cellHeight()
        // Before layout the size is 0, and this check keeps the divisions below from running.
        if (cellWidth <= 0f || cellHeight <= 0f) {
            return -1
        }
        // toInt truncates toward zero, so an x just left of the view still gives column 0; the x <
        // 0 test below rejects it.
        val column = (x / cellWidth).toInt()
        val row = (y / cellHeight).toInt()
        if (x < 0f || y < 0f || column > 2 || row > 2) {
            return -1
        }
        val cell = row * 3 + column
        // Offsets are scaled so that the hit boundary is 1. With 100px cells the radius is 35px: a
        // touch 30px right of centre gives 0.857² ≈ 0.73, a hit, while 40px gives 1.14² ≈ 1.31, a
        // miss.
        val dx = (x - centerX(cell)) / (cellWidth * HIT_FACTOR)
        val dy = (y - centerY(cell)) / (cellHeight * HIT_FACTOR)
        return if (dx * dx + dy * dy <= 1f) cell else -1
    }

    private fun addCell(cell: Int) {
        // A cell can appear only once in a pattern.
        if (selectedFlags[cell]) {
            return
        }
        if (selectedCells.isNotEmpty()) {
            // A cell jumped over by a straight line, such as 1 between 0 and 2, is added first.
            val last = selectedCells[selectedCells.size - 1]
            // A middle cell exists only when both sums are even. For 0→8 the sums are 2 and 2,
            // giving 1*3+1 = 4, and 0→6 gives row 1, column 0, so cell 3. For 0→1 or 0→5 an odd
            // sum means no middle cell.
            val rowSum = last / 3 + cell / 3
            val columnSum = last % 3 + cell % 3
            if (rowSum % 2 == 0 && columnSum % 2 == 0) {
                val middle = rowSum / 2 * 3 + columnSum / 2
                // An already-selected middle cell is crossed without being added again.
                if (!selectedFlags[middle]) {
                    // Added before the target so that the reported order matches the drawn line.
                    selectCell(middle)
                }
            }
        }
        selectCell(cell)
    }

    private fun selectCell(cell: Int) {
        selectedFlags[cell] = true
        selectedCells.add(cell)
        if (isTactileFeedbackEnabled) {
            // These flags make the view vibrate even when the view or system haptic setting is
            // off, so isTactileFeedbackEnabled alone controls it.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            or HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
        }
    }

    /**
     * Hit-tests points along the line from the last touch position to (x, y), so that a fast
     * move still adds every cell it passes through, in order.
     */
    private fun trackTo(x: Float, y: Float) {
        // Samples every eighth of the smaller cell side. With 100px cells that is 12.5px, so a
        // 50px move is tested at 4 points.
        val step = Math.min(cellWidth(), cellHeight()) / 8f
        val dx = x - lastX
        val dy = y - lastY
        val distance = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
        // A zero step before layout, or a zero distance, still gives one sample, at the end point.
        val steps = if (step > 0f) Math.max(1, Math.ceil((distance / step).toDouble()).toInt()) else 1
        // Starting at 1 skips the previous point, which was tested already, and the last sample
        // lands exactly on (x, y).
        for (i in 1..steps) {
            val cell = hitCell(lastX + dx * i / steps, lastY + dy * i / steps)
            if (cell >= 0) {
                addCell(cell)
            }
        }
        // Saved after sampling so the next call starts its segment here and onDraw draws the
        // trailing line to it.
        lastX = x
        lastY = y
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets a disabled view leave the touch to others.
        if (!isEnabled) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new gesture drops the previous pattern and any Wrong colour, without calling
                // onPatternCleared.
                resetCells()
                displayMode = DisplayMode.Correct
                lastX = event.x
                lastY = event.y
                val cell = hitCell(event.x, event.y)
                if (cell >= 0) {
                    addCell(cell)
                }
                // Set even when the down point misses every cell, since cells can still be added
                // during the move.
                patternInProgress = true
                onPatternListener?.onPatternStart()
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                // Batched points are replayed oldest first, so a fast swipe keeps its cell order.
                for (i in 0 until event.historySize) {
                    trackTo(event.getHistoricalX(i), event.getHistoricalY(i))
                }
                trackTo(event.x, event.y)
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                // The lift point is tracked before reporting, so a cell under it is included.
                trackTo(event.x, event.y)
                patternInProgress = false
                invalidate()
                // A gesture that hit no cell reports nothing after onPatternStart. Cells [0, 1, 2,
                // 5, 8] report "01258".
                if (selectedCells.isNotEmpty()) {
                    onPatternListener?.onPatternDetected(selectedCells.joinToString(""))
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                clearPattern()
            }
        }
        // Every action is consumed, including unhandled ones, so the view keeps receiving the rest
        // of the gesture.
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 300dp, used only for a side the parent leaves unspecified.
        val defaultSize = (300 * density).toInt()
        setMeasuredDimension(measureSide(widthMeasureSpec, defaultSize),
                measureSide(heightMeasureSpec, defaultSize))
    }

    /**
     * Takes the given size, or the default size when the spec leaves it unspecified.
     */
    private fun measureSide(measureSpec: Int, defaultSize: Int): Int {
        // EXACTLY and AT_MOST both take the spec's size as it is.
        return if (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED) {
            defaultSize
        } else {
            MeasureSpec.getSize(measureSpec)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cellWidth = cellWidth()
        val cellHeight = cellHeight()
        if (cellWidth <= 0f || cellHeight <= 0f) {
            return
        }
        // Dot radii follow the smaller side, so dots stay round in a non-square view.
        val cellSize = Math.min(cellWidth, cellHeight)
        val modeColor = if (displayMode == DisplayMode.Wrong) WRONG_COLOR else CORRECT_COLOR
        val showSelection = !inStealthMode

        if (showSelection && selectedCells.isNotEmpty()) {
            path.reset()
            path.moveTo(centerX(selectedCells[0]), centerY(selectedCells[0]))
            for (i in 1 until selectedCells.size) {
                path.lineTo(centerX(selectedCells[i]), centerY(selectedCells[i]))
            }
            // The segment to the finger is drawn only while the finger is down.
            if (patternInProgress) {
                path.lineTo(lastX, lastY)
            }
            pathPaint.color = modeColor
            // Set after color, because setting the color also replaces the alpha; 128 draws the
            // line at about half opacity.
            pathPaint.alpha = 128
            canvas.drawPath(path, pathPaint)
        }

        for (cell in 0 until 9) {
            // Selected dots are drawn at twice the radius of plain ones, 0.12 against 0.06 of the
            // cell size.
            if (showSelection && selectedFlags[cell]) {
                dotPaint.color = modeColor
                canvas.drawCircle(centerX(cell), centerY(cell), cellSize * 0.12f, dotPaint)
            } else {
                dotPaint.color = NORMAL_COLOR
                canvas.drawCircle(centerX(cell), centerY(cell), cellSize * 0.06f, dotPaint)
            }
        }
    }

    enum class DisplayMode {
        Correct, Wrong
    }

    interface OnPatternListener {
        fun onPatternStart()

        fun onPatternCleared()

        fun onPatternDetected(pattern: String)
    }

    companion object {
        /**
         * Hit radius as a fraction of cell width and height, used by hitCell.
         */
        private const val HIT_FACTOR = 0.35f
        private val NORMAL_COLOR = Color.WHITE
        private val CORRECT_COLOR = Color.rgb(0x4C, 0xAF, 0x50)
        private val WRONG_COLOR = Color.rgb(0xF4, 0x43, 0x36)
    }
}
