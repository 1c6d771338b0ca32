/*
 * Recursively walks a file or directory tree, applies a function to every .cpp file, and collects
 * the results in a list.
 */
package com.renvobex.fesapromotor.directorycrawler

import java.io._

class Crawler {

  def crawl[A](fName: String)(fun: File => A ): List[A] = {
    crawl(new File(fName))(fun)
  }

  def crawl[A](file: File)(fun: File => A ): List[A] = file match {
    case file if file.isFile && file.getName().endsWith(".cpp") => List(fun(file))
    // A null from listFiles becomes an empty list.
    case directory if directory.isDirectory => Option(directory.listFiles).map(_.toList).getOrElse(Nil).flatMap(file => crawl(file)(fun))
    case _ => List()
  }

}
