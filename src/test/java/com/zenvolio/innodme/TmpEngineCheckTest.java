package com.zenvolio.innodme;

import static org.junit.Assert.*;

import android.content.ContentValues;
import com.zenvolio.activecare.app.ActiveSessionInfo;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.app.SessionInfo;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.innodme.cp.OmaCpDocument;
import java.io.ByteArrayOutputStream;
import java.util.Collection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Throwaway check of the engine stand-in under Robolectric (deleted after the run). */
@RunWith(RobolectricTestRunner.class)
public class TmpEngineCheckTest {
	@Test
	public void engine() throws Exception {
		ShadowLog.stream = System.out;
		ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();
		assertTrue(DMEFacade.startEngineNative());
		app.setDMEInitialzedFlag(true);
		System.out.println("FWV=" + DMEFacade.getFwVNative() + " build=" + DMEFacade.getBuildInfoNative());
		assertEquals("1.0", DMEFacade.getFwVNative());
		System.out.println("DevInfo/Man=" + DMEFacade.mtreeGetNative("./DevInfo/Man") + " ./DevInfo=" + DMEFacade.mtreeGetNative("./DevDetail"));
		DMEFacade.mtreeSetNative("./Ext/Server/Delay", "50", 4, false);
		SessionInfo si = new SessionInfo();
		si.setSessionInfo(null, 6, 1, 3);
		app.addSession(si);
		DMENativeInterface.startSession(6, null);
		for (int i = 0; i < 100 && DMENativeInterface.numberOfSessions() > 0; i++) Thread.sleep(50);
		Thread.sleep(300);
		System.out.println("active after up-to-date: " + app.getActiveSession());
		assertNull(app.getActiveSession());

		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(new byte[] {3, 0x0b, 0x6a, 0, (byte) 0xc5, 0x46, 1, (byte) 0xc6, 0x55, 1});
		parm(o, 0x07, "My APN"); parm(o, 0x11, "NAP1"); parm(o, 0x08, "internet.example");
		o.write(new byte[] {(byte) 0x87, 0x09, 0x06, (byte) 0x89, 1, 1, 1});
		OmaCpDocument doc = OmaCpDocument.createFromWbxml(o.toByteArray());
		assertNotNull(doc);
		Collection<ContentValues> apns = doc.getApns();
		System.out.println("APNS=" + apns);
		assertFalse(apns.isEmpty());
	}

	static void parm(ByteArrayOutputStream o, int name, String v) throws Exception {
		o.write(new byte[] {(byte) 0x87, (byte) name, 0x06, 0x03}); o.write(v.getBytes()); o.write(new byte[] {0, 1});
	}
}
