/*
 * Maps an index to the key function's result for the item there.
 */
package com.welrovan.zgeg.ui

class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return key(item)
    }
}
