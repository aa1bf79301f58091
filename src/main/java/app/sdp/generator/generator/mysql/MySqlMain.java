package app.sdp.generator.generator.mysql;

import app.sdp.core.envprop.FrameProperties;
import app.sdp.generator.databasehelper.MysqlDatabase;
import app.sdp.generator.generator.GeneralBuilder;
import app.sdp.generator.utils.CommonUtils;
import app.sdp.generator.utils.GeneralBuilderDto;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class MySqlMain {
	/**
	 * Each prototype instance has its own; each loop pass replaces it with the builder for the
	 * current name.
	 */
	public GeneralBuilder builder;
	@Resource
	private FrameProperties frameProperties;

	public void generalBuilder(GeneralBuilderDto builderDto) throws Exception {
		List<String> tables = new ArrayList<>();
		// A comma at index 0 fails this test, so the whole string is taken as one name. In a list,
		// "all" entries are dropped, and names are lowercased and trimmed of spaces around commas.
		if (CommonUtils.fromNullToStr(builderDto.getTableName()).indexOf(",")>0) {
			String[] ts =CommonUtils.fromNullToStr(builderDto.getTableName()).toLowerCase().split("\\s*,\\s*");
			for (String t : ts) {
				if(!"all".equals(t)) {
					tables.add(t);
				}
			}
		} else {
			tables.add(CommonUtils.fromNullToStr(builderDto.getTableName()).toLowerCase());
		}

		for (String tname : tables) {
			// Reached only when the whole input equals "all", ignoring case.
			if ("all".equals(tname)) {
				builder = GeneralBuilder.create(new MysqlDatabase())
						.author(builderDto.getAuthor())
						.filePath("src/main/java/")
						.fileResourcePath("src/main/resources/")
						.entityPackages(CommonUtils.entityPackages(builderDto))
						.mapperPackages(CommonUtils.mapperPackages(builderDto))
						.servicePackages(CommonUtils.servicePackages(builderDto))
						.controllerPackages(CommonUtils.controllerPackages(builderDto))
						.allTables()
						.enableSwagger(builderDto.getEnableSwagger());
			} else {
				builder = GeneralBuilder.create(new MysqlDatabase())
						.author(builderDto.getAuthor())
						.filePath("src/main/java/")
						.fileResourcePath("src/main/resources/")
						.entityPackages(CommonUtils.entityPackages(builderDto))
						.mapperPackages(CommonUtils.mapperPackages(builderDto))
						.servicePackages(CommonUtils.servicePackages(builderDto))
						.controllerPackages(CommonUtils.controllerPackages(builderDto))
						.tables(tname)
						.enableSwagger(builderDto.getEnableSwagger());
			}
			// One generation run per name, in input order.
			builder.gen(builderDto.getServiceName(),frameProperties);
		}
	}

}
