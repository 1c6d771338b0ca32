package cern.fesa.repository;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.FesaRepositoryConfigurator;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.team.svn.core.operation.AbstractActionOperation;
import org.eclipse.team.svn.core.operation.remote.management.AddRepositoryLocationOperation;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;
import org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage;
import org.eclipse.team.svn.core.utility.FileUtility;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNProperty;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.ISVNStatusHandler;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNCommitPacket;
import org.tmatesoft.svn.core.wc.SVNInfo;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatus;
import org.tmatesoft.svn.core.wc.SVNStatusType;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * This abstract class is providing utilities for SVN functionality.
 */
public abstract class SVNUtilities {

	// Logger
	public static Logger LOGGER = Logger.getLogger(FesaConstants.USER_LOG);
	/**
	 * Created on first use by getClientManager. It stays null while no login or password is
	 * configured, and several methods here use it directly, so initializeHandlers or
	 * getClientManager must run first.
	 */
	private static SVNClientManager svnClientManager = null;

	/**
	 * Set once by initializeHandlers. createNewSVNClient attaches its own handler instances to the
	 * client manager.
	 */
	private static ISVNEventHandler svnCommitEventHandler = null;
	private static ISVNEventHandler svnUpdateEventHandler = null;
	private static ISVNEventHandler svnWCEventHandler = null;

	/**
	 * Getter of the SVNClientManager
	 *
	 * @return SVN client manager
	 */
	public static SVNClientManager getClientManager() {
		// A null manager means the credentials were missing. Each later call retries the creation
		// until login and password are set.
		if (svnClientManager == null) {
			svnClientManager = createNewSVNClient();
		}
		return svnClientManager;
	}

	/**
	 * Initialize the library and create event handlers
	 *
	 * @return true if the handlers could be created, false otherwise
	 */
	public static boolean initializeHandlers() {
		// Registers the http/https repository factory. It must run before any URL is accessed, so
		// every entry point calls it.
		setupLibrary();
		svnClientManager = getClientManager();
		// Missing credentials are the only reason for null here. In that case no handlers are
		// created.
		if (svnClientManager == null) {
			LOGGER.error("SVN client manager could not be initialized.\n"
					+ "Please provide SVN authentication information (username/password) in the FESA preferences");
			return false;
		}
		if (svnCommitEventHandler == null) {
			svnCommitEventHandler = new CommitEventHandler();
		}

		if (svnUpdateEventHandler == null) {
			svnUpdateEventHandler = new UpdateEventHandler();
		}

		if (svnWCEventHandler == null) {
			svnWCEventHandler = new WCEventHandler();
		}
		return true;
	}

	/**
	 * Checks if the folder is already a working copy.
	 *
	 * @param project
	 *            - the project
	 * @return true if it is already a working copy, false otherwise
	 */
	public static boolean isWorkingCopy(IProject project) {
		boolean workingCopy = false;

		setupLibrary();
		initializeHandlers();

		try {
			String wcID = svnClientManager.getWCClient().doGetWorkingCopyID(project.getLocation().toFile(), "");
			// Any ID other than this text counts as a working copy. An SVNException counts as not
			// a working copy.
			if (!wcID.equals("Unversioned directory")) {
				workingCopy = true;
			}
		} catch (SVNException e) {
			workingCopy = false;
		}
		return workingCopy;
	}

	/**
	 * Shares the project folder into the SVN repository
	 *
	 * @param project
	 *            - the project
	 * @param repository
	 *            - the repository
	 * @return the new committed revision number
	 */
	public static long shareIntoRepository(IProject project, String repository) throws SVNException {
		initializeHandlers();

		SVNURL importToURL = getSVNURL(project, repository);

		long committedRevision = -1;
		try {
			LOGGER.debug("Creating a new directory at '" + importToURL + "'...");
			// The directory gets its own commit before the import commits into it, so a share
			// produces two revisions and the import revision is returned. If this step fails, for
			// example because the path already exists, nothing is imported.
			committedRevision = SVNUtilities.makeDirectory(importToURL,
					"Creating a new directory at '" + importToURL + "'").getNewRevision();
		} catch (SVNException e) {
			LOGGER.error("Error while creating a new directory at '" + importToURL + "'", e);
			throw e;
		}

		LOGGER.debug("Importing a new directory into '" + importToURL + "'...");
		File project2Import = new File(project.getLocation().toOSString());

		try {
			// useGlobalIgnores is false, so files that global ignore patterns would skip are
			// imported too. Unknown node types are skipped rather than failing the import.
			committedRevision = SVNUtilities.importDirectory(project2Import, importToURL,
					"importing a new directory '" + project2Import.getAbsolutePath() + "'").getNewRevision();
		} catch (SVNException e) {
			LOGGER.error("Error while importing a new directory '" + project2Import.getAbsolutePath() + "' into '"
					+ importToURL + "'", e);
			throw e;
		}

		LOGGER.debug("Committed to revision " + committedRevision);
		return committedRevision;
	}

	/**
	 * If the project exists in the SVN repository, moves the project folder to
	 * {project}-original and deletes that folder.
	 *
	 * @param project
	 *            - the project
	 * @param repository
	 *            - the repository
	 * @return false if no credentials are configured or the project has no SVN
	 *         entry, true otherwise
	 */
	public static boolean moveProjectInWorkspace(IProject project, String repository) throws SVNException {
		SVNURL repositoryURL = null;

		try {
			repositoryURL = SVNUtilities.getSVNURL(project, repository);

			// This uses its own repository connection with the configured credentials, not the
			// shared client manager.
			SVNRepository SVNrepository = SVNRepositoryFactory.create(repositoryURL);
			FesaRepositoryConfigurator repositoryConfigurator = FesaConfigurator.getInstance()
					.getRepositoryConfigurator();
			String svnLogin = repositoryConfigurator.getLogin();
			String svnPassword = repositoryConfigurator.getPassword();
			// Empty credentials stop here before any server request is made.
			if (svnLogin.isEmpty() || svnPassword.isEmpty()) {
				LOGGER.info("Please provide SVN authentication information (username/password) in the FESA preferences.");
				return false;
			}
			ISVNAuthenticationManager authManager = SVNWCUtil.createDefaultAuthenticationManager(svnLogin, svnPassword);
			SVNrepository.setAuthenticationManager(authManager);

			// The path is relative to the URL, and -1 means the HEAD revision.
			SVNNodeKind nodeKind = SVNrepository.checkPath("", -1);

			// Only a missing entry returns false. A file or other node kind returns true without
			// touching the workspace.
			if (nodeKind == SVNNodeKind.NONE) {
				LOGGER.error("No SVN entry for " + repositoryURL.toString());
				return false;
			} else if (nodeKind == SVNNodeKind.DIR) {
				LOGGER.debug(repositoryURL.toString() + " is existing.");
				// The project folder is renamed to "<path>-original" and that copy is then deleted
				// recursively, so the local contents are gone after this call.
				String location = backupProject(project);
				deleteTemporaryFolder(location);
			}
			return true;

		} catch (SVNException e) {
			LOGGER.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Checkout working copy into the workspace
	 *
	 * @param projectName
	 *            - the project
	 * @param repository
	 *            - the repository
	 * @return true if the working copy was checked out, false if the
	 *         destination directory already exists
	 */
	public static boolean checkoutWorkingCopy(String projectName, String repository) throws SVNException {
		SVNURL repositoryURL = null;

		try {
			repositoryURL = SVNUtilities.getSVNURL(projectName, repository);

			File workingCopyDirectory = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString()
					+ File.separator + projectName);
			// The checkout never writes into an existing folder. It returns false and leaves that
			// folder untouched.
			if (workingCopyDirectory.exists()) {
				LOGGER.error("The destination directory '" + workingCopyDirectory.getAbsolutePath()
						+ "' already exists!", null);
				return false;
			} else {
				workingCopyDirectory.mkdirs();
			}

			// Checkout the working copy
			SVNUtilities.checkout(repositoryURL, SVNRevision.HEAD, workingCopyDirectory);
			return true;

		} catch (SVNException e) {
			LOGGER.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Add file into SVN ignored
	 *
	 * @param file
	 *            - the file
	 */
	public static void add2SVNIgnore(File file) throws SVNException {
		File dir = file.getParentFile().getAbsoluteFile();

		try {
			LOGGER.debug("Add to SVN ignore: " + file.getAbsolutePath());
			// Sets svn:ignore on the parent directory to this one file name, replacing any ignore
			// list already set there. Depth INFINITY applies it to the directory and all its
			// subdirectories. The file needs a parent path, and the client manager must already be
			// set up.
			svnClientManager.getWCClient().doSetProperty(dir, SVNProperty.IGNORE,
					SVNPropertyValue.create(file.getName()), false, SVNDepth.INFINITY, null, null);
		} catch (SVNException e) {
			LOGGER.error(e.getMessage());
			throw e;
		}

	}

	/**
	 * Combine workspace with repository to get complete URL
	 *
	 * @param project
	 *            - the project
	 * @param repository
	 *            - the repository
	 * @return SVN URL
	 */
	public static SVNURL getSVNURL(IProject project, String repository) throws SVNException {
		SVNURL repositoryURL = null;
		SVNURL importToURL = null;

		try {
			repositoryURL = SVNURL.parseURIEncoded(repository);

			// Get sub-URL path, return path is encoded URL
			IFesaRepositoryManagement repositoryManager = FesaConfigurator.getInstance().getRepositoryManagement();
			// With uriEncoded false the sub-path is treated as plain text and encoded when
			// appended. The repository string itself must already be URI-encoded.
			importToURL = repositoryURL.appendPath(repositoryManager.getSVNURL(project, repository), false);
		} catch (SVNException e) {
			throw e;
		}
		return importToURL;
	}

	/**
	 * Combine workspace with repository to get complete URL
	 *
	 * @param projectName
	 *            - the project
	 * @param repository
	 *            - the repository
	 * @return SVN URL
	 */
	public static SVNURL getSVNURL(String projectName, String repository) throws SVNException {
		SVNURL repositoryURL = null;
		SVNURL importToURL = null;

		try {
			repositoryURL = SVNURL.parseURIEncoded(repository);

			// Get sub-URL path, return path is encoded URL
			IFesaRepositoryManagement repositoryManager = FesaConfigurator.getInstance().getRepositoryManagement();
			importToURL = repositoryURL.appendPath(repositoryManager.getSVNURL(projectName, repository), false);
		} catch (SVNException e) {
			throw e;
		}
		return importToURL;
	}

	/**
	 * Commits changes into the SVN repository.
	 *
	 * @param project
	 *            - the project
	 * @param commitMessage
	 *            - commit message
	 */
	public static void commitChanges2SVN(IProject project, String commitMessage) throws SVNException {
		try {
			LOGGER.debug("Commit changes in project " + project.getName() + ".");

			// keepLocks is true, so locks held by this working copy survive the commit.
			SVNUtilities.commit(project.getLocation().toFile(), true, commitMessage);
		} catch (SVNException e) {
			LOGGER.error(e.getMessage());
			throw e;
		}

	}

	/**
	 * Update to head revision.
	 *
	 * @param project
	 *            - the project
	 */
	public static void update2HeadRevision(IProject project) throws SVNException {
		try {
			LOGGER.debug("Update project " + project.getName() + " to head revision.");

			SVNUtilities.update(project.getLocation().toFile());
		} catch (SVNException e) {
			LOGGER.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Checks if the given directory is under version control.
	 *
	 * @param resource
	 *            the directory to check
	 *
	 * @return list of files not under version control
	 *
	 * @throws SVNException
	 */
	public static List<File> checkVersionControlStatus(File resource) throws SVNException {
		List<File> result = new ArrayList<File>();
		SVNInfo info = null;
		try {
			// Asking for HEAD contacts the repository. A versioned resource yields an empty list.
			info = getClientManager().getWCClient().doInfo(resource, SVNRevision.HEAD);
		} catch (SVNException e) {
			SVNStatus prop = null;
			try {
				prop = getClientManager().getStatusClient().doStatus(resource, false);
			} catch (SVNException e1) {
				LOGGER.error(e1.getMessage(), e1);
				// Rethrows the doInfo exception, not the status one. The status error is only
				// logged.
				throw e;
			}
			// Ignored resources do not count as missing from version control.
			if (prop != null && prop.getContentsStatus().equals(SVNStatusType.STATUS_IGNORED)) {
				return result;
			}
			SVNErrorCode error = e.getErrorMessage().getErrorCode();
			// Unversioned or missing entries are reported as a list holding only this resource (a
			// working copy of format 1.7 or later reports them as a path it cannot find). Any other
			// error is rethrown.
			if (error.equals(SVNErrorCode.UNVERSIONED_RESOURCE) || error.equals(SVNErrorCode.ENTRY_NOT_FOUND)
					|| error.equals(SVNErrorCode.WC_PATH_NOT_FOUND)) {
				result.add(resource);
				return result;
			} else {
				LOGGER.error(e.getMessage());
				throw e;
			}
		}
		return result;
	}

	/**
	 * Creates a new SVNClientManager with the SVN credentials from the FESA
	 * preferences and attaches the event handlers.
	 *
	 * @return the client manager, or null if no credentials are configured
	 */
	private static SVNClientManager createNewSVNClient() {
		SVNClientManager clientManager = null;
		// Read-only default options, cast to the concrete options class.
		DefaultSVNOptions defopt = (DefaultSVNOptions) SVNWCUtil.createDefaultOptions(true);

		// Initialize event handler
		ISVNEventHandler SVNCommitEventHandler = new CommitEventHandler();
		ISVNEventHandler SVNUpdateEventHandler = new UpdateEventHandler();
		ISVNEventHandler SVNWCEventHandler = new WCEventHandler();

		FesaRepositoryConfigurator repositoryConfigurator = FesaConfigurator.getInstance().getRepositoryConfigurator();
		String svnLogin = repositoryConfigurator.getLogin();
		String svnPassword = repositoryConfigurator.getPassword();

		// Empty login or password yields no manager at all, so callers must handle null.
		if (svnLogin.isEmpty() || svnPassword.isEmpty()) {
			LOGGER.info("Please provide SVN authentication information (username/password) in the FESA preferences");
			return null;
		} else {
			clientManager = SVNClientManager.newInstance(defopt, svnLogin, svnPassword);

			clientManager.getCommitClient().setEventHandler(SVNCommitEventHandler);
			clientManager.getUpdateClient().setEventHandler(SVNUpdateEventHandler);
			clientManager.getWCClient().setEventHandler(SVNWCEventHandler);

			return clientManager;
		}
	}

	/**
	 * Check if the given url exists in the SVN repository.
	 *
	 * @param url
	 *            - the SVN URL
	 * @return return true if exists, false otherwise
	 */
	@SuppressWarnings("deprecation")
	public static boolean isLocationCreated(SVNURL url) {
		try {
			// A null peg and revision query the URL as is. Any exception, including one from a
			// manager that was never set up, means false.
			SVNInfo info = svnClientManager.getWCClient().doInfo(url, null, null);
			if (info == null)
				return false;
			else
				return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Deletes the entry in the repository identified by its URL immediately in
	 * the repository.
	 *
	 * @param url
	 *            - the SVN url
	 * @param commitMessage
	 *            - the commit message
	 * @return The information about a new revision in the repository
	 */
	public static SVNCommitInfo deleteURL(SVNURL url, String commitMessage) throws SVNException {
		// Deletes in the repository with an immediate commit. No working copy is involved.
		return svnClientManager.getCommitClient().doDelete(new SVNURL[] { url }, commitMessage);
	}

	/**
	 * Creates a versioned directory in a repository.
	 *
	 * @param url
	 *            - the SVN url
	 * @param commitMessage
	 *            - the commit message
	 * @return The information about a new revision in the repository
	 */
	public static SVNCommitInfo makeDirectory(SVNURL url, String commitMessage) throws SVNException {
		// makeParents is true, so missing parent directories are created in the same commit.
		return svnClientManager.getCommitClient().doMkDir(new SVNURL[] { url }, commitMessage, new SVNProperties(),
				true);
	}

	/**
	 * Imports an unversioned directory into a repository directory.
	 *
	 * @param localPath
	 *            - the local path
	 * @param dstURL
	 *            - the SVN url
	 * @param commitMessage
	 *            - the commit message
	 * @return The information about a new revision in the repository
	 */
	private static SVNCommitInfo importDirectory(File localPath, SVNURL dstURL, String commitMessage)
			throws SVNException {
		return svnClientManager.getCommitClient().doImport(localPath, dstURL, commitMessage, new SVNProperties(), false,
				true, SVNDepth.INFINITY);
	}

	/**
	 * Commits changes made to a working copy item (or several items) to the
	 * repository.
	 *
	 * @param wcPath
	 *            - the local path
	 * @param keepLocks
	 *            - keep locks or not
	 * @param commitMessage
	 *            - the commit message
	 * @return the information about the committed revisions
	 */
	private static SVNCommitInfo[] commit(File wcPath, boolean keepLocks, String commitMessage) throws SVNException {
		// force and combinePackets are true. The result is still an array because items from
		// different repositories cannot share one packet.
		SVNCommitPacket[] commitPackets = svnClientManager.getCommitClient().doCollectCommitItems(new File[] { wcPath },
				keepLocks, true, SVNDepth.INFINITY, true, null);
		return svnClientManager.getCommitClient().doCommit(commitPackets, keepLocks, commitMessage);
	}

	/**
	 * Checks out working copy from the given URL to the destPath location.
	 *
	 * @param url
	 *            - the directory URL to check out
	 * @param revision
	 *            - the revision to check out
	 * @param destPath
	 *            - the destination path
	 * @return revision of the checked out directory
	 */
	private static long checkout(SVNURL url, SVNRevision revision, File destPath) throws SVNException {
		SVNUpdateClient updateClient = svnClientManager.getUpdateClient();

		// sets externals not to be ignored during the checkout
		updateClient.setIgnoreExternals(false);

		// The peg revision is null. Unversioned files already in destPath are allowed as
		// obstructions instead of aborting the checkout.
		return updateClient.doCheckout(url, destPath, null, revision, SVNDepth.INFINITY, true);
	}

	/**
	 * Collects the files below the given path that are modified, added,
	 * unversioned or otherwise not in a normal or ignored state.
	 */
	public static List<File> checkStatus(File path) throws SVNException {
		final List<File> fileList = new ArrayList<File>();
		ISVNStatusHandler handler = new ISVNStatusHandler() {
			public void handleStatus(SVNStatus status) throws SVNException {
				SVNStatusType statusType = status.getContentsStatus();

				// Unchanged, unversioned-but-absent and ignored items are skipped. Everything else
				// is collected, including unversioned files.
				if (statusType != SVNStatusType.STATUS_NONE && statusType != SVNStatusType.STATUS_NORMAL
						&& statusType != SVNStatusType.STATUS_IGNORED) {
					fileList.add(status.getFile());
				}
			}
		};

		// remote is false, so only the local working copy is examined. Ignored files are left out,
		// and reportAll is false.
		svnClientManager.getStatusClient().doStatus(path, null, SVNDepth.INFINITY, false, false, false, true, handler,
				null);
		return fileList;
	}

	/**
	 * Updates a WC item or several ones bringing them up to date with the
	 * repository.
	 *
	 * @param wcPath
	 *            - the WC directory
	 * @return The revision number to which the WC has been actually updated
	 */
	private static long update(File wcPath) throws SVNException {
		SVNUpdateClient updateClient = svnClientManager.getUpdateClient();

		updateClient.setIgnoreExternals(false);

		// Unversioned obstructions are allowed and the depth is not made sticky.
		return updateClient.doUpdate(wcPath, SVNRevision.HEAD, SVNDepth.INFINITY, true, false);
	}

	/**
	 * Enable the supported protocols.
	 */
	private static void setupLibrary() {
		/* For using over http:// and https:// */
		DAVRepositoryFactory.setup();
	}

	/**
	 * Create SVN repository locations (classes and deploy-units)
	 *
	 */
	public static void createRepositoryLocations() {
		String url4classes = FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoClass();
		String url4deployunits = FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoDeployUnit();
		FesaRepositoryConfigurator fesaRepositoryConfigurator = FesaConfigurator.getInstance()
				.getRepositoryConfigurator();

		IRepositoryLocation existingLocations[] = SVNRemoteStorage.instance().getRepositoryLocations();
		boolean bCreateClassLocation = true;
		boolean bCreateDeployUnitLocation = true;
		IRepositoryLocation location = null;
		if (existingLocations.length > 0) {
			for (IRepositoryLocation r : existingLocations) {
				// URLs are compared as exact strings, so a variant of the same URL counts as a
				// different location.
				if (r.getUrl().equals(url4classes)) {
					bCreateClassLocation = false;
					LOGGER.debug("SVN Repository Location for FESA classes: " + url4classes + " already existing.");
				}
				if (r.getUrl().equals(url4deployunits)) {
					bCreateDeployUnitLocation = false;
					LOGGER.debug("SVN Repository Location for FESA classes: " + url4deployunits + " already existing.");
				}
			}
		}
		// An empty configured URL means no location is created.
		if (!url4classes.isEmpty() && bCreateClassLocation) {
			AbstractActionOperation createOp = null;
			location = SVNRemoteStorage.instance().newRepositoryLocation();
			location.setUrl(url4classes);
			location.setLabel(url4classes);
			location.setStructureEnabled(true);
			location.setTrunkLocation(SVNConstants.SVN_TRUNK);
			location.setTagsLocation(SVNConstants.SVN_TAGS);
			location.setBranchesLocation(SVNConstants.SVN_BRANCHES);
			location.setUsername(fesaRepositoryConfigurator.getLogin());
			location.setPassword(fesaRepositoryConfigurator.getPassword());
			// The password is stored with the repository location.
			location.setPasswordSaved(true);
			location.setAuthorNameEnabled(false);
			createOp = new AddRepositoryLocationOperation(location);
			// Runs synchronously with no progress monitor.
			createOp.run(null);
			LOGGER.info("SVN Repository Location for FESA classes: " + url4classes + " , created!");
		}
		if (!url4deployunits.isEmpty() && bCreateDeployUnitLocation) {
			AbstractActionOperation createOp = null;
			location = SVNRemoteStorage.instance().newRepositoryLocation();
			location.setUrl(url4deployunits);
			location.setLabel(url4deployunits);
			location.setStructureEnabled(true);
			location.setTrunkLocation(SVNConstants.SVN_TRUNK);
			location.setTagsLocation(SVNConstants.SVN_TAGS);
			location.setBranchesLocation(SVNConstants.SVN_BRANCHES);
			location.setUsername(fesaRepositoryConfigurator.getLogin());
			location.setPassword(fesaRepositoryConfigurator.getPassword());
			location.setPasswordSaved(true);
			location.setAuthorNameEnabled(false);
			createOp = new AddRepositoryLocationOperation(location);
			createOp.run(null);
			LOGGER.info("SVN Repository Location for FESA deploy-units: " + url4deployunits + " , created!");
		}
	}

	/**
	 * Checks if a given repository is already available in the SVN repository
	 *
	 * @param repositoryURL
	 *            - the repository URL
	 * @param login
	 *            - the user login
	 * @param password
	 *            - the user password
	 * @return true if a project already exists, false otherwise
	 * @throws FesaException
	 *             in case the SVN authentication is not working or the
	 *             repository is not available
	 */
	public static boolean checkProjectInRepository(String repositoryURL, String login, String password)
			throws FesaException {
		boolean bExisting = false;

		// Any null or empty argument returns false without contacting the server.
		if ((repositoryURL == null || login == null || password == null)
				|| (repositoryURL.isEmpty() || login.isEmpty() || password.isEmpty())) {
			bExisting = false;
		} else {
			setupLibrary();
			LOGGER.info("Retrieve information from repository on " + repositoryURL);

			try {

				// Unlike getSVNURL, this takes the URL in decoded form.
				SVNURL url = SVNURL.parseURIDecoded(repositoryURL);
				SVNRepository repository;

				repository = SVNRepositoryFactory.create(url);
				ISVNAuthenticationManager authManager = SVNWCUtil.createDefaultAuthenticationManager(login, password);
				repository.setAuthenticationManager(authManager);

				SVNNodeKind nodeKind = repository.checkPath("", -1);
				if (nodeKind == SVNNodeKind.NONE) {
					LOGGER.error("No SVN entry for " + repositoryURL.toString());
					bExisting = false;
					return bExisting;
				} else if (nodeKind == SVNNodeKind.DIR) {
					LOGGER.info(repositoryURL + " exists.");
					bExisting = true;
				} else {
					// A file at the URL does not count as an existing project.
					bExisting = false;
				}
			} catch (SVNException e) {
				LOGGER.error(e.getErrorMessage().getMessage() + " " + e.getStackTrace());
				// Every SVNException becomes a FesaException, including authentication failures
				// and an unreachable server.
				throw new FesaException(e.getMessage());
			}
		}

		return bExisting;
	}

	/**
	 * Checks if the given directory is under version control.
	 *
	 * @param resource
	 *            the directory to check
	 *
	 * @return list of files not under version control
	 *
	 * @throws FesaException
	 */
	public static List<File> checkResourceUnderVersionControl(File resource, boolean recursive) throws FesaException {
		List<File> result = new ArrayList<File>();
		SVNInfo info = null;
		try {
			info = svnClientManager.getWCClient().doInfo(resource, SVNRevision.HEAD);
		} catch (SVNException e) {
			SVNStatus prop = null;
			try {
				prop = svnClientManager.getStatusClient().doStatus(resource, false);
			} catch (SVNException e1) {
				LOGGER.error(e1.getMessage(), e1);
				throw new FesaException(e1.getMessage());
			}
			if (prop != null && prop.getContentsStatus().equals(SVNStatusType.STATUS_IGNORED)) {
				return result;
			}
			SVNErrorCode error = e.getErrorMessage().getErrorCode();
			if (error.equals(SVNErrorCode.UNVERSIONED_RESOURCE) || error.equals(SVNErrorCode.ENTRY_NOT_FOUND)
					|| error.equals(SVNErrorCode.WC_PATH_NOT_FOUND)) {
				// An unversioned directory is reported by itself and its children are not visited,
				// because the method returns before the recursion.
				result.add(resource);
				return result;
			} else {
				LOGGER.error(e.getMessage());
				throw new FesaException(e.getMessage());
			}
		}
		// Recursion only happens once the resource has info. Its children are filtered by
		// SVNFileFilter and checked the same way.
		if (recursive) {
			if (resource.isDirectory()) {
				File[] files = resource.listFiles(
						new SVNFileFilter());

				for (File f : files == null ? new File[0] : files) {
					result.addAll(checkResourceUnderVersionControl(f, recursive));
				}

			} else {
				return result;
			}
		}
		return result;
	}

	/**
	 * Check if user and password are allowed to connect to the SVN repository.
	 *
	 * @param login
	 *            - the SVN login
	 * @param password
	 *            - the SVN password
	 * @throws FesaException
	 *             in case the password is wrong or more general the the SVN
	 *             server is not available
	 */
	public static void checkUserCredentials(String login, String password) throws FesaException {
		setupLibrary();

		try {
			// Credentials are tested only against the class repository URL. Any failure, including
			// an unreachable server, is reported as wrong authentication.
			SVNURL url = SVNURL.parseURIDecoded(FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoClass());
			SVNRepository repository = SVNRepositoryFactory.create(url);

			ISVNAuthenticationManager authManager = SVNWCUtil.createDefaultAuthenticationManager(login, password);
			repository.setAuthenticationManager(authManager);

			repository.testConnection();

		} catch (SVNException e) {
			LOGGER.error(e.getMessage());
			throw new FesaException(FesaException.FESA_SVN_AUTHENICATION_WRONG);
		}

	}

	/*
	 * Rename project folder into {project}-original
	 *
	 * @param IProject project
	 *
	 * @return String folder path
	 */
	private static String backupProject(IProject project) {
		String location = "";
		File projectFolder = new File(project.getLocation().toOSString());
		File projectCopy = new File(project.getLocation().toOSString() + "-original");

		// Success is judged by whether the target folder exists, not by the result of renameTo. An
		// empty string is returned when that folder is not found.
		projectFolder.renameTo(projectCopy);

		if (projectCopy.exists()) {
			LOGGER.debug("Project " + project.getName() + " moved to " + projectCopy);
			location = projectCopy.getAbsolutePath();
		} else {
			LOGGER.error("Project " + project.getName() + " could not be moved to " + projectCopy);
		}
		return location;
	}

	/**
	 * Remove temporary {project}-original folder
	 * 
	 * @param location
	 *            folder path
	 * 
	 * @return true if the folder was deleted, false otherwise
	 */
	private static boolean deleteTemporaryFolder(String location) {
		boolean ret = false;
		final File folderTodelete = new File(location);
		// Only an existing directory is deleted. Otherwise false is returned.
		if (folderTodelete.exists() && folderTodelete.isDirectory()) {
			LOGGER.debug("Delete folder " + folderTodelete.getAbsolutePath());
			ret = FileUtility.deleteRecursive(folderTodelete);
		}
		return ret;
	}

}
