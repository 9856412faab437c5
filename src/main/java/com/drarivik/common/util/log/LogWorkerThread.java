/*
 * Loops on a background thread, taking records from the logger stored in LogDispatcher.logger and
 * passing each non-null one to dispatch. Any exception from take or dispatch ends the loop and the
 * thread.
 */
package com.drarivik.common.util.log;

public class LogWorkerThread extends Thread
{
	final LogDispatcher dispatcher;
	
	public LogWorkerThread(LogDispatcher dispatcher){
		super();
		this.dispatcher = dispatcher;
	}
	
	@Override
	public void run() {
	    super.run();
	    try {
		
	        while (true) {
	            LogRecord record = LogDispatcher.logger.take();
	            if (record != null){
	                dispatcher.dispatch(record);
	            }
	        }
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	}
}
