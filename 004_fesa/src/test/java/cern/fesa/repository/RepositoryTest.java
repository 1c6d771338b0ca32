/*
 * Drives the repository management that the configurator exposes through a round trip against a
 * local SVN repository. A class project is shared, moved out of the workspace and checked out
 * again, given an ignore setting, committed from a second working copy, updated, and scanned for
 * unversioned files. A wrong repository URL must then fail the credential check with the
 * authentication error code. Credentials set on the repository configurator are blanked after the
 * test.
 */
package cern.fesa.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cern.fesa.control.FesaClassManagement;
import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.FesaRepositoryConfigurator;
import cern.fesa.control.JobFixture;
import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNRevisionProperty;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNRevision;

/**
 * The SVN jobs that need no workspace, through the repository management the context wires into the
 * configurator, against a local file:// repository (the setting FESA_SVN_REPO_CLASS).
 */
public class RepositoryTest {

  @Rule
  public TemporaryFolder workspace = new TemporaryFolder();

  private FesaRepositoryConfigurator credentials;

  @After
  public void forgetCredentials() {
    credentials.setLogin("");
    credentials.setPassword("");
  }

  /**
   * Checks out url at HEAD with full depth into folder through the SVN client manager, and returns
   * folder so the call can be used inline.
   */
  private static File checkout(String url, File folder) throws Exception {
    SVNUtilities.getClientManager().getUpdateClient().doCheckout(SVNURL.parseURIEncoded(url), folder, SVNRevision.HEAD,
        SVNRevision.HEAD, SVNDepth.INFINITY, false);
    return folder;
  }

  @Test
  public void shareCheckoutIgnoreCommitUpdateAndStatus() throws Exception {
    FesaConfigurator configurator = JobFixture.start();
    IFesaRepositoryManagement repository = configurator.getRepositoryManagement();
    // The class management must hold this very repository management instance, which is checked by
    // identity.
    assertSame(repository, ((FesaClassManagement) configurator.getClassManagement()).getFesaRepositoryManagement());
    credentials = configurator.getRepositoryConfigurator();
    credentials.setLogin("operator");
    credentials.setPassword("secret");
    String url = JobFixture.svnRepository("FESA_SVN_REPO_CLASS");
    SVNUtilities.checkUserCredentials("operator", "secret");
    File project = JobFixture.classProject(workspace.getRoot(), "PowerSupply", JobFixture.DESIGN);
    assertFalse(repository.checkProjectUnderVersionControl(url + "/PowerSupply", "operator", "secret"));

    repository.shareProjectIntoRepository(JobFixture.project(project), url);

    assertTrue(repository.checkProjectUnderVersionControl(url + "/PowerSupply", "operator", "secret"));
    assertTrue(repository.moveProjectInWorkspace(JobFixture.project(project), url));
    // Moving the project in the workspace removes the local folder, which is why the checkout
    // below can reuse the same path.
    assertFalse(project.exists());
    File copy = checkout(url + "/PowerSupply", project);
    assertTrue(new File(copy, "src/PowerSupply.design").isFile());

    repository.add2SVNIgnore(new File(copy, "generated"));
    repository.commitChanges2SVN(JobFixture.project(copy), url, "Update SVN ignore settings");
    // The log is read from revision 3 of the repository; a commit added earlier in the test would
    // move this message to another revision.
    assertEquals("Update SVN ignore settings", SVNRepositoryFactory.create(SVNURL.parseURIEncoded(url))
        .getRevisionPropertyValue(3, SVNRevisionProperty.LOG).getString());

    // A second working copy commits a change, which the first copy then receives through
    // update2HeadRevision.
    File other = checkout(url + "/PowerSupply", workspace.newFolder("other"));
    JobFixture.write(new File(other, "src/PowerSupply.design"), JobFixture.DESIGN.replace("A power supply", "Changed"));
    repository.commitChanges2SVN(JobFixture.project(other), url, "Describe the class");
    repository.update2HeadRevision(JobFixture.project(copy));
    assertTrue(JobFixture.read(new File(copy, "src/PowerSupply.design")).contains("Changed"));

    File added = JobFixture.write(new File(copy, "src/Extra.design"), JobFixture.DESIGN);
    JobFixture.write(new File(copy, "generated/xml/Ignored.xml"), "<ignored/>");
    // With generated ignored, only the new design file is reported as unversioned; the ignored XML
    // file is not listed.
    List<File> unversioned = repository.checkResourceUnderVersionControl(copy, true);
    assertEquals(1, unversioned.size());
    assertEquals(added.getAbsolutePath(), unversioned.get(0).getAbsolutePath());

    try {
      configurator.getLabConfigurator().setFesaSVNrepoClass(url + "-missing");
      SVNUtilities.checkUserCredentials("operator", "secret");
      fail();
    } catch (FesaException e) {
      assertEquals(FesaException.FESA_SVN_AUTHENICATION_WRONG, e.getErrorCode());
    } finally {
      // The class repository setting is restored whether or not the credential check fails.
      configurator.getLabConfigurator().setFesaSVNrepoClass(url);
    }
  }
}
