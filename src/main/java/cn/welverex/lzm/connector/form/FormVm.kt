/*
 * ViewModel that forwards form template loading and form submission to a lazily created
 * FormRepository.
 */
package cn.welverex.lzm.connector.form

import androidx.lifecycle.ViewModel

class FormVm : ViewModel() {

    private val repo: FormRepository by lazy { FormRepository() }

    fun loadFormSubmit(entity: FormSubmitEntity) = repo.loadFormSubmit(entity)

    fun loadFormTemplate(templateKey: Int) = repo.loadFormTemplate(templateKey)
}
