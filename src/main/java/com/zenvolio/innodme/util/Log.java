/*
 * Static logging facade: each call writes at once to the Android log and queues the same message
 * on a single background thread, which writes it through a Logger created on first use. initLog
 * must run first to create that thread; until then, and after close, messages reach only the
 * Android log. close and submit share the class lock, so nothing is queued while the thread is
 * shutting down.
 */
package com.zenvolio.innodme.util;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Log
{
    /**
     * Lower numbers are more severe; level is compared against these to decide whether debug and
     * verbose output is written.
     */
    public static final int IPTH_LOG_PANIC   = 0;
    public static final int IPTH_LOG_CRITICAL= 1;
    public static final int IPTH_LOG_WARNING = 2;
    public static final int IPTH_LOG_INFO    = 3;
    public static final int IPTH_LOG_VERBOSE = 4;

    private static Context mAppContext = null;
    private static Logger mLogger = null; 
    private static ExecutorService mExecutorService = null;    
    
    public static int level = IPTH_LOG_INFO;
    
	public static synchronized void close() {		
		if (mExecutorService != null) {
			try {			
				mExecutorService.shutdown();
				// Waits up to 3 s for queued messages to be written, then interrupts the thread
				// and waits 1 s more; tasks still queued at that point are dropped.
				if (!mExecutorService.awaitTermination(3, TimeUnit.SECONDS)) {
					mExecutorService.shutdownNow();
					mExecutorService.awaitTermination(1, TimeUnit.SECONDS);
				}             					
            } catch (Exception e) {
            }
            mExecutorService = null;
        }
		
        if (mLogger != null) {
        	mLogger.close();
        	mLogger = null;
        }
        mAppContext = null;
	}

	public static void d(final String logTag, final String alogMessage) {
		if (isDebugLogRequired()) {
	    	// The null check guards only the Android log; the queued task passes the values on as
	    	// given.
	    	if (logTag != null && alogMessage != null) {
	        	android.util.Log.d(logTag, alogMessage);
	    	}
	    	submit(new Runnable() {				
				@Override
				public void run() {
			    	Logger logger = getLogger();
			    	if (logger != null) {
			    		logger.debug(logTag, alogMessage);			    		
			    	} 
				}
			});
    	}
	}	

    public static void e(final String logTag, final String alogMessage) {
    	if (logTag != null && alogMessage != null) {
        	android.util.Log.e(logTag, alogMessage);
    	}
    	submit(new Runnable() {		
			@Override
			public void run() {
		    	Logger logger = getLogger();
		    	if (logger != null) {
		    		logger.error(logTag, alogMessage);
		    	} 
			}
		});
	}	

	/**
	 * Runs on the background thread and returns null once the executor field is cleared, so the
	 * task then writes nothing.
	 */
	private static Logger getLogger() {
		if (mExecutorService != null) {
    		if (mLogger == null) {
    			mLogger = Logger.get(mAppContext);
    		}
		}
		return mLogger;
	}
	
    public static void i(final String logTag, final String alogMessage) {
    	if (logTag != null && alogMessage != null) {
        	android.util.Log.i(logTag, alogMessage);
    	}
    	submit(new Runnable() {		
			@Override
			public void run() {
		    	Logger logger = getLogger();
		    	if (logger != null) {
		    		logger.info(logTag, alogMessage);
		    	} 
			}
		});
	}

    public static synchronized void initLog(Context appContext, int level) {
    	mAppContext = appContext;
    	mExecutorService = Executors.newSingleThreadExecutor();
    	Log.level = level;
    }

    /**
     * True only when level exceeds IPTH_LOG_INFO; for example, level 4 enables d and v while the
     * default 3 skips them, and i, w and e never check it.
     */
    public static boolean isDebugLogRequired() {
		return (level > IPTH_LOG_INFO) ? true : false;
	}	
    
    private static synchronized void submit(Runnable runnable) {
    	if (mExecutorService != null) {
    		mExecutorService.submit(runnable);
    	}
    }    
    
    public static void v(final String logTag, final String alogMessage) {
    	if (isDebugLogRequired()) {
	    	if (logTag != null && alogMessage != null) {
	        	android.util.Log.v(logTag, alogMessage);
	    	}
	    	submit(new Runnable() {				
				@Override
				public void run() {
			    	Logger logger = getLogger();
			    	if (logger != null) {
			    		logger.verbose(logTag, alogMessage);
			    	} 
				}
			});
    	}
	}

    public static void w(final String logTag, final String alogMessage) {
    	if (logTag != null && alogMessage != null) {
        	android.util.Log.w(logTag, alogMessage);
    	}
    	submit(new Runnable() {		
			@Override
			public void run() {
		    	Logger logger = getLogger();
		    	if (logger != null) {
		    		logger.warning(logTag, alogMessage);	
		    	} 
			}
		});
	}	
}
