package cern.fesa.labcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cern.fesa.model.exception.FesaException;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ant build of a generated test client, as the test client job runs it: a build that cannot
 * start, or whose wait is interrupted, is a compilation error and not a success.
 */
public class TestClientBuildTest {

  @Rule
  public TemporaryFolder workspace = new TemporaryFolder();

  @Test
  public void aBuildThatCannotStartOrIsInterruptedFails() throws Exception {
    try {
      FesaLabUtils.compileJapcProject(new File(workspace.getRoot(), "missing"));
      fail("a build in a missing folder passed");
    } catch (FesaException e) {
      assertEquals(FesaException.SOURCE_CODE_COMPILATION_ERROR, e.getErrorCode());
    }

    Thread.currentThread().interrupt();
    try {
      FesaLabUtils.compileJapcProject(workspace.getRoot());
      fail("an interrupted build passed");
    } catch (FesaException e) {
      assertTrue(Thread.interrupted());
    }
  }
}
