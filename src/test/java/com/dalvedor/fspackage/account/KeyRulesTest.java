package com.dalvedor.fspackage.account;

import static org.junit.Assert.*;

import com.dalvedor.fspackage.utils.PushKeyUtils;
import com.dalvedor.fspackage.utils.UpdateKeyUtils;

import org.junit.Test;

/**
 * The keys the settings rest on: the push plugin's (PushKeyUtils: the id's characters 2, 4, 5 and 1 from
 * its end, zero-padded, then "xd") and the update check's (UpdateKeyUtils: characters 3, 4, 1, 2 from the
 * end, then the date's last two digits), each an MD5 in lower-case hex.
 */
public class KeyRulesTest {

	@Test
	public void pushKeyTakesFourCharactersOfThePaddedId() throws Exception {
		// "0000000020160001": from the end 2 → '0', 4 → '0', 5 → '6', 1 → '1'
		assertEquals(OtherDevice.md5("0061xd"), PushKeyUtils.getPushKey("20160001"));
		// a short id reads the zero padding: "000000007" → "0007"
		assertEquals(OtherDevice.md5("0007xd"), PushKeyUtils.getPushKey("7"));
		assertNotEquals(PushKeyUtils.getPushKey("20160001"), PushKeyUtils.getPushKey("20160002"));
	}

	@Test
	public void updateKeyAddsTheDatesLastTwoDigits() throws Exception {
		new UpdateKeyUtils("2016-05-17");
		// version code "35" → "0000000035": from the end 3 → '0', 4 → '0', 1 → '5', 2 → '3'; date → "17"
		assertEquals(OtherDevice.md5("005317"), new UpdateKeyUtils().getAPPKey("35"));
		new UpdateKeyUtils("2016-05-18");
		assertEquals(OtherDevice.md5("005318"), new UpdateKeyUtils().getAPPKey("35"));
	}
}
