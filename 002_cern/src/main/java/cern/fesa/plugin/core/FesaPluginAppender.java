/*
 * Prints each log event's message in the FESA console view. asyncExec runs the write on the SWT
 * display thread, so logging threads never block, and events without a message are skipped.
 */
package cern.fesa.plugin.core;

import cern.fesa.plugin.view.FesaConsoleView;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.swt.widgets.Display;

public class FesaPluginAppender extends ConsoleAppender{
	
	@Override
	public void append(final LoggingEvent event){
		
		Display.getDefault().asyncExec(new Runnable(){
			
			@Override
			public void run(){
				
				if(event.getMessage() != null)
					FesaConsoleView.getDefault().println(event.getMessage().toString());
				
			}
			
		});
		
	}

}
