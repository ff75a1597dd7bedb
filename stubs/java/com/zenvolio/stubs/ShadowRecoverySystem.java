package com.zenvolio.stubs;

import android.content.Context;
import android.os.PowerManager;
import android.os.RecoverySystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

/**
 * Stand-in for the device's recovery system (android.os.RecoverySystem): a Robolectric shadow,
 * registered by tests with @Config(shadows = ShadowRecoverySystem.class). The device checks an
 * update package's signature against its own OTA certificates, then writes the recovery command
 * and restarts into recovery, which installs the package; a host has none of these.
 * verifyPackage reads the package through, reporting its progress, and fails as the device does
 * on a package or certificates file it can't read (no signature check: there are no device
 * keys). installPackage checks the package the same way, keeps the command the recovery would
 * run and asks the power manager to restart into recovery, as the device does.
 */
@Implements(RecoverySystem.class)
public class ShadowRecoverySystem {
	/** The recovery command of the last installPackage, null before one. */
	public static volatile String command;

	@Implementation
	protected static void verifyPackage(File packageFile, RecoverySystem.ProgressListener listener,
			File deviceCertsZipFile) throws IOException, GeneralSecurityException {
		// A null certificates file skips the certificate read here, unlike Android, which then
		// falls back to the device's default OTA certificates file.
		if (deviceCertsZipFile != null) {
			read(deviceCertsZipFile, null);
		}
		read(packageFile, listener);
	}

	@Implementation
	protected static void installPackage(Context context, File packageFile) throws IOException {
		read(packageFile, null);
		command = "--update_package=" + packageFile.getCanonicalPath();
		((PowerManager) context.getSystemService(Context.POWER_SERVICE)).reboot("recovery-update");
	}

	@Resetter
	public static void reset() {
		command = null;
	}

	private static void read(File file, RecoverySystem.ProgressListener listener) throws IOException {
		long total = file.length(), done = 0;
		byte[] buf = new byte[8192];
		try (InputStream in = new FileInputStream(file)) {
			for (int n; (n = in.read(buf)) > 0;) {
				done += n;
				if (listener != null) {
					listener.onProgress((int) (done * 100 / total));
				}
			}
		}
		if (done == 0) {
			throw new IOException(file + " is empty");
		}
	}
}
