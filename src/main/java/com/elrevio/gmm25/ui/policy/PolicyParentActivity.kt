/*
 * Collects a guardian's consent form for users under 20 and returns the outcome to the calling
 * activity as a result code. setupViews wires the back and accept buttons and subscribes to four
 * LiveData streams of GuardianConsentViewModel. Accept sends the form fields to submitGuardian,
 * and the activity finishes with RESULT_OK only when refreshSignal emits. Back finishes at once
 * with RESULT_CANCELED, while view model messages and loading state go to DialogHelper and
 * showLoading.
 */
package com.elrevio.gmm25.ui.policy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseActivity
import com.elrevio.gmm25.util.DialogHelper
import kotlinx.android.synthetic.main.activity_policy_parent.*

class PolicyParentActivity : BaseActivity<ViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_policy_parent

    // The base type is plain ViewModel, so each later use casts viewModel to
    // GuardianConsentViewModel; the cast holds because this factory always returns that type.
    override fun createViewModel(): ViewModel = createGuardianConsentViewModel()

    fun createGuardianConsentViewModel(): GuardianConsentViewModel = GuardianConsentViewModel()

    override fun setupViews(savedInstanceState: Bundle?) {
        btAccept.setOnClickListener(::onViewClicked)
        btBack.setOnClickListener(::onViewClicked)

        observeViewModel()

        checkAccept.text =
            "\"ยินยอมตามเงื่อนไขการใช้บริการ/การร่วมกิจกรรมของบริษัท ตัวอย่างสตูดิโอ จำกัดทุกประการ\""

        tvTopic.text = "ฟอร์มยืนยันความยินยอมโดยผู้ปกครอง\n" +
                "กรณีผู้ใช้งานอายุต่ำกว่า 20 ปี บริบูรณ์"
    }

    private fun observeViewModel() {
        (viewModel as GuardianConsentViewModel).messageLiveData.observe(this, Observer { message ->
            DialogHelper.instance.showMessage(this, message)
        })
        (viewModel as GuardianConsentViewModel).loadingLiveData.observe(this, Observer { isLoading ->
            showLoading(isLoading)
        })
        (viewModel as GuardianConsentViewModel).dismissLiveData.observe(this, Observer { })
        (viewModel as GuardianConsentViewModel).refreshSignal.observe(this, Observer {
            finishWithResult(Activity.RESULT_OK)
        })
    }

    private fun onViewClicked(view: View) {
        when (view.id) {
            R.id.btBack -> finishWithResult(Activity.RESULT_CANCELED)
            R.id.btAccept -> {
                val viewModel = viewModel as GuardianConsentViewModel
                // Fields are read as raw text when the button is pressed; any checks on empty
                // values are left to submitGuardian.
                viewModel.submitGuardian(
                    name = editName.text.toString(),
                    parent = editParent.text.toString(),
                    relation = getRelationName(),
                    isAccept = checkAccept.isChecked
                )
            }
        }
    }

    // Returns the checked button's label as the relation. An id of -1 means no button is checked
    // and gives an empty string.
    private fun getRelationName(): String {
        val id = radioRelation.checkedRadioButtonId
        return if (id != -1) {
            radioRelation.findViewById<AppCompatRadioButton>(id).text.toString()
        } else ""
    }

    private fun finishWithResult(resultCode: Int) {
        // The Intent carries no extras, so the result code alone tells the caller whether consent
        // was given.
        setResult(resultCode, Intent())
        finish()
    }
}
