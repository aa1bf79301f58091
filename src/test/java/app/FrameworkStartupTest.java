/*
 * Boots the full application with a page size property. It checks that the size reaches both the
 * static FrameConstant value and the bound properties bean, and that SdpStarterUtils hands out the
 * context's own bean.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import app.sdp.core.envprop.FrameProperties;
import app.sdp.core.util.FrameConstant;
import app.sdp.core.util.SdpStarterUtils;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(properties = "sdp.frame.page-size=7")
class FrameworkStartupTest {

	@Autowired
	private FrameProperties frameProperties;

	@Test
	void startsTheFrameworkWithItsSettings() {
		assertEquals(7, FrameConstant.pageSize);
		// Uses assertSame, not equals: the lookup must return the very bean that Spring injected.
		assertSame(frameProperties, SdpStarterUtils.getBean("frameProperties"));
		assertEquals(7, frameProperties.getPageSize());
	}
}
