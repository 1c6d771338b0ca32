/*
 * Prints the name of each file the crawler hands back from walking FolderA, resolved against the
 * working directory.
 */
package tests

import com.renvobex.fesapromotor.directorycrawler.Crawler
import java.io.File

object ShowCrawling {
  val crawler: Crawler = new Crawler
  def main(xxx: Array[String]) {
    val file  = new File("FolderA")
    val filesN: List[Option[String]] = crawler.crawl(file){x:File => Some(x.getName)}
    filesN.collect{case Some(x) => x}.foreach(println _)
  }
}
