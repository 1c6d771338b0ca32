package tests.processor

import org.scalatest.junit.AssertionsForJUnit
import com.renvobex.fesapromotor.processor.MappingCreator
import org.junit.{Test, Before}

class MappingCretorTest extends AssertionsForJUnit{
  var mCreator: MappingCreator = _

  @Before def initialize() {
    mCreator = new MappingCreator()
  }

  @Test def verifyCreateMap(){
    val l1 = "a=>1"
    val l2 = "b=> 2"
    // Spaces around the key and the value must be trimmed.
    val l3 = "c =>  3"
    val linesA = List(l1, l2, l3)
    val mapA = Map(("a","1"),("b","2"),("c","3"))

    //verify base case
    assert (mapA === mCreator.createMap(linesA.toIterator))

    //append a line that is not a map line
    val l4 = "d => "
    // A key with no value adds nothing, so the map must stay unchanged.
    val linesB = linesA ::: List(l4)
    assert (mapA === mCreator.createMap(linesB.toIterator))

    //append a line that does not contain a fesa2 variable
    val l5 = " => 4"
    // A value with no key is also skipped.
    val linesC = linesB ::: List(l5)
    assert (mapA === mCreator.createMap(linesC.toIterator))

    //append a correct line
    val l6 = "d => 4"
    val linesD = linesC ::: List(l6)
    // Only a line with both a key and a value adds an entry.
    val mapD = mapA.+(("d","4"))
    assert (mapD === mCreator.createMap(linesD.toIterator))

  }
}
