/*
 * Builds the Java source of a Spring REST controller for one table with JavaPoet and writes it
 * under the builder's file path. The constructor resolves the entity, service and controller
 * packages, falling back to builder.packages wherever a specific one is blank. makeClass runs
 * makeController, which assembles the class annotations, an injected service field and four
 * endpoint methods produced by add, update, delete and getAll. Every endpoint takes the same
 * @RequestBody dto parameter and calls a service method whose name is built from className, so the
 * generated service has to expose exactly those names. delete also scans the column list to find
 * primary keys.
 */
package app.sdp.generator.generator;

import app.sdp.core.annotations.EnableSDPFeign;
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

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.lang.model.element.Modifier;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 构造基础方法
 */
@SuppressWarnings("all")
class MakeController {
    /**
     * Generates <className>Action, a prototype-scoped REST controller with add, update, delete and
     * getAll endpoints that delegate to the injected service.
     */
    private GeneralBuilder builder;
    /**
     * Base name for the generated class and its collaborators: it gets the suffixes Action,
     * Service and Dto, and it is appended to every endpoint path and method name.
     */
    private String className;
    private String entityPackages;
    private String servicePackages;
    private String controllerPackages;
    private String service_name;
    private List<ColumnInfo> columnInfos;
    /**
     * Filled by delete from columnInfos. It starts empty and is only ever appended to.
     */
    private List<ColumnInfo> primaryKeys = new ArrayList<>();

    /**
     * Only stores the arguments and resolves package names; no file is written until makeClass
     * runs.
     */
    MakeController(GeneralBuilder builder, String className, List<ColumnInfo> columnInfos,String service_name) {
        this.columnInfos = columnInfos;
        this.builder = builder;
        this.className = className;
        this.service_name = service_name;
        // isBlank treats null, empty and whitespace-only as blank, so any of these selects
        // builder.packages. The same fallback is used for the controller and service packages.
        entityPackages = StringUtils.isBlank(builder.entityPackages)? builder.packages: builder.entityPackages;
        controllerPackages = StringUtils.isBlank(builder.controllerPackages)? builder.packages: builder.controllerPackages;
        servicePackages = StringUtils.isBlank(builder.servicePackages)? builder.packages: builder.servicePackages;
    }


    void makeClass() throws IOException{
        makeController();
    }



    private void makeController() throws IOException {
        // These names must match the classes MakeService and MakeDTO write: <className>Service in
        // the service package and <className>Dto in the entity package.
        ClassName service = ClassName.get(servicePackages, className+"Service");
        // entity and paramerDto resolve to the same <className>Dto class; the request parameter is
        // built from paramerDto.
        ClassName entity = ClassName.get(entityPackages, className+"Dto");
        ClassName paramerDto = ClassName.get(entityPackages, className+"Dto");

        //手动创建RequestBody注解
        AnnotationSpec parameterAnnotation = AnnotationSpec.builder(RequestBody.class).build();

        // One ParameterSpec is shared by all four endpoints. The generated statements refer to it
        // by the literal name dto, so renaming it here means changing every statement string too.
        ParameterSpec paramSpec = ParameterSpec.builder(paramerDto,"dto").addAnnotation(parameterAnnotation).build();
        //手动创建属性
        String serviceName = CommonUtils.lowerName(className) + "Service";
        // The field name is CommonUtils.lowerName(className) followed by Service. The same
        // serviceName string is spliced into each generated call as the call target, which keeps
        // the field and the calls in step.
        FieldSpec controllerField = FieldSpec.builder(service, serviceName)
                .addModifiers(Modifier.PRIVATE)
                .addAnnotation(Resource.class)
                .build();

        // The class is mapped under /api and each method adds its own path, so with className User
        // the add endpoint becomes /api/addUser. The methods appear in the output in the order
        // they are added here.
        TypeSpec.Builder typeSpec = TypeSpec.classBuilder(className+"Action")
                .addModifiers(Modifier.PUBLIC)
                .addJavadoc("@author "+ builder.author + "\n")
                .addAnnotation(AnnotationSpec.builder(Api.class).addMember("tags","$S",className + "表业务处理").build())
                .addAnnotation(RestController.class)
                .addAnnotation(AnnotationSpec.builder(RequestMapping.class).addMember("value","$S","/api").build())
                .addAnnotation(AnnotationSpec.builder(Scope.class).addMember("value","$S","prototype").build())
                .addAnnotation(AnnotationSpec.builder(EnableSDPFeign.class).addMember("value","$S",service_name).build())
                .addModifiers(Modifier.PUBLIC)
                .addField(controllerField)
                .addMethod(add(entity, className, serviceName, paramSpec))//添加一个基本的增删改查业务
                .addMethod(update(entity, className, serviceName, paramSpec))
                .addMethod(delete(entity, className, serviceName, paramSpec))
                .addMethod(getAll(entity, className, serviceName, paramSpec));

        //使用JavaFile构造java文本，指定包和类
        JavaFile javaFile = JavaFile.builder(controllerPackages,typeSpec.build()).build();
        //使用writeTo将java写进本地磁盘
        javaFile.writeTo(new File(builder.filePath));
    }

    //增加方法
    private MethodSpec add(ClassName entity,String className,String serviceName,ParameterSpec paramSpec){

        // The endpoint accepts POST and produces JSON. The $T.$L form renders RequestMethod.POST
        // with the enum type imported into the generated file.
        AnnotationSpec requestMapping = AnnotationSpec.builder(RequestMapping.class)
                .addMember("value","$S","/add" + className)
                .addMember("method","$T.$L",RequestMethod.class, RequestMethod.POST.name())
                .addMember("produces", "$S", "application/json").build();
        // Two copies of the ? extends Object wildcard give the return type R<?, ?>.
        WildcardTypeName anyType = WildcardTypeName.subtypeOf(Object.class);
        List<TypeName> typeArguments = new ArrayList<>();
        typeArguments.add(anyType);
        typeArguments.add(anyType);
        // R is named by string for the return type and by class literal for the return statement;
        // both resolve to app.sdp.core.dto.R.
        ClassName rClass = ClassName.get("app.sdp.core.dto", "R");
        // In the generated body, flag starts true and takes the service's boolean result. The
        // catch block rethrows, so return R.success(flag) is reached only when the service call
        // completes, and the response then wraps that service result.
        return MethodSpec.methodBuilder("add" + className)
                .returns(ParameterizedTypeName.get(rClass,
                        typeArguments.toArray(new TypeName[typeArguments.size()])))
                .addAnnotation(AnnotationSpec.builder(ApiOperation.class).addMember("value","$S","新增" + className + "记录").build())
                .addAnnotation(requestMapping)
                .addAnnotation(AnnotationSpec.builder(CrossOrigin.class).build())
                .addException(Exception.class)
                .addModifiers(Modifier.PUBLIC)
                .addParameter(paramSpec)
                .addStatement("$T flag = true",Boolean.class)
                .beginControlFlow("try")
                .addStatement("flag = "+ serviceName +".add" + className + "(dto)")
                .endControlFlow()
                .beginControlFlow("catch($T e)", Exception.class)
                .addStatement("flag=false")
                .addStatement("throw e")
                .endControlFlow()
                .addStatement("return $T.success(flag)",R.class).build();
    }


    //修改方法
    private MethodSpec update(ClassName entity,String className,String serviceName,ParameterSpec paramSpec){

        // Same mapping shape as add, with the path /update<className>.
        AnnotationSpec requestMapping = AnnotationSpec.builder(RequestMapping.class)
                .addMember("value","$S","/update" + className)
                .addMember("method","$T.$L",RequestMethod.class, RequestMethod.POST.name())
                .addMember("produces", "$S", "application/json").build();
        WildcardTypeName anyType = WildcardTypeName.subtypeOf(Object.class);
        List<TypeName> typeArguments = new ArrayList<>();
        typeArguments.add(anyType);
        typeArguments.add(anyType);
        ClassName rClass = ClassName.get("app.sdp.core.dto", "R");
        // Mirrors add but calls update<className>(dto) on the service. It has the same rethrow and
        // success path.
        return MethodSpec.methodBuilder("update" + className)
                .returns(ParameterizedTypeName.get(rClass,
                        typeArguments.toArray(new TypeName[typeArguments.size()])))
                .addAnnotation(AnnotationSpec.builder(ApiOperation.class).addMember("value","$S","修改" + className + "记录").build())
                .addAnnotation(requestMapping)
                .addAnnotation(AnnotationSpec.builder(CrossOrigin.class).build())
                .addException(Exception.class)
                .addModifiers(Modifier.PUBLIC)
                .addParameter(paramSpec)
                .addStatement("$T flag = true",Boolean.class)
                .beginControlFlow("try")
                .addStatement("flag = "+ serviceName +".update" + className + "(dto)")
                .endControlFlow()
                .beginControlFlow("catch($T e)", Exception.class)
                .addStatement("flag=false")
                .addStatement("throw e")
                .endControlFlow()
                .addStatement("return $T.success(flag)",R.class).build();
    }

    //删除方法
    private MethodSpec delete(ClassName entity,String className,String serviceName,ParameterSpec paramSpec){
        // Collects primary-key columns into the primaryKeys field, which then drives the argument
        // list of the generated delete call.
        columnInfos.forEach((c) -> {
            if (c.isPrimaryKey()){
                primaryKeys.add(c);
            }
        });
        // Builds the argument text for the delete call, one dto getter per key. The getter name is
        // dto.get plus CommonUtils.capitalName of the raw column name plus (). With two keys k1
        // and k2 the result is dto.get<capitalName(k1)>(),dto.get<capitalName(k2)>(). With no keys
        // the result is empty and the call is generated with no arguments.
        StringBuffer p = new StringBuffer();
        List<String> parameters = new ArrayList<>();
        primaryKeys.forEach((c) -> {
            parameters.add(c.getName());
        });
        for (int i=0;i<parameters.size();i++){
            // Only the last key is written without a trailing comma, so the list never ends in a
            // separator.
            if (i != parameters.size() -1){
                p.append("dto.get"+CommonUtils.capitalName(parameters.get(i)) +"()");
                p.append(",");
            }else{
                p.append("dto.get"+CommonUtils.capitalName(parameters.get(i)) +"()");
            }
        }
        AnnotationSpec requestMapping = AnnotationSpec.builder(RequestMapping.class)
                .addMember("value","$S","/delete" + className)
                .addMember("method","$T.$L",RequestMethod.class, RequestMethod.POST.name())
                .addMember("produces", "$S", "application/json").build();
        WildcardTypeName anyType = WildcardTypeName.subtypeOf(Object.class);
        List<TypeName> typeArguments = new ArrayList<>();
        typeArguments.add(anyType);
        typeArguments.add(anyType);
        ClassName rClass = ClassName.get("app.sdp.core.dto", "R");
        // The endpoint still receives the whole dto, but it passes only the key getters to the
        // service's delete<className>ById. The argument order follows the order of the primary
        // keys in columnInfos.
        return MethodSpec.methodBuilder("delete" + className + "ById")
                .returns(ParameterizedTypeName.get(rClass,
                        typeArguments.toArray(new TypeName[typeArguments.size()])))
                .addAnnotation(AnnotationSpec.builder(ApiOperation.class).addMember("value","$S","根据ID删除" + className + "记录").build())
                .addAnnotation(requestMapping)
                .addAnnotation(AnnotationSpec.builder(CrossOrigin.class).build())
                .addException(Exception.class)
                .addModifiers(Modifier.PUBLIC)
                .addParameter(paramSpec)
                .addStatement("$T flag = true",Boolean.class)
                .beginControlFlow("try")
                .addStatement("flag = "+ serviceName +".delete" + className + "ById(" + p.toString() + ")")
                .endControlFlow()
                .beginControlFlow("catch($T e)", Exception.class)
                .addStatement("flag=false")
                .addStatement("throw e")
                .endControlFlow()
                .addStatement("return $T.success(flag)",R.class).build();
    }

    //查询所有的方法
    private MethodSpec getAll(ClassName entity,String className,String serviceName,ParameterSpec paramSpec){
        // Element type of the List that the generated body assigns from the service's
        // getAll<className>(dto).
        ClassName paramerDto = ClassName.get(entityPackages, className+"Dto");
        AnnotationSpec requestMapping = AnnotationSpec.builder(RequestMapping.class)
                .addMember("value","$S","/getAll" + className)
                .addMember("method","$T.$L",RequestMethod.class, RequestMethod.POST.name())
                .addMember("produces", "$S", "application/json").build();
        // The return type is BaseDTO<DTO>, unlike the R<?, ?> returned by the other three
        // endpoints.
        ClassName baseDtoClass = ClassName.get("app.sdp.core.dto", "BaseDTO");
        ClassName DTO = ClassName.get("app.sdp.core.dto", "DTO");
        List<TypeName> rtypeArguments = new ArrayList<>();
        rtypeArguments.add(DTO);
        // The generated method carries @Page with value set to the service field name and auto set
        // to true. Its body stores the service result in the local data and returns R.baseDTO().
        return MethodSpec.methodBuilder("getAll" + className)
                .returns(ParameterizedTypeName.get(baseDtoClass,rtypeArguments.toArray(new TypeName[rtypeArguments.size()])))
                .addAnnotation(AnnotationSpec.builder(ApiOperation.class).addMember("value","$S","获取"+className + "表全部记录").build())
                .addAnnotation(requestMapping)
                .addAnnotation(AnnotationSpec.builder(CrossOrigin.class).build())
                .addAnnotation(AnnotationSpec.builder(Page.class).addMember("value","$S",serviceName).addMember("auto","$L","true").build())
                .addException(Exception.class)
                .addModifiers(Modifier.PUBLIC)
                .addParameter(paramSpec)
                .addStatement("$T<$T> data = "+serviceName+".getAll" + className+"(dto)",List.class,paramerDto)
                .addStatement("return $T.baseDTO()",R.class).build();
    }
}
