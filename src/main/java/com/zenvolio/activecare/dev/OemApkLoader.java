/*
 * Locates an OEM plugin package, builds a DexClassLoader over it, and wraps classes loaded from it
 * in reflective proxies implementing PluginInterface or FumoInterface. getHandler must be called
 * first. It creates one process-wide instance on the first call, and later calls return that
 * instance and ignore their context. load instantiates the plugin class through its Context
 * constructor and resolves each interface method by name and parameter types; invokeHelper then
 * dispatches calls by method name. Proxy methods return the plugin's String result or null, which
 * callers treat as "not handled".
 */
package com.zenvolio.activecare.dev;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zenvolio.activecare.app.Config;
import com.zenvolio.activecare.dev.oem.FumoInterface;
import com.zenvolio.activecare.dev.oem.LoadException;
import com.zenvolio.activecare.dev.oem.PluginInterface;
import com.zenvolio.innodme.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Load APK from any other application package.
 *
 */
public class OemApkLoader {
	
	private final static String TAG = "OemApkLoader";
	private Context ctx;

	/**
	 * Created once by getHandler; nothing in this class clears it, so the first context and class
	 * loader are reused for the life of the process.
	 */
	private static OemApkLoader thisObj = null;

	/**
	 * Pairs the plugin instance with the public methods resolved on its class, one per interface
	 * method.
	 */
	private class ObjectHandle {
		public Object obj;
		public Method[] methods;
	}
	private DexClassLoader dLoader;
	
	private OemApkLoader() {
		
	}

	/**
	 * load any apk by given context
	 */
	public static OemApkLoader getHandler(Context ctx) throws LoadException {
		if (thisObj == null) {
			// A configured APK path is used directly if that file exists; otherwise the loader
			// falls back to the installed package whose name equals PluginInterface's Java
			// package.
			String pkgFileName = Config.getInstance().get("plugin_oem_apk_file");
			File f = new File(pkgFileName);

			if (!f.exists()) {
				try {
					String pluginPkgName = PluginInterface.class.getPackage().getName();
					PackageManager pm = ctx.getPackageManager();
					PackageInfo pkg = pm.getPackageInfo(pluginPkgName, 0);
					// The installed plugin package must be signed with the same certificates as
					// the running app, or loading stops with LoadException.
					if (pm.checkSignatures(ctx.getPackageName(), pluginPkgName) != PackageManager.SIGNATURE_MATCH) {
						throw new LoadException("OEM APK signature does not match");
					}
					// sourceDir is the path of the installed package's APK file.
					pkgFileName = pkg.applicationInfo.sourceDir;

					Log.v(TAG, " getHandler() pkgFileName = " + pkgFileName);
				} catch (PackageManager.NameNotFoundException e) {
					throw new LoadException("OEM APK is not found");
				}
			}
			
			String oemDir = Config.getInstance().get("plugin_oem_local_dir");
			// The working directory lives under the app's private files directory and receives
			// DexClassLoader's optimized output; mkdir creates only the last path level.
			String workDirName = ctx.getFilesDir() + File.separator + oemDir;
			File workDir = new File(workDirName);
			
			if (workDir.exists() == false) {
				if (workDir.mkdir() == false) {
					throw new LoadException("Unable to create dir " + workDir.getAbsolutePath());
				}
			}
			
			thisObj = new OemApkLoader();
			thisObj.ctx = ctx;
			Log.v(TAG, "[getHandler]pkgFileName : " + pkgFileName + "\tworkDirName:" + workDirName);
			// With the system class loader as parent, classes are looked up there before in the
			// plugin APK, and the app's own classes are not visible through this loader.
			thisObj.dLoader = new DexClassLoader(pkgFileName, workDirName, null, ClassLoader.getSystemClassLoader());
		}
		
		return thisObj;
	}

	/**
	 * Load given class and prepare for plugin by given apis.
	 * 
	 * @throws LoadException
	 */
	private ObjectHandle load(String className, Method[] methods) throws LoadException {
		// The configured prefix is simply concatenated: prefix "a.b." with className "X" gives
		// "a.b.X".
		final String fullClassName =
			Config.getInstance().get("plugin_oem_pkg_path_prefix") + className;

		Class<?> cLoad = null;
		Constructor<?> constructor = null;
		
		try {
			Log.v(TAG, "fullClassName: " + fullClassName);
			cLoad = Class.forName(fullClassName, true, dLoader);
			// The plugin class must declare a constructor taking a Context; it receives the
			// context stored by getHandler.
			constructor = cLoad.getDeclaredConstructor(Context.class);
			ObjectHandle objHandle = new ObjectHandle();
			objHandle.obj = constructor.newInstance(ctx);
			objHandle.methods = new Method[methods.length];
			for (int i = 0; i < methods.length; i++) {
				// getMethod finds only public methods, so a plugin lacking any interface method
				// fails here with an exception that becomes LoadException.
				objHandle.methods[i] = cLoad.getMethod(methods[i].getName(), methods[i].getParameterTypes());
			}
			Log.v(TAG, "Load class OK");
			return objHandle;
		} catch (Exception e) {
			Log.d(TAG, "Error Class loading, the exception is: " + e);

			throw new LoadException(e);
		}
	}

	/**
	 * This is a generic helper to invoke any member function. The method
	 * is found only if it is listed in the *methods* member field.
	 * 
	 * @return the invocation result, or null if the method is not found
	 *         or the invocation fails.
	 */
	private Object invokeHelper(ObjectHandle handle, String method, Object[] args) {
		int i, len;
		Object result = null;
        	
		len = handle.methods.length;
		if (handle == null || method == null || args == null || handle.obj == null) {
			return result;
		}
		// Linear search by name only: the first match wins, overloads are not distinguished, and a
		// null slot ends the search with a null result.
		for (i = 0; i < len; i++) {
			if (handle.methods[i] == null) {
				return result;
			}
			String name = handle.methods[i].getName();
			if (method.compareTo(name) == 0) {
				break;
			}
		}
		// If the loop ran to len, no name matched and null is returned.
		if (i < len) {
			try {
				result = handle.methods[i].invoke(handle.obj, args);
			} catch (Exception e) {
				Log.d(TAG, "Error invoking with exception: " + e);
			}
		}
		return result;
	}

    public PluginInterface loadPlugin(String pluginClassName) throws LoadException {
       	final ObjectHandle oh;
       	Method[] methods = PluginInterface.class.getDeclaredMethods();
    Log.v("TAG","into method  loadPlugin,className:"+pluginClassName+",begin load it...");
       	oh = load(pluginClassName, methods);
       	
       	// Each proxy method packs its arguments into an array and invokes the plugin method named
       	// by the matching constant. A non-String or null result becomes null, meaning "not
       	// handled".
       	return new PluginInterface() {
			public String idevHandleGet(String id) {				
				Object[] args = new Object[] { id };
				Object ret = invokeHelper(oh, HANDLE_GET_API_NAME, args);
				if (ret != null && ret instanceof String) {
					ret = (String) ret;
				} else {
					ret = null;
				}
				
				return (String) ret;
			}

			public String idevHandleExec(String id, String param) {
				Object[] args = new Object[] { id, param };
				Object ret = invokeHelper(oh, HANDLE_EXEC_API_NAME, args);
				if (ret != null && ret instanceof String) {
					ret = (String) ret;
				} else {
					ret = null;
				}
				
				return (String) ret;
			}

			public String idevHandleReplace(String id, String val) {
				Object[] args = new Object[] { id, val };
				Object ret = invokeHelper(oh, HANDLE_REPLACE_API_NAME, args);
				if (ret != null && ret instanceof String) {
					ret = (String) ret;
				} else {
					ret = null;
				}
				
				return (String) ret;
			}

			public String idevHandleDelete(String id) {
				Object[] args = new Object[] { id };
				Object ret = invokeHelper(oh, HANDLE_DELETE_API_NAME, args);
				if (ret != null && ret instanceof String) {
					ret = (String) ret;
				} else {
					ret = null;
				}
				
				return (String) ret;
			}

			public String idevHandleAdd(String id, String val) {
				Object[] args = new Object[] { id, val };
				Object ret = invokeHelper(oh, HANDLE_ADD_API_NAME, args);
				if (ret != null && ret instanceof String) {
					ret = (String) ret;
				} else {
					ret = null;
				}

				return (String) ret;
			}

       	};
    }

    /**
     * Same mechanism as loadPlugin, resolving FumoInterface's declared getters on the extension
     * class.
     */
    public FumoInterface loadFumoExtension(String extensionClassName, final Context context) throws LoadException {
       	final ObjectHandle oh;
       	Method[] methods = FumoInterface.class.getDeclaredMethods();
       	oh = load(extensionClassName, methods);

       	return new FumoInterface() {
			// All FUMO getters take no arguments, so an empty array is passed; a non-String result
			// becomes null.
			private String getStringHelper(String api) {
				Object[] args = new Object[] {};
				Object ret = invokeHelper(oh, api, args);
				if (ret != null && ret instanceof String) {
					ret = (String) ret;
				} else {
					ret = null;
				}

				return (String) ret;
			}

			public String getPackageLocationFilename() {
				return getStringHelper(PKG_LOC_API_NAME);
			}

			public String getStatusAreaBakFilename() {
				return getStringHelper(STATUS_BAK_API_NAME);
			}

			public String getStatusAreaOrgFilename() {
				return getStringHelper(STATUS_ORG_API_NAME);
			}

			public String getStatusAreaDfsFilename() {
				return getStringHelper(STATUS_DFS_API_NAME);
			}
       	};
    }

}
