/*
 * Serves POST /sdp/toolcode, which takes a JSON GeneralBuilderDto and runs MySqlMain's code
 * generation for one table, or for the whole database when tableName is "all". The DTO's service
 * name is resolved first from the request and the spring.application.name property. The reply is
 * always a map with "msg" and "flag". Failures are not thrown to the client: a missing table name
 * or any caught exception sets flag to false and puts the reason in msg.
 */
package app.sdp.generator.controller;

import app.sdp.generator.generator.mysql.MySqlMain;
import app.sdp.generator.utils.CommonUtils;
import app.sdp.generator.utils.GeneralBuilderDto;

import io.swagger.v3.oas.annotations.Operation;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 代码生成 前端控制器
 * </p>
 *
 */
@RestController
@Scope("prototype")
@RequestMapping("/sdp")
public class GeneratorController {

    /**
     * Null when the property is absent; it is handed to CommonUtils.serviceName together with the
     * DTO.
     */
    @Value("${spring.application.name:#{null}}")
    private String service_name;

    @Autowired
    private MySqlMain sqlMain;

    public static final Logger logger = LoggerFactory.getLogger(GeneratorController.class);

    @Operation(summary = "生成基础代码工具", description = "@param GeneralBuilderDto<\n" +
            "tableName:需要生成的表名，如果全库生成此值设置成all.\n" +
            "serviceName:默认是微服务注册的服务名，可以自定义.\n" +
            "serviceName:默认是微服务注册的服务名，可以自定义.\n" +
            "author:所属公司的框架默认<示例公司>,可以自定义.\\n" +
            "dtoPackages:DTO的包的路径,如果不另外设置默认:app.dto.\\n" +
            "mapperPackages:DAO包的路径,如果不另外设置默认:app.dao.\\n" +
            "servicePackages:SERVICE包的路径,如果不另外设置默认:app.service.\\n" +
            "controllerPackages:控制器包的路径,如果不另外设置默认:app.action\n" +
            "enableSwagger:默认true设置生成接口API文档 \n>")
    @RequestMapping(value = "/toolcode", method = RequestMethod.POST, produces = "application/json")
    public Map<String, Object> sdpGeneratorCode(@RequestBody GeneralBuilderDto dto) throws Exception {
        Map<String, Object> result = new HashMap<String, Object>();
        // Stays true unless the table name is missing or an exception is caught.
        boolean flag = true;
        try{
            // 1.设置服务名
            dto.setServiceName(CommonUtils.serviceName(dto,service_name));
            String table = dto.getTableName();
            // Only a null tableName is rejected here; any other value, including an empty string,
            // is passed to the generator.
            if(table == null){
                // 为空 返回报错文字
                flag = false;
                logger.info("** 请设置需要生成表的table名称 例如：{\"tableName\":\"test_info\"} **");
                result.put("msg","** 请设置需要生成表的table名称 例如：{\"tableName\":\"test_info\"} **");
            }else{
                // 非空 正常处理
                if("all".equals(table)){
                    // "all" is matched exactly and is case-sensitive, so "ALL" is treated as a
                    // table name.
                    logger.info("** Begin general 全库表的增删改查代码 **");
                }else{
                    logger.info("** Begin general Table:"+table+"代码");
                }
                // 代码生成主程序
                sqlMain.generalBuilder(dto);
                // 结束提示
                if("all".equals(table)){
                    result.put("msg","** 全库"+"  table general success");
                }else{
                    result.put("msg","** "+table+"  table general success");
                }
            }
        }catch (Exception e){
            // Covers failures from both service-name resolution and generation; the exception
            // message becomes msg.
            e.printStackTrace();
            flag = false;
            result.put("msg",e.getMessage());
        }
        // Added on every path, for example {"msg":"** test_info  table general
        // success","flag":true}.
        result.put("flag",flag);
        return result;
    }
}
