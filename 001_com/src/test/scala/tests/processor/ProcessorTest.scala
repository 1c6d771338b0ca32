/*
 * Tests Processor with a fresh instance and a four-entry letter-to-digit mapping per test: which
 * keys a line contains, how matching lines get a // task-tag comment listing their pairs, that
 * mapToFesa2 returns lines unchanged, and which spellings count as a task tag.
 */
package tests.processor

import org.scalatest.junit.AssertionsForJUnit
import org.junit.{Before, Test}
import com.renvobex.fesapromotor.processor.Processor
import com.renvobex.fesapromotor.Constants

class ProcessorTest extends AssertionsForJUnit{
  var proc: Processor  = _
  var mapping: Map[String, String] = _

  @Before
  def initialize() {
    proc = new Processor()
    mapping = Map(("a","1"),("b","2"),("c","3"),("d","4"))
  }

  @Test
  def verifyContainedEntries(){
    val l1 = "ab c d"

    // Keys a and b both match inside the token ab, so keys are found as substrings, not as whole
    // words.
    assert (List(("a", "1"), ("b", "2"),("c", "3"),("d", "4") ) === proc.containedEntries(l1, mapping))
  }

  @Test
  def verifyMapSingleLine(){
    val line = "ab c d"

    assert (("//" + Constants.taskTag +" a => 1, b => 2, c => 3, d => 4\n" + line) === proc.mapSingleLine(line, mapping)._2)
  }

  @Test
  def verifyMapToFesa2(){
    val line1 = "9898 xcyz\n"
    val line2 = "a 000 d\n"
    val line3 = "888c b"
    val input: List[String] = List(line1, line2, line3)

    val output: String = ("" /: input) {_ + _} //all lines concatenated

    //assert only determines True / False - we want to know why it failed
    assert (output === proc.mapToFesa2(input).map(_._2).mkString)

    //Also verify that taskTag is ignored / removed
    val input2 = ("//" + Constants.taskTag) :: input
    // Only pairs whose flag is false are kept, so the tag line must be flagged or contribute no
    // text.
    assert (output === proc.mapToFesa2(input2).filter(x=> !x._1).map(_._2).mkString)
  }

  @Test
  def verifyMapToFesa3(){
    val line1 = "9898 xcyz\n"
    val line2 = "a 000 d\n"
    val line3 = "888c b"
    val input: List[String] = List(line1, line2, line3)

    val taskTag = "//" + Constants.taskTag
    val output =
      // In line3 c comes before b, yet b => 2 is listed first, so pairs follow mapping order;
      // line1 matches only c, inside xcyz.
      taskTag + " c => 3\n" + line1  +
      taskTag + " a => 1, d => 4\n" + line2  +
      taskTag + " b => 2, c => 3\n" + line3

    //assert only determines True / False - we want to know why it failed
    assert (output === proc.mapToFesa3(input, mapping).map(_._2).mkString)
  }

  @Test
  def verifyContinesTaskTag(){
    assert(true === proc.containsTaskTag("//" + Constants.taskTag))
    assert(true === proc.containsTaskTag("//   " + Constants.taskTag))
    assert(true === proc.containsTaskTag("   " + Constants.taskTag))
  }

}
