/*
 * Mutable order row with id, item and qty; Lombok generates the accessors, equality and both
 * constructors.
 */
package app.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class OrderDto {
	private Long id;
	private String item;
	private Integer qty;
}
