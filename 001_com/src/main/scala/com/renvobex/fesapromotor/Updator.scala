/*
 * Rewrites files under a directory, either forward using a key-value mapping file or back, and
 * reports which files changed. The crawler hands each file to update or revert, which run the
 * Processor's line mapping and write the file only when some line is flagged. Each yields
 * Some(absolute path) for a rewritten file, and these paths are printed by start or returned to
 * Java callers as an ArrayList.
 */
package com.renvobex.fesapromotor

import java.io.File
import java.util

import com.renvobex.fesapromotor.directorycrawler.{Crawler, FileService}
import com.renvobex.fesapromotor.processor.{MappingCreator, Processor}

object Updator {

  val fService = new FileService
  val mCreator = new MappingCreator
  val proc = new Processor
  val crawler = new Crawler

  def main(args: Array[String]): Unit = {
    //add arguments here - e.g. for debugging puposes
    start(Array("toFesa3.config","update","FolderA","toFesa3.config"))
  }

  //*** API
  def updateToFesa3(dir: String, mapping: String) = toJList(updateFile(dir,mapping))
  def revertToFesa2(dir: String) = toJList(revertFile(dir))
  //*************

  //Generates new fileList using the mapping and old file,
  // replaces old file with ne one(fesa3 style),
  // prints paths of updated files.
  def start(args: Array[String]): Unit = {
    (args match {
      case Array(m, "update", fileName) => updateFile(fileName,m)
      case Array(m, "update", fileName,mappingF) => updateFile(fileName, mappingF)
      case Array(m, "revert", fileName) => revertFile(fileName)
      // Help matches only exactly two arguments; any other shape falls through to the
      // bad-arguments line.
      case Array(_, "-h") => List(printHelp())
      case _ => List("*** BAD ARGUMENTS ***")
    }).foreach(println)
  }

  //scala to java conversions
  private def toJList[T](l: List[T]) = {
    val a = new util.ArrayList[T]()
    // map runs only for its side effect of appending, so element order is kept.
    l.map(a.add(_))
    a
  }

  private def updateFile (dir: String, mapping: String) = {
      // createMapping sits inside the lambda, so the mapping file is read and parsed again for
      // each crawled file; collect keeps only paths of rewritten files.
      crawler.crawl[Option[String]](dir)(update(_,createMapping(mapping))).collect{ case Some(x) => x }
  }

  private def revertFile (dir: String) = {
    crawler.crawl[Option[String]](dir)(revert).collect{ case Some(x) => x }
  }

  private def printHelp() = {
    val help = "Options:\n" +
      "update path => promotes all file under 'path' \n" +
      "update path config=> promotes all files under 'path' applaying custom mapping \n" +
      "revert path => reverts changes in 'path'"
    help
  }

  private def createMapping(mappingFile: String) = {
    val mappingLines = fService.getSource(mappingFile)
    mCreator.createMap(mappingLines)
  }

  private def update(file: File, mapping: Map[String, String]) = {
    val source = fService.getSource(file)
    // The finally block closes the source even when processing or writing throws.
    try {
    val lines = source.getLines().toList
    val fesa2File = proc.mapToFesa2(lines)
    // Lines flagged true by mapToFesa2 are dropped before the Fesa3 mapping runs.
    val fesa3File = proc.mapToFesa3(fesa2File.filter(!_._1).map(_._2),mapping)

    //check if anything has to be writen
    val edited = fesa3File.map(_._1).exists(_ == true)
    // The output is joined with newlines and has no trailing newline.
    val result = if(edited){
      val str = fesa3File.map(_._2).mkString("\n")
      fService.writeToFile(file.getAbsolutePath,str)
      Some(file.getAbsolutePath)
    }else None

    result
    } finally source.close()
  }

   private def revert(file: File) = {
     val source = fService.getSource(file)
     try {
     val lines = source.getLines().toList
     val fesa2File = proc.mapToFesa2(lines)
     val edited = fesa2File.map(_._1).exists(_ == true)
     val result = if(edited) {
       // Example: pairs (false,a), (true,b), (false,c) are written back as the text "a\nc".
       val str = fesa2File.filter(!_._1).map(_._2).mkString("\n")
       fService.writeToFile(file.getAbsolutePath,str)
       Some(file.getAbsolutePath)
     }else None
     result
     } finally source.close()
   }
}
