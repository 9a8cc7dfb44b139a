/*
 * Contract for a backend that receives one named event with string fields.
 */
package com.cymerio.framework.statstics

interface IReporter {

    fun report(eid: String, map: Map<String, String>)
}
