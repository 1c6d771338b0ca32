/*
 * Defines one shared string constant, taskTag, in a singleton object.
 */
package com.renvobex.fesapromotor

object Constants {
  val taskTag = "UPDATEME"
}
