/*
 * Test service on the framework's ServiceImpl that lists TDto rows through TDao, with and without
 * @PageHelper. It also has a @PageHelper method that throws before querying and one that pages
 * through an anonymous PageHandler. lookUpDao fetches a DAO by class from the base class.
 */
package app.service;

import app.dao.TDao;
import app.dto.TDto;
import app.sdp.core.annotations.PageHelper;
import app.sdp.core.service.DAO;
import app.sdp.core.service.ServiceImpl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("tService")
public class TService extends ServiceImpl<TDto> {
	@Autowired
	private TDao dao;

	@PageHelper
	public List<TDto> queryPage(TDto dto) {
		return dao.list(dto);
	}

	@PageHelper
	public List<TDto> queryRefused(TDto dto) {
		// Throws before any DAO call, so no query is issued.
		throw new IllegalStateException("refused before the query");
	}

	public List<TDto> queryAll(TDto dto) {
		return dao.list(dto);
	}

	/** Pages through the deprecated PageHandler instead of @PageHelper. */
	@SuppressWarnings({"deprecation", "unchecked", "rawtypes"})
	public void queryByHandler(TDto dto) {
		// The handler object is created but neither kept nor called in this method.
		new PageHandler() {
			@Override
			public List<Object> handlePage() {
				return (List) dao.list(dto);
			}
		};
	}

	public DAO lookUpDao() {
		return getDAO(TDao.class);
	}
}
