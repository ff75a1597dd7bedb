/*
 * Checks what devCtlEx answers for groups it cannot resolve, for commands a handler does not
 * support, and for a handler's fallbacks when no OEM plugin is present. The handler tests call
 * resetInstance on a new instance before their calls.
 */
package com.zenvolio.innodme.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenvolio.activecare.dev.sprintcdma.SprintCDMA;
import com.zenvolio.innodme.DMEFacade;
import com.zenvolio.plugins.DevInfoMO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevControllerTest {

	@Test
	public void unknownGroupAnswersErr() {
		assertEquals("IPTH_HAL_ERR", DMEFacade.devCtlEx("com.zenvolio.plugins.NoSuchMO", "Get", "/Man", null));
		// A class that exists but is not a handler also answers IPTH_HAL_ERR.
		assertEquals("IPTH_HAL_ERR", DMEFacade.devCtlEx("java.lang.String", "Get", "/Man", null));
	}

	@Test
	public void unknownCmdAnswersNotSupported() {
		new DevInfoMO().resetInstance();
		assertEquals("IPTH_HAL_NOT_SUPPORTED", DMEFacade.devCtlEx(DevInfoMO.class.getName(), "Copy", "/Man", null));
	}

	@Test
	public void sprintHandlerWithoutOemPluginAnswersItsFallback() {
		new SprintCDMA().resetInstance();
		String group = SprintCDMA.class.getName();
		assertNull(DMEFacade.devCtlEx(group, "Get", "/CDMA/PRL", null));
		assertNull(DMEFacade.devCtlEx(group, "Replace", "/CDMA/PRL", "1"));
		// Exec with no path is rejected as an invalid parameter, while Get and Replace return
		// null.
		assertEquals("IPTH_HAL_INVALID_PARAMETER", DMEFacade.devCtlEx(group, "Exec", null, null));
	}
}
