package kotlinx.android.synthetic.main.activity_policy_parent

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.elrevio.gmm25.R

// Views of layout activity_policy_parent, found by id in the activity:
// the accessors that the Kotlin Android Extensions plugin made for
// `import kotlinx.android.synthetic.main.activity_policy_parent.*`.

val Activity.btAccept: View get() = findViewById(R.id.btAccept)
val Activity.btBack: View get() = findViewById(R.id.btBack)
val Activity.checkAccept: CheckBox get() = findViewById(R.id.checkAccept)
val Activity.editName: EditText get() = findViewById(R.id.editName)
val Activity.editParent: EditText get() = findViewById(R.id.editParent)
val Activity.radioRelation: RadioGroup get() = findViewById(R.id.radioRelation)
val Activity.tvTopic: TextView get() = findViewById(R.id.tvTopic)
