/*
 * Generates code for MySQL tables. The table-name text from the request becomes a list of
 * lowercased names. For each name, a fresh GeneralBuilder is configured with the request's author,
 * packages and Swagger flag, then run with the service name and the injected frame properties. The
 * bean is prototype-scoped, so each injection gets its own instance and its own builder field.
 */
package app.sdp.generator.generator.mysql;

import app.sdp.core.envprop.FrameProperties;
import app.sdp.generator.databasehelper.MysqlDatabase;
import app.sdp.generator.generator.GeneralBuilder;
import app.sdp.generator.utils.CommonUtils;
import app.sdp.generator.utils.GeneralBuilderDto;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 自动生成service
 */
@Component
@Scope("prototype")
public class MySqlMain {
    /**
     * Replaced on every loop pass, so after the method returns it points at the builder of the
     * last table processed.
     */
    public GeneralBuilder builder;

    @Resource
    private FrameProperties frameProperties;

    public void generalBuilder(GeneralBuilderDto builderDto) throws Exception
    {
        List<String> tables = new ArrayList<>();
        // Only a comma after the first character counts as a list. For example, "User, all ,Order"
        // splits into user, all and order, then all is dropped, leaving user and order. So
        // allTables is chosen only when "all" is the sole entry.
        if (CommonUtils.fromNullToStr(builderDto.getTableName()).indexOf(",") > 0) {
            String[] ts = CommonUtils.fromNullToStr(builderDto.getTableName()).toLowerCase().split("\\s*,\\s*");
            for (String t : ts) {
                if (!t.equals("all")) {
                    tables.add(t);
                }
            }
        } else {
            tables.add(CommonUtils.fromNullToStr(builderDto.getTableName()).toLowerCase());
        }

        for (String tname : tables) {
            // A lone "all" selects every table; any other name is passed to tables() as given.
            if ("all".equals(tname)) {
                builder = GeneralBuilder.create(new MysqlDatabase())
                        .author(builderDto.getAuthor())
                        .filePath("\\src\\main\\java\\")
                        .fileResourcePath("\\src\\main\\resources\\")
                        .entityPackages(CommonUtils.entityPackages(builderDto))
                        .mapperPackages(CommonUtils.mapperPackages(builderDto))
                        .servicePackages(CommonUtils.servicePackages(builderDto))
                        .controllerPackages(CommonUtils.controllerPackages(builderDto))
                        .allTables()
                        .enableSwagger(builderDto.getEnableSwagger());
            } else {
                builder = GeneralBuilder.create(new MysqlDatabase())
                        .author(builderDto.getAuthor())
                        .filePath("\\src\\main\\java\\")
                        .fileResourcePath("\\src\\main\\resources\\")
                        .entityPackages(CommonUtils.entityPackages(builderDto))
                        .mapperPackages(CommonUtils.mapperPackages(builderDto))
                        .servicePackages(CommonUtils.servicePackages(builderDto))
                        .controllerPackages(CommonUtils.controllerPackages(builderDto))
                        .tables(tname)
                        .enableSwagger(builderDto.getEnableSwagger());
            }
            // Generation runs once per entry, so a list of n names produces n separate runs.
            builder.gen(builderDto.getServiceName(),frameProperties);
        }
    }
}
