/*
 * Lombok data class adding id and name to the framework's DTO base.
 */
package app.dto;

import app.sdp.core.dto.DTO;

import lombok.Data;

@Data
public class TDto extends DTO {
	private Integer id;
	private String name;
}
