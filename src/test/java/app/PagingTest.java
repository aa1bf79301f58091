/*
 * Integration test of paging and responses. It drives TAction both over HTTP through MockMvc and
 * by direct calls. Each test starts from a freshly recreated seven-row table, and the page size
 * property is 3. The numbers below follow from 7 rows at 3 a page, unless an annotation overrides
 * the size.
 */
package app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import app.action.TAction;
import app.dao.TDao;
import app.dto.TDto;
import app.sdp.core.action.config.PageContextHolder;
import app.sdp.core.util.ServiceFactory;
import app.service.TService;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Page size 3 against 7 rows gives pages of 3, 3 and 1, so page 2 has neighbours on both sides.
 */
@SpringBootTest(properties = "sdp.frame.page-size=3")
@AutoConfigureMockMvc
class PagingTest {
	@Autowired
	private MockMvc mvc;
	@Autowired
	private JdbcTemplate jdbc;
	@Autowired
	private TAction action;
	@Autowired
	private TService tService;
	@Autowired
	private TDao tDao;

	@BeforeEach
	void sevenRows() {
		// Dropped and recreated before every test, so each test sees exactly seven rows whatever
		// the order tests run in.
		jdbc.execute("drop table if exists t_page");
		jdbc.execute("create table t_page(id int primary key, name varchar(20))");
		for (int i = 1; i <= 7; i++) {
			jdbc.update("insert into t_page values (?, ?)", i, "row" + i);
		}
	}

	private ResultActions call(String path, String body) throws Exception {
		return mvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content(body));
	}

	@Test
	void pagesAnActionThroughItsService() throws Exception {
		// Page 2 at size 3 skips rows 1 to 3. totalPage is 3 because 7 divided by 3 rounds up.
		call("/t/page", "{\"currentPage\":2}")
				.andExpect(jsonPath("$.records[*].id").value(contains(4, 5, 6)))
				.andExpect(jsonPath("$.totalRecord").value(7))
				.andExpect(jsonPath("$.totalPage").value(3))
				.andExpect(jsonPath("$.hasNextPage").value(true))
				.andExpect(jsonPath("$.hasPreviousPage").value(true))
				.andExpect(jsonPath("$.currentPage").value(2));
		// Without currentPage the first page is answered.
		call("/t/page", "{}").andExpect(jsonPath("$.records[*].id").value(contains(1, 2, 3)));
	}

	@Test
	void theAnnotationsSizeWinsAndPageHandlerPagesAlike() throws Exception {
		// The annotation's size of 5 overrides the configured 3, so page 1 holds rows 1 to 5.
		call("/t/page5", "{\"currentPage\":1}").andExpect(jsonPath("$.records[*].id").value(contains(1, 2, 3, 4, 5)));
		// A query run through a handler must page the same way, giving the same rows and totals as
		// /t/page.
		call("/t/handler", "{\"currentPage\":2}")
				.andExpect(jsonPath("$.records[*].id").value(contains(4, 5, 6)))
				.andExpect(jsonPath("$.totalRecord").value(7))
				.andExpect(jsonPath("$.totalPage").value(3));
	}

	@Test
	void eachCallAnswersItsOwnR() throws Exception {
		// The body is empty because r takes no request body. Success with data sets flag and data,
		// and the pushed key sits beside them.
		call("/t/r/first", "").andExpect(jsonPath("$.flag").value(true))
				.andExpect(jsonPath("$.data").value("done"))
				.andExpect(jsonPath("$.first").value(1));
		// Each request gets its own R, so the key pushed by the earlier call is absent.
		call("/t/r/second", "").andExpect(jsonPath("$.flag").value(false))
				.andExpect(jsonPath("$.msg").value("failed"))
				.andExpect(jsonPath("$.first").doesNotExist());
		// When success is called without data, the pushed value appears under data, next to msg
		// success and code 200.
		call("/t/r/plain", "").andExpect(jsonPath("$.msg").value("success"))
				.andExpect(jsonPath("$.code").value(200))
				.andExpect(jsonPath("$.data.pushed").value(2));
	}

	@Test
	void wrongPagingSetUpsFailWithTheCodesMessages() {
		TDto dto = new TDto();
		// A @Page method without a DTO parameter is refused with this message.
		assertThatThrownBy(() -> action.noDto("x")).hasMessageContaining("NO DTO Object parameter");
		// A @Page method with two DTO parameters is refused as well.
		assertThatThrownBy(() -> action.twoDtos(dto, new TDto())).hasMessageContaining("two many DTO parameter");
		// auto = false with no size leaves a page size of 0, which paging refuses.
		assertThatThrownBy(() -> action.sizeZero(dto))
				.hasMessageContaining("the Page annotations parameter auto value must be true when the page size is 0");
		// The refused call leaves no paging behind: the next plain service call on this thread answers.
		assertThat(tService.lookUpDao()).isSameAs(tDao);
		// A paged method failing before its query leaves no page for the next plain query either.
		assertThatThrownBy(() -> action.refused(dto)).hasMessageContaining("refused before the query");
		assertThat(tService.queryAll(dto)).hasSize(7);
		// A @Page value that names no service bean fails with this message.
		assertThatThrownBy(() -> action.notAService(dto))
				.hasMessageContaining("The service instance must inherit the class of the app.core.service.ServiceImpl");
	}

	@Test
	void aFailingActionLeavesItsRFailed() {
		// Called directly, outside MockMvc, yet the failure still marks the current R.
		assertThatThrownBy(action::fails).isInstanceOf(IllegalStateException.class);
		// Read back after the throw: flag is false, code is 500, and data holds the exception's
		// message.
		Map<?, ?> r = PageContextHolder.getTargetR();
		assertThat(r.get("flag")).isEqualTo(false);
		assertThat(r.get("code")).isEqualTo(500);
		assertThat(r.get("data")).isEqualTo("action failed");
	}

	@Test
	void findsServicesAndDaosByName() {
		// Lookups by name must return the beans Spring injected: the service's DAO, a service
		// through ServiceFactory, one through BaseAction, and the action itself through proxy.
		assertThat(tService.lookUpDao()).isSameAs(tDao);
		assertThat(ServiceFactory.createService("tService")).isSameAs(tService);
		assertThat(action.serviceByName()).isSameAs(tService);
		assertThat(action.self()).isSameAs(action);
	}
}
