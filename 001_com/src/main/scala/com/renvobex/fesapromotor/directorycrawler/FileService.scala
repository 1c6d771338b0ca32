/*
 * Reads and writes text files; using closes each resource even on exception, except the
 * BufferedSource overload, which the caller must close.
 */
package com.renvobex.fesapromotor.directorycrawler

import java.io._

import scala.io.BufferedSource

class FileService {
  //we will not close that, caller needs to close it
  def getSource(file: File): BufferedSource = scala.io.Source.fromFile(file)

  /**
   * The lines are copied into a list before the source closes, so the returned iterator stays
   * readable.
   */
  def getSource(fileName: String): Iterator[String] = using(scala.io.Source.fromFile(fileName)) {
    source => source.getLines().toList.iterator
  }

  def writeToFile(fileName: String, data: String) { 
    using (new FileWriter(fileName)) {
      fileWriter => fileWriter.write(data)
    } 
  }

  def using[A <: AnyRef {def close(): Unit}, B](param: A)(f: A => B): B =
    try {
      f(param)
    } finally {
      param.close()
    }

}
