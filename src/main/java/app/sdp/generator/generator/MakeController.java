/*
 * Emits, through JavaPoet, the source of a Spring REST controller for one table's class name and
 * writes it under builder.filePath. The constructor settles the target packages. makeClass then
 * assembles the type from a @Resource-injected service field and four handler methods, each built
 * by its own helper that returns a MethodSpec. The generated bodies call service methods by names
 * joined from plain strings, so those names only compile if the service class declares matching
 * methods. The delete helper reads columnInfos and fills the shared primaryKeys list, whose order
 * fixes the argument order of the generated delete call.
 */
package app.sdp.generator.generator;

import app.sdp.core.annotations.Page;
import app.sdp.core.dto.R;
import app.sdp.generator.utils.ColumnInfo;
import app.sdp.generator.utils.CommonUtils;

import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;
import com.squareup.javapoet.WildcardTypeName;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.Resource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.Modifier;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Generates the REST controller "<className>Action" with four POST endpoints under /api. Each
 * endpoint delegates to the injected "<className>Service" and carries OpenAPI annotations.
 */
class MakeController {

    /**
     * Supplies the package settings, the author for the generated Javadoc and the output directory
     * filePath.
     */
    private GeneralBuilder builder;

    //类名
    private String className;

    private String entityPackages;

    private String servicePackages;

    private String controllerPackages;

    private String service_name;

    /**
     * Read only by delete, to find the primary-key columns.
     */
    private List<ColumnInfo> columnInfos;

    /**
     * Filled by delete in the order the columns appear in columnInfos; that order becomes the
     * argument order of the generated delete call.
     */
    private List<ColumnInfo> primaryKeys = new ArrayList<>();

    /**
     * service_name is stored but plays no part in the emitted code; the service class and field
     * names are derived from className instead.
     */
    MakeController(GeneralBuilder builder, String className, List<ColumnInfo> columnInfos, String service_name) {
        this.columnInfos = columnInfos;
        this.builder = builder;
        this.className = className;
        this.service_name = service_name;
        // A blank package setting (null, empty or whitespace only) falls back to builder.packages;
        // for example, entityPackages "" with packages "a.b" gives "a.b". The same rule applies to
        // the controller and service packages below.
        entityPackages = StringUtils.isBlank(builder.entityPackages)?builder.packages:builder.entityPackages;
        controllerPackages = StringUtils.isBlank(builder.controllerPackages)?builder.packages:builder.controllerPackages;
        servicePackages = StringUtils.isBlank(builder.servicePackages)?builder.packages:builder.servicePackages;
    }

    /**
     * Sole entry point; each call builds and writes one controller source file.
     */
    void makeClass() throws IOException {
        makeController();
    }

    /**
     * 创建Controller
     */
    private void makeController() throws IOException {
        // These names must match the classes the other generators emit: "<className>Service" in
        // the service package and "<className>Dto" in the entity package. MakeDTO writes that DTO
        // when it is given the same className.
        ClassName service = ClassName.get(servicePackages, className + "Service");
        ClassName entity = ClassName.get(entityPackages, className + "Dto");
        // The request body type; the @RequestBody annotation built next makes Spring bind the JSON
        // body of each request to this parameter.
        ClassName paramerDto = ClassName.get(entityPackages, className + "Dto");
        AnnotationSpec parameterAnnotation = AnnotationSpec.builder(RequestBody.class).build();
        // One ParameterSpec is shared by all four methods, and the generated statements refer to
        // it by the literal name "dto", so renaming it here means changing every statement string
        // too.
        ParameterSpec paramSpec = ParameterSpec.builder(paramerDto, "dto").addAnnotation(parameterAnnotation).build();
        // Generated statements call the service through this exact identifier, so it must stay
        // equal to the field name used in the FieldSpec below.
        String serviceName = CommonUtils.lowerName(className) + "Service";

        FieldSpec controllerField = FieldSpec.builder(service, serviceName)
                .addModifiers(Modifier.PRIVATE)
                .addAnnotation(Resource.class)
                .build();

        // Prototype scope makes Spring create a new controller for each lookup. The "/api" prefix
        // plus each method mapping gives paths such as "/api/add<className>".
        TypeSpec.Builder typeSpec = TypeSpec.classBuilder(className + "Action")
                .addModifiers(Modifier.PUBLIC)
                .addJavadoc("@author " + builder.author + "\n")
                .addAnnotation(AnnotationSpec.builder(Tag.class).addMember("name", "$S", className + "表业务处理").build())
                .addAnnotation(RestController.class)
                .addAnnotation(AnnotationSpec.builder(RequestMapping.class).addMember("value", "$S", "/api").build())
                .addAnnotation(AnnotationSpec.builder(Scope.class).addMember("value", "$S", "prototype").build())
                .addModifiers(Modifier.PUBLIC)
                .addField(controllerField)
                .addMethod(add(entity, className, serviceName, paramSpec))
                .addMethod(update(entity, className, serviceName, paramSpec))
                .addMethod(delete(entity, className, serviceName, paramSpec))
                .addMethod(getAll(entity, className, serviceName, paramSpec));
        // JavaPoet places the class in controllerPackages and adds imports for every type
        // referenced through $T or a ClassName.
        JavaFile javaFile = JavaFile.builder(controllerPackages, typeSpec.build()).build();
        // writeTo(File) treats the path as a source root and creates the package directories
        // beneath it.
        javaFile.writeTo(new File(builder.filePath));
    }

    /**
     * 新增
     */
    private MethodSpec add(ClassName entity, String className, String serviceName, ParameterSpec paramSpec) {

        //RequestMapping注解
        AnnotationSpec mapping = AnnotationSpec.builder(RequestMapping.class)
                .addMember("value", "$S", "/add" + className)
                .addMember("method", "$T.$L", RequestMethod.class, RequestMethod.POST.name())
                .addMember("produces", "$S", "application/json")
                .build();
        // The return type is R<?, ?>: R from the core dto package with two unbounded wildcards.
        WildcardTypeName anyType = WildcardTypeName.subtypeOf(Object.class);
        List<TypeName> typeArguments = new ArrayList<>();
        typeArguments.add(anyType);
        typeArguments.add(anyType);
        ClassName resultType = ClassName.get("app.sdp.core.dto", "R");
        // The generated body sets flag to the service's return value; on any exception it sets
        // flag to false and rethrows, so R.success(flag) is only reached after the service call
        // returns normally. The method declares throws Exception so that the rethrow compiles.
        return MethodSpec.methodBuilder("add" + className)
                .returns(ParameterizedTypeName.get(resultType, typeArguments.toArray(new TypeName[typeArguments.size()])))
                .addAnnotation(AnnotationSpec.builder(Operation.class).addMember("summary", "$S", "新增" + className + "记录").build())
                .addAnnotation(mapping)
                .addAnnotation(AnnotationSpec.builder(CrossOrigin.class).build())
                .addException(Exception.class)
                .addModifiers(Modifier.PUBLIC)
                .addParameter(paramSpec)
                .addStatement("$T flag = true", Boolean.class)
                .beginControlFlow("try")
                .addStatement("flag = " + serviceName + ".add" + className + "(dto)")
                .endControlFlow()
                .beginControlFlow("catch($T e)", Exception.class)
                .addStatement("flag=false")
                .addStatement("throw e")
                .endControlFlow()
                .addStatement("return $T.success(flag)", R.class)
                .build();
    }

    /**
     * 修改
     */
    private MethodSpec update(ClassName entity, String className, String serviceName, ParameterSpec paramSpec) {
        //RequestMapping注解
        AnnotationSpec mapping = AnnotationSpec.builder(RequestMapping.class)
                .addMember("value", "$S", "/update" + className)
                .addMember("method", "$T.$L", RequestMethod.class, RequestMethod.POST.name())
                .addMember("produces", "$S", "application/json")
                .build();
        WildcardTypeName anyType = WildcardTypeName.subtypeOf(Object.class);
        List<TypeName> typeArguments = new ArrayList<>();
        typeArguments.add(anyType);
        typeArguments.add(anyType);
        ClassName resultType = ClassName.get("app.sdp.core.dto", "R");
        // Same shape as add, except that the body calls update<className>(dto) on the service.
        return MethodSpec.methodBuilder("update" + className)
                .returns(ParameterizedTypeName.get(resultType, typeArguments.toArray(new TypeName[typeArguments.size()])))
                .addAnnotation(AnnotationSpec.builder(Operation.class).addMember("summary", "$S", "修改" + className + "记录").build())
                .addAnnotation(mapping)
                .addAnnotation(AnnotationSpec.builder(CrossOrigin.class).build())
                .addException(Exception.class)
                .addModifiers(Modifier.PUBLIC)
                .addParameter(paramSpec)
                .addStatement("$T flag = true", Boolean.class)
                .beginControlFlow("try")
                .addStatement("flag = " + serviceName + ".update" + className + "(dto)")
                .endControlFlow()
                .beginControlFlow("catch($T e)", Exception.class)
                .addStatement("flag=false")
                .addStatement("throw e")
                .endControlFlow()
                .addStatement("return $T.success(flag)", R.class)
                .build();
    }

    /**
     * 根据ID删除
     */
    private MethodSpec delete(ClassName entity, String className, String serviceName, ParameterSpec paramSpec) {

        // Collects the primary-key columns, keeping the order of columnInfos.
        columnInfos.forEach(c -> {
            if (c.isPrimaryKey()) {
                primaryKeys.add(c);
            }
        });
        // p becomes the argument list of the generated service call: one "dto.get" +
        // capitalName(key) + "()" per key, joined by commas. For two keys, a comma follows the
        // first getter and none follows the last. With no primary keys, p stays empty and the call
        // has no arguments.
        StringBuffer p = new StringBuffer();
        List<String> parameters = new ArrayList<>();
        primaryKeys.forEach(c -> {
            parameters.add(c.getName());
        });
        // The last index gets no trailing comma, which keeps the argument list valid Java.
        for (int i = 0; i < parameters.size(); i++) {
            if(i!=parameters.size()-1) {
                p.append("dto.get" + CommonUtils.capitalName(parameters.get(i)) + "()");
                p.append(",");
            } else {
                p.append("dto.get" + CommonUtils.capitalName(parameters.get(i)) + "()");
            }
        }
        //RequestMapping注解
        AnnotationSpec mapping = AnnotationSpec.builder(RequestMapping.class)
                .addMember("value", "$S", "/delete" + className)
                .addMember("method", "$T.$L", RequestMethod.class, RequestMethod.POST.name())
                .addMember("produces", "$S", "application/json")
                .build();
        WildcardTypeName anyType = WildcardTypeName.subtypeOf(Object.class);
        List<TypeName> typeArguments = new ArrayList<>();
        typeArguments.add(anyType);
        typeArguments.add(anyType);
        ClassName resultType = ClassName.get("app.sdp.core.dto", "R");
        // Unlike add and update, the service is called with the individual key values read from
        // the DTO, not with the DTO itself.
        return MethodSpec.methodBuilder("delete" + className + "ById")
                .returns(ParameterizedTypeName.get(resultType, typeArguments.toArray(new TypeName[typeArguments.size()])))
                .addAnnotation(AnnotationSpec.builder(Operation.class).addMember("summary", "$S", "根据ID删除" + className + "记录").build())
                .addAnnotation(mapping)
                .addAnnotation(AnnotationSpec.builder(CrossOrigin.class).build())
                .addException(Exception.class)
                .addModifiers(Modifier.PUBLIC)
                .addParameter(paramSpec)
                .addStatement("$T flag = true", Boolean.class)
                .beginControlFlow("try")
                .addStatement("flag = " + serviceName + ".delete" + className + "ById(" +p.toString() + ")")
                .endControlFlow()
                .beginControlFlow("catch($T e)", Exception.class)
                .addStatement("flag=false")
                .addStatement("throw e")
                .endControlFlow()
                .addStatement("return $T.success(flag)", R.class)
                .build();
    }

    /**
     * 获取所有
     */
    private MethodSpec getAll(ClassName entity, String className, String serviceName, ParameterSpec paramSpec) {
        // This rebuilds the same <className>Dto type as makeController; it types the local list in
        // the generated body.
        ClassName paramerDto = ClassName.get(entityPackages, className + "Dto");

        //RequestMapping注解
        AnnotationSpec mapping = AnnotationSpec.builder(RequestMapping.class)
                .addMember("value", "$S", "/getAll" + className)
                .addMember("method", "$T.$L", RequestMethod.class, RequestMethod.POST.name())
                .addMember("produces", "$S", "application/json")
                .build();
        // The return type is BaseDTO<DTO>, both from the core dto package, instead of the R<?, ?>
        // used by the other three endpoints.
        ClassName baseDtoType = ClassName.get("app.sdp.core.dto", "BaseDTO");
        ClassName DTO = ClassName.get("app.sdp.core.dto", "DTO");
        List<TypeName> rtypeArguments = new ArrayList<>();
        rtypeArguments.add(DTO);

        // The generated method carries @Page with the service field name as value and auto=true.
        // Its body stores the service's getAll result in a List<<className>Dto> named data and
        // returns R.baseDTO().
        return MethodSpec.methodBuilder("getAll" + className)
                .returns(ParameterizedTypeName.get(baseDtoType, rtypeArguments.toArray(new TypeName[rtypeArguments.size()])))
                .addAnnotation(AnnotationSpec.builder(Operation.class).addMember("summary", "$S", "获取" + className + "表全部记录").build())
                .addAnnotation(mapping)
                .addAnnotation(AnnotationSpec.builder(CrossOrigin.class).build())
                .addAnnotation(AnnotationSpec.builder(Page.class).addMember("value", "$S", serviceName).addMember("auto","$L","true").build())
                .addException(Exception.class)
                .addModifiers(Modifier.PUBLIC)
                .addParameter(paramSpec)
                .addStatement("$T<$T> data = " + serviceName + ".getAll" + className + "(dto)", List.class, paramerDto)
                .addStatement("return $T.baseDTO()", R.class)
                .build();
    }


}
