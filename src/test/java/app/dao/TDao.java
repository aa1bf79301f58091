/*
 * Mapper declaring one list query that takes a TDto filter and returns TDto rows, with no SQL
 * annotation.
 */
package app.dao;

import app.dto.TDto;
import app.sdp.core.service.DAO;

import java.util.List;

public interface TDao extends DAO {
	List<TDto> list(TDto dto);
}
