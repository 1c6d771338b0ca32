package tests.directorycrawler

import org.scalatest.junit.AssertionsForJUnit
import org.junit.Test
import com.renvobex.fesapromotor.directorycrawler.FileService

class FileServiceTest extends AssertionsForJUnit{
  val fService: FileService  = new FileService

  /**
   * TODO
   *     Think of a better way to do this one...
   *     Apparently there is no way to check: "Verify passed function is applied"
   */
  @Test
  def verifyUsing(){
    var wasClosed = false

    // This structural type needs only close(); calling close sets the flag that the test checks.
    val param = new {
      def close(){ wasClosed = true }
    }

    // The body returns its argument unchanged, so the test checks only that close ran.
    fService.using(param) { obj => obj }

    //verify
    assert(wasClosed === true)
  }
}
