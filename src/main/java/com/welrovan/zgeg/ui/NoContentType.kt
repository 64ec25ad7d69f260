/*
 * Content-type function returning null for every item it receives.
 */
package com.welrovan.zgeg.ui

object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
