package cern.fesa.repository;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNEvent;
import org.tmatesoft.svn.core.wc.SVNEventAction;

/**
 * Logs SVNKit update and check-out progress at debug level, one line per event, with the
 * svn command-line letters. Actions not listed below are ignored.
 */
public class UpdateEventHandler implements ISVNEventHandler {
    private static final Logger LOGGER = Logger.getLogger(UpdateEventHandler.class);

    public void handleEvent(SVNEvent event, double progress) {
        SVNEventAction action = event.getAction();

        if (action == SVNEventAction.UPDATE_ADD) {
            LOGGER.debug("A     " + event.getFile());
        } else if (action == SVNEventAction.UPDATE_DELETE) {
            LOGGER.debug("D     " + event.getFile());
        } else if (action == SVNEventAction.UPDATE_UPDATE) {
            LOGGER.debug("U     " + event.getFile());
        } else if (action == SVNEventAction.UPDATE_EXTERNAL) {
            LOGGER.debug("Fetching external item into " + event.getFile());
        } else if (action == SVNEventAction.UPDATE_COMPLETED) {
            LOGGER.debug("At revision " + event.getRevision());
        }
    }

    /**
     * Never cancels, so operations always run to completion.
     */
    public void checkCancelled() {
    }
}
