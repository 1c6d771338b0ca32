/*
 * Logs working-copy events at debug level as short status lines: each add, copy, delete, lock or
 * failed lock gets a fixed prefix followed by the event's file, and other actions are dropped.
 * SVNUtilities registers an instance on its working-copy client.
 */
package cern.fesa.repository;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNEvent;
import org.tmatesoft.svn.core.wc.SVNEventAction;

/**
 * WC Event handler, to monitor the progress while performing SVN
 * actions.
 */
public class WCEventHandler implements ISVNEventHandler {
    private static final Logger LOGGER = Logger.getLogger(WCEventHandler.class);

    /**
     * Handle event switch
     */
    public void handleEvent(SVNEvent event, double progress) {
        SVNEventAction action = event.getAction();

        if (action == SVNEventAction.ADD) {
            LOGGER.debug("A     " + event.getFile());
            return;
        }
        if (action == SVNEventAction.COPY) {
            // The plus sign tells a copied item from a plain add, while both lines keep the same
            // leading A.
            LOGGER.debug("A  +  " + event.getFile());
            return;
        }
        if (action == SVNEventAction.DELETE) {
            LOGGER.debug("D     " + event.getFile());
            return;
        }
        if (action == SVNEventAction.LOCKED) {
            LOGGER.debug("L     " + event.getFile());
            return;
        }
        if (action == SVNEventAction.LOCK_FAILED) {
            LOGGER.debug("Failed to lock    " + event.getFile());
            return;
        }
    }

    /**
     * Left empty, so this handler never cancels a running operation.
     */
    public void checkCancelled() {
    }
}
