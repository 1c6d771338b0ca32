/*
 * Builds a map from lines of the form key=>value, with all whitespace removed.
 */
package com.renvobex.fesapromotor.processor

class MappingCreator {
  
  def createMap(lines: Iterator[String]): Map[String, String] = {
    lines.map(createMapEntry).collect { case Some((x,y)) => (x,y) }.toMap
  }

  private def createMapEntry(s: String): Option[(String, String)] = {
      // Example: " a => b " gives (a,b); an empty key, or a split into other than two parts, gives
      // None.
      s.replaceAll("\\s+","").split("=>") match {
      case Array("", y) => None
      case Array(x,y) => Some((x,y))
      case _ => None
    }
  }

}
