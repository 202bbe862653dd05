/*
 * View model for the template screens, adding nothing to BaseViewModel.
 */
package com.elrevio.gmm25.template

import com.elrevio.gmm25.base.BaseViewModel

class TemplateViewModel : BaseViewModel()
