/*
 * Checks that numeric resource ids used as literals still resolve to the same strings as their R
 * constants, and to a layout that contains DialogTV; a change in resources that shifts these ids
 * fails here.
 */
package com.zenrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void pinnedIdsResolveToTheirResources() {
		Context c = RuntimeEnvironment.getApplication();
		assertEquals(c.getString(R.string.msg_cancel), c.getString(2131099809));
		assertEquals(c.getString(R.string.msg_no_available_cs), c.getString(2131099831));
		View v = LayoutInflater.from(c).inflate(2130903083, null);
		assertNotNull(v.findViewById(R.id.DialogTV));
	}
}
