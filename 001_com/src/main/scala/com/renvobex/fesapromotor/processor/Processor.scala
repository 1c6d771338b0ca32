/*
 * Pairs each line with a flag: mapToFesa3 flags lines containing any mapping key and prepends a
 * taskTag comment, while mapToFesa2 flags lines already holding taskTag.
 */
package com.renvobex.fesapromotor.processor

import com.renvobex.fesapromotor.Constants._

class Processor {
  
  def mapToFesa3(lines: List[String], mapping: Map[String, String]) = lines.map(mapSingleLine(_, mapping))

  def mapToFesa2(lines: List[String]) = lines.map(s => (containsTaskTag(s), s))

  def containsTaskTag(s: String): Boolean = s.replaceAll("\\s+", "").contains(taskTag)

  def mapSingleLine(s: String, mapping: Map[String, String]): (Boolean, String) = containedEntries(s, mapping) match {
    case Nil => (false, s)
    // With mapping a -> b and the line "x a", the result is (true, "//" + taskTag + " a => b\nx
    // a").
    case xs => (true, "//" + taskTag + " " + xs.map(x => x._1 + " => " + x._2).mkString(", ") + "\n" + s)
  }

  def containedEntries(line: String, mapping: Map[String, String]): List[(String, String)] = 
    mapping.filterKeys(line.contains(_)).toList

}
