// Stand-in for a date picker library (picker.date), not the library itself.
package picker.date

import android.content.Context
import java.util.Calendar

/**
 * A date picker dialog. The date callback gets year, month (0-11) and day; cancelling calls the
 * cancel callback.
 */
class DatePickerDialog private constructor(private val dialog: android.app.DatePickerDialog) {

    fun show() = dialog.show()

    class Builder(private val context: Context) {
        private var onDateSelected: ((Int, Int, Int) -> Unit)? = null
        private var onCancel: (() -> Unit)? = null

        fun setOnDateSelected(listener: (Int, Int, Int) -> Unit) = apply { onDateSelected = listener }

        fun setOnCancel(listener: () -> Unit) = apply { onCancel = listener }

        fun build(): DatePickerDialog {
            val today = Calendar.getInstance()
            val dialog = android.app.DatePickerDialog(context, { _, year, month, day ->
                onDateSelected?.invoke(year, month, day)
            }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
            dialog.setOnCancelListener { onCancel?.invoke() }
            return DatePickerDialog(dialog)
        }
    }
}
