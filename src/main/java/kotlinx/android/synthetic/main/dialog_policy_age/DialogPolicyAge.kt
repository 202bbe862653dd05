package kotlinx.android.synthetic.main.dialog_policy_age

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.elrevio.gmm25.R

// Views of layout dialog_policy_age, found by id in the dialog:
// the accessors that the Kotlin Android Extensions plugin made for
// `import kotlinx.android.synthetic.main.dialog_policy_age.*`.

val Dialog.btAccept: TextView get() = findViewById(R.id.btAccept)
val Dialog.btNotAccept: View get() = findViewById(R.id.btNotAccept)
val Dialog.tvDetail: TextView get() = findViewById(R.id.tvDetail)
val Dialog.tvDetail2: TextView get() = findViewById(R.id.tvDetail2)
