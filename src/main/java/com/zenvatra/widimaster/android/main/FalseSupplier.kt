/*
 * A stateless function object that always returns false when invoked.
 */
package com.zenvatra.widimaster.android.main

object FalseSupplier : () -> Boolean {

    override fun invoke(): Boolean {
        return false
    }

}
