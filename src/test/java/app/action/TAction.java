/*
 * Test controller that exercises the framework. Its @Page methods run a service query and answer
 * with R.baseDTO(), and r builds responses from R's static calls. The unmapped methods are called
 * straight from PagingTest to reach each paging check.
 */
package app.action;

import app.dto.TDto;
import app.sdp.core.action.BaseAction;
import app.sdp.core.annotations.Page;
import app.sdp.core.dto.BaseDTO;
import app.sdp.core.dto.DTO;
import app.sdp.core.dto.R;
import app.sdp.core.service.ServiceImpl;
import app.service.TService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@SuppressWarnings("deprecation")
public class TAction extends BaseAction {
	@Autowired
	private TService tService;

	/**
	 * The annotation names the service bean. The page size comes from configuration unless size is
	 * given.
	 */
	@Page("tService")
	@PostMapping("/t/page")
	public BaseDTO<DTO> page(@RequestBody TDto dto) {
		tService.queryPage(dto);
		// The response comes from R, not from queryPage, whose return value is ignored.
		return R.baseDTO();
	}

	@Page(value = "tService", size = 5)
	@PostMapping("/t/page5")
	public BaseDTO<DTO> pageOfFive(@RequestBody TDto dto) {
		tService.queryPage(dto);
		return R.baseDTO();
	}

	@Page("tService")
	@PostMapping("/t/handler")
	public BaseDTO<DTO> pageByHandler(@RequestBody TDto dto) {
		tService.queryByHandler(dto);
		return R.baseDTO();
	}

	@PostMapping("/t/r/{step}")
	public R<Object, Object> r(@PathVariable String step) {
		if ("first".equals(step)) {
			R.push("first", 1);
			return R.success("done");
		}
		if ("plain".equals(step)) {
			R.push("pushed", 2);
			return R.success();
		}
		// fail marks the current R, and self returns that R as the response.
		R.fail("failed");
		return R.self();
	}

	@Page("tService")
	public void noDto(String text) {
	}

	@Page("tService")
	public void twoDtos(TDto one, TDto two) {
	}

	/**
	 * auto = false without a size gives a size of 0, which paging refuses.
	 */
	@Page(value = "tService", auto = false)
	public void sizeZero(TDto dto) {
		tService.queryPage(dto);
	}

	@Page("tService")
	public void refused(TDto dto) {
		tService.queryRefused(dto);
	}

	/**
	 * Names no bean, so paging refuses the call.
	 */
	@Page("noSuchService")
	public void notAService(TDto dto) {
	}

	public void fails() {
		throw new IllegalStateException("action failed");
	}

	/**
	 * Looks up the service bean by its name through BaseAction.
	 */
	public ServiceImpl<?> serviceByName() {
		return getService("tService");
	}

	/**
	 * PagingTest expects this to return the injected bean itself.
	 */
	public BaseAction self() {
		return proxy();
	}
}
