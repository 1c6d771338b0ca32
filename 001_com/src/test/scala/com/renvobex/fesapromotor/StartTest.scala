/*
 * Runs Start.main end to end with its stdout captured, against temporary source files and a
 * mapping file. Assertions check which paths it prints and what the files contain afterwards.
 */
package com.renvobex.fesapromotor

import java.io.{ByteArrayOutputStream, File}
import java.nio.file.Files

import org.junit.Assert.{assertEquals, assertFalse, assertTrue}
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import scala.annotation.meta.getter

class StartTest {

  // JUnit reads rules from a public getter, so this meta-annotation puts @Rule on the accessor
  // rather than on the Scala field.
  @(Rule @getter)
  val tmp = new TemporaryFolder

  private def run(args: String*): String = {
    val out = new ByteArrayOutputStream
    // Only Scala Console output made during this call is redirected into out.
    Console.withOut(out) { Start.main(args.toArray) }
    out.toString
  }

  private def write(f: File, s: String) = Files.write(f.toPath, s.getBytes)
  private def read(f: File) = new String(Files.readAllBytes(f.toPath))

  @Test
  def updateTagsMatchingLinesThenRevertRemovesTheTags(): Unit = {
    val dir = tmp.newFolder("src")
    val (a, b, c) = (new File(dir, "A.cpp"), new File(dir, "B.cpp"), new File(dir, "C.cpp"))
    write(a, "int x = oldCall();\nint y;")
    write(b, "nothing here")
    write(c, "oldType t;")
    val mapping = tmp.newFile("mapping.txt")
    write(mapping, "oldCall => newCall\noldType => newType\n")

    // Only A and C contain a mapped left-hand side, so only their paths should be printed.
    val printed = run(mapping.getPath, "update", dir.getPath)
    assertTrue(printed.contains(a.getAbsolutePath) && printed.contains(c.getAbsolutePath))
    assertFalse(printed.contains(b.getAbsolutePath))
    assertEquals("//UPDATEME oldCall => newCall\nint x = oldCall();\nint y;", read(a))

    // Revert gets "x" as the mapping argument and must still strip the tags from all files.
    run("x", "revert", dir.getPath)
    assertEquals("int x = oldCall();\nint y;", read(a))
    assertEquals("oldType t;", read(c))
    assertEquals("nothing here", read(b))
  }

  @Test
  def helpAndBadArguments(): Unit = {
    assertTrue(run("x", "-h").startsWith("Options:"))
    // A lone "update" with no mapping or directory must print the bad-arguments banner.
    assertEquals("*** BAD ARGUMENTS ***", run("update").trim)
  }
}
