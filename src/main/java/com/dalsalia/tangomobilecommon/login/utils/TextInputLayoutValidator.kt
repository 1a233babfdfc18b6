/*
 * Validates Material text fields in a form and shows errors on the fields themselves. Each
 * validator attaches itself to its field's edit text on construction and clears the field's error
 * on any edit. The Builder gathers one email validator and any number of required-field
 * validators, and its validate checks them all and reports whether every one passed.
 */
package com.dalsalia.tangomobilecommon.login.utils

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import com.dalsalia.tangomobilecommon.login.R
import com.google.android.material.textfield.TextInputLayout
import java.util.regex.Pattern

class TextInputLayoutValidator(private val context: Context, private val textInputLayout: TextInputLayout) : TextWatcher {

    init{
        // Throws if the layout has no edit text.
        textInputLayout.editText!!.addTextChangedListener(this)
    }

    class Builder(private val context: Context){
        private val inputLayoutValidators:MutableList<TextInputLayoutValidator> = mutableListOf()
        private var emailValidator:TextInputLayoutValidator? = null
        /**
         * One or more letters, digits or "+_.-", an "@", then letters, digits, dots or hyphens; no
         * dot is required after the "@", so "a@b" passes.
         */
        private val emailPattern = "^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+$"

        fun add(textInputLayout: TextInputLayout) : Builder{
            inputLayoutValidators.add(TextInputLayoutValidator(context, textInputLayout))
            return this
        }

        fun setEmail(textInputLayout: TextInputLayout) : Builder{
            emailValidator = TextInputLayoutValidator(context,textInputLayout)
            return this
        }

        /**
         * Throws if setEmail was never called, because the email validator is unwrapped with !!.
         */
        fun validate(): Boolean{

            // Every field is checked so that all errors are shown at once
            return true and emailValidator!!.validate(emailPattern) and inputLayoutValidators.fold(true) { sum, element ->
                sum and !element.isEmpty()
            }
        }
    }

    /**
     * Sets the character error on the field as a side effect when the value does not match.
     */
    private fun patternMatchs(pattern:String, value:String):Boolean {

        return if(!Pattern.compile(pattern).matcher(value).matches()){
            setErrorMessage(R.string.login_error_character_error)
            false
        }
        else{
            true
        }

    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        // Any edit clears the error until the next validation.
        textInputLayout.error = null
    }

    override fun afterTextChanged(editable: Editable) {

    }

    /**
     * Clears any earlier error first, so a field that now passes shows none; an empty field gets
     * the empty-text error and is not matched against the pattern.
     */
    fun validate(pattern: String): Boolean {
        textInputLayout.error = null
        return if(isEmpty()){
            false
        }else{
            patternMatchs(pattern, textInputLayout.editText!!.text.toString())
        }
    }

    /**
     * Besides answering, this sets the empty-text error on the field when it is empty.
     */
    fun isEmpty(): Boolean {

        return if (textInputLayout.editText!!.length() == 0) {
            setErrorMessage(R.string.login_error_empty_text)
            true
        } else {
            false
        }
    }

     private fun setErrorMessage(message: Int) {
        textInputLayout.error = context.getString(message)
    }

}
