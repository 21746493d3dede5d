package com.drasavan.ra_54_kyoya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void launchBuildsTheTopMenu() {
		TopActivity top = launch();
		assertNotNull(top.findViewById(R.id.wrap));
		assertNotNull(TopActivity.mymakeapp);
		assertEquals("http://127.0.0.1:8054/", TopActivity.accessPoint);
	}
}
