/*
 * mCount is the source of truth for the picker. The buttons step it and write it into editText,
 * and typing in editText writes back into mCount through a TextWatcher, so both paths stay in
 * step. After each change the minus sign is greyed out at the lower limit. editText is exposed as
 * a field so callers can read or watch the typed value.
 */
package com.caldalix.ui.view

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 购物车数量加减控件：减号、数量输入框、加号，数量限定在1到99之间。
 * 子视图在代码中创建，不需要布局文件。
 */
class ShopCartPlusMinus @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var mCount = MIN_COUNT

    @JvmField
    val editText: EditText = EditText(context).apply {
        gravity = Gravity.CENTER
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(2))
        setSingleLine()
        background = null
        setPadding(0, 0, 0, 0)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setText(mCount.toString())
    }
    private val minusBtn = createButton("-")
    private val plusBtn = createButton("+")

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        addView(minusBtn, LayoutParams(dp(28), LayoutParams.MATCH_PARENT))
        addView(editText, LayoutParams(dp(36), LayoutParams.MATCH_PARENT))
        addView(plusBtn, LayoutParams(dp(28), LayoutParams.MATCH_PARENT))

        // A button at its limit does nothing rather than wrapping around.
        minusBtn.setOnClickListener {
            if (mCount > MIN_COUNT) {
                changeCount(mCount - 1)
            }
        }
        plusBtn.setOnClickListener {
            if (mCount < MAX_COUNT) {
                changeCount(mCount + 1)
            }
        }
        // Typed numbers become the count, so the buttons continue from what the user entered.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Empty text is ignored, so clearing the field leaves mCount at its last value.
                // Typing 0 or 00 is replaced by 1, which re-enters this watcher with a valid
                // value.
                val typed = s?.toString()?.toIntOrNull() ?: return
                if (typed < MIN_COUNT) {
                    s.replace(0, s.length, MIN_COUNT.toString())
                    return
                }
                mCount = typed
                setMinusBtnTextColor()
            }
        })
        setMinusBtnTextColor()
    }

    fun setMinusBtnTextColor() {
        minusBtn.setTextColor(if (mCount <= MIN_COUNT) COLOR_DISABLED else COLOR_ENABLED)
    }

    private fun changeCount(count: Int) {
        mCount = count
        // setText triggers the watcher, which sets mCount to the same value again; the cursor then
        // moves to the end of the new text.
        editText.setText(count.toString())
        editText.setSelection(editText.text.length)
        setMinusBtnTextColor()
    }

    private fun createButton(text: String): TextView = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        setTextColor(COLOR_ENABLED)
    }

    /**
     * Converts dp to pixels for the current screen density, dropping the fraction.
     */
    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    companion object {
        private const val MIN_COUNT = 1
        private const val MAX_COUNT = 99
        private val COLOR_ENABLED = Color.parseColor("#333333")
        private val COLOR_DISABLED = Color.parseColor("#CCCCCC")
    }
}
