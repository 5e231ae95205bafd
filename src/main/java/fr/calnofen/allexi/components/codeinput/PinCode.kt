package fr.calnofen.allexi.components.codeinput

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.components.codeinput.data.FixedStack
import fr.calnofen.allexi.components.codeinput.model.Underline

/**
 * Input of the four-digit confirmation code: one underlined slot per digit. It stays an EditText,
 * so text watchers, focus listeners and length() work as usual.
 */
class PinCode @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    private var underlines: Array<Underline> = arrayOf()

    private val underlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density * 2
    }

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(CODE_LENGTH))
        isCursorVisible = false
        isLongClickable = false
        background = null
    }

    /**
     * The digits typed so far, first digit at the bottom of the stack. It never holds more than
     * CODE_LENGTH digits.
     */
    fun getCode(): FixedStack<Char> {
        val code = FixedStack<Char>()
        code.maxSize = CODE_LENGTH
        text?.forEach { code.push(it) }
        return code
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Slots share the width left by the padding, with a gap of half a slot between them.
        val slot = (w - paddingLeft - paddingRight) / (CODE_LENGTH + (CODE_LENGTH - 1) * GAP)
        val y = (h - paddingBottom).toFloat()
        underlines = Array(CODE_LENGTH) { i ->
            val fromX = paddingLeft + i * slot * (1 + GAP)
            Underline(fromX, y, fromX + slot, y)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The EditText's own text and cursor are not drawn: each digit is drawn above its slot.
        val code = getCode()
        val textPaint = paint
        textPaint.color = currentTextColor
        textPaint.textAlign = Paint.Align.CENTER
        for (i in underlines.indices) {
            val line = underlines[i]
            // The slot waiting for the next digit is drawn in the accent colour while focused.
            underlinePaint.color = ContextCompat.getColor(context,
                if (hasFocus() && i == code.size) R.color.colorAccent else R.color.colorPrimary)
            canvas.drawLine(line.fromX, line.fromY, line.toX, line.toY, underlinePaint)
            if (i < code.size) {
                canvas.drawText(code[i].toString(), (line.fromX + line.toX) / 2,
                    line.fromY - underlinePaint.strokeWidth * 3, textPaint)
            }
        }
    }

    companion object {
        private const val CODE_LENGTH = 4
        private const val GAP = 0.5f
    }
}
