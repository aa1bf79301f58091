/*
 * Generates <className>Service, a prototype-scoped Spring @Service extending
 * app.sdp.core.service.ServiceImpl, and writes it into the service package under builder.filePath.
 * Its add, update, delete-by-id and getAll methods forward to an injected <className>Dao field
 * named dao. makeServiceImpl first gathers the primary-key columns and turns them into typed
 * parameters for the delete method, together with a matching comma-joined argument list. It then
 * assembles the methods and the class. The emitted names add<className>, update<className>,
 * delete<className>ById and getAll<className> are the ones the generated controller calls.
 */
package app.sdp.generator.generator;

import app.sdp.core.annotations.PageHelper;
import app.sdp.core.util.ReflectUtil;
import app.sdp.generator.utils.ColumnInfo;
import app.sdp.generator.utils.CommonUtils;

import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeSpec;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.lang.model.element.Modifier;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 构造服务类
 */
@SuppressWarnings("all")
class MakeService {
    private GeneralBuilder builder;
    private String className;
    private String entityPackages;
    private String servicePackages;
    private String mapperPackages;
    private List<ColumnInfo> columnInfos;
    /**
     * Filled by makeServiceImpl from columnInfos. It starts empty and is only appended to.
     */
    private List<ColumnInfo> primaryKeys = new ArrayList<>();

    /**
     * Sets the class name and the entity and service packages but leaves columnInfos and
     * mapperPackages unset. makeClass reads both of them, so generation goes through the
     * three-argument constructor.
     */
    MakeService(GeneralBuilder builder, String className) {
        this.builder = builder;
        this.className = className;

        entityPackages = StringUtils.isBlank(builder.entityPackages)? builder.packages: builder.entityPackages;
        servicePackages = StringUtils.isBlank(builder.servicePackages)? builder.packages: builder.servicePackages;
    }


    MakeService(GeneralBuilder builder, String className, List<ColumnInfo> columnInfos) {
        this.columnInfos = columnInfos;
        this.builder = builder;
        this.className = className;

        entityPackages = StringUtils.isBlank(builder.entityPackages)? builder.packages: builder.entityPackages;
        servicePackages = StringUtils.isBlank(builder.servicePackages)? builder.packages: builder.servicePackages;
        // The mapper package falls back to builder.packages when blank, which locates the
        // <className>Dao type.
        mapperPackages = StringUtils.isBlank(builder.mapperPackages)? builder.packages: builder.mapperPackages;
    }


    void makeClass() throws IOException{
        makeServiceImpl();
    }


    /**
     * 构造Service类
     * @throws IOException
     */
    private void makeServiceImpl() throws IOException {

        // Key columns are picked in list order, and that order fixes both the delete parameters
        // and the dao call arguments.
        columnInfos.forEach((c)->{
            if (c.isPrimaryKey()){
                primaryKeys.add(c);
            }
        });

        List<MethodSpec> methodSpecs = new ArrayList<>();
        List<ParameterSpec> parameterSpecs = new ArrayList<>();
        List<String> keyParams = new ArrayList<>();
        ClassName managerService = ClassName.get("app.sdp.core.service","ServiceImpl");
        ClassName paramerDto = ClassName.get(entityPackages, className+"Dto");
        // The generated class depends on <className>Dao in the mapper package, injected through
        // @Resource into the field dao.
        ClassName paramerDao = ClassName.get(mapperPackages, className+"Dao");

        // Each key yields a parameter typed by CommonUtils.changeType and named by
        // ReflectUtil.camelName. The same camel name goes into keyParams, so the declared
        // parameters and the forwarded arguments line up one to one.
        primaryKeys.forEach((c)->{
            ParameterSpec paramKey = ParameterSpec.builder(CommonUtils.changeType(c.getType()),ReflectUtil.camelName(c.getName())).build();
            parameterSpecs.add(paramKey);
            keyParams.add(ReflectUtil.camelName(c.getName()));
        });

        // The builder is kept unbuilt and build() is called once per method, giving each method
        // its own dto parameter of type <className>Dto.
        ParameterSpec.Builder paramSpec = ParameterSpec.builder(paramerDto,"dto");
        // The private dao field is annotated @Resource, and every generated method body calls it
        // by that literal name.
        FieldSpec fieldDao = FieldSpec.builder(paramerDao,"dao",Modifier.PRIVATE).addAnnotation(AnnotationSpec.builder(Resource.class).build()).build();

        // flag starts true and is never reassigned on the normal path. The catch block rethrows,
        // so a call that returns always returns true, and any dao failure propagates as an
        // exception.
        MethodSpec method = MethodSpec.methodBuilder("add" + className)
                .addModifiers(Modifier.PUBLIC)
                .addParameter(paramSpec.build())
                .returns(Boolean.class)
                .addException(Exception.class)
                .addStatement("$T flag = true",Boolean.class)
                .beginControlFlow("try")
                .addStatement("dao.add" + className + "(dto)")
                .endControlFlow()
                .beginControlFlow("catch($T e)", Exception.class)
                .addStatement("flag=false")
                .addStatement("throw e")
                .endControlFlow()
                .addStatement("return $L", "flag")
                .addJavadoc("新增" + className + "表记录\n").build();
        methodSpecs.add(method);

        // Same shape as add, forwarding to dao.update<className>(dto).
        method =  MethodSpec.methodBuilder("update" + className)
                .addModifiers(Modifier.PUBLIC)
                .addParameter(paramSpec.build())
                .returns(Boolean.class)
                .addException(Exception.class)
                .addStatement("$T flag = true",Boolean.class)
                .beginControlFlow("try")
                .addStatement("dao.update" + className + "(dto)")
                .endControlFlow()
                .beginControlFlow("catch($T e)", Exception.class)
                .addStatement("flag=false")
                .addStatement("throw e")
                .endControlFlow()
                .addStatement("return $L", "flag")
                .addJavadoc("修改" + className + "表记录\n").build();
        methodSpecs.add(method);

        // Joins the key names with commas and no trailing separator. For example, keys id and
        // orgId give id,orgId, and no keys give an empty string, so the dao call then has no
        // arguments.
        String params = "";
        //删除方法
        for (int i=0;i<keyParams.size();i++){
            if (i != keyParams.size() -1){
                params  = params + keyParams.get(i) +",";
            }else{
                params  = params + keyParams.get(i);
            }
        }

        // Takes the key parameters instead of a dto and forwards them in the same order to
        // dao.delete<className>ById.
        method = MethodSpec.methodBuilder("delete"+className+"ById")
                .addModifiers(Modifier.PUBLIC)
                .addParameters(parameterSpecs)
                .returns(Boolean.class)
                .addException(Exception.class)
                .addStatement("$T flag = true",Boolean.class)
                .beginControlFlow("try")
                .addStatement("dao.delete" + className + "ById(" + params + ")")
                .endControlFlow()
                .beginControlFlow("catch($T e)", Exception.class)
                .addStatement("flag=false")
                .addStatement("throw e")
                .endControlFlow()
                .addStatement("return $L", "flag")
                .addJavadoc("根据ID删除" + className + "表记录\n").build();
        methodSpecs.add(method);

        // getAll has no try block and declares no exception. It is annotated @PageHelper and
        // returns the dao's List<<className>Dto> directly.
        method = MethodSpec.methodBuilder("getAll"+className)
                .addModifiers(Modifier.PUBLIC)
                .addParameter(paramSpec.build())
                .returns(ParameterizedTypeName.get(ClassName.get(List.class), paramerDto))
                .addAnnotation(AnnotationSpec.builder(PageHelper.class).build())
                .addStatement("return $L","dao.getAll" + className + "(dto)")
                .addJavadoc("获取所有" + className + "表记录\n").build();
        methodSpecs.add(method);

        //定义Service类
        TypeSpec.Builder serviceClassBuilder = TypeSpec.classBuilder(className+"Service")
                .addModifiers(Modifier.PUBLIC)
                .addField(fieldDao)
                .addMethods(methodSpecs)
                .addJavadoc("@author "+ builder.author + "\n")
                .addAnnotation(Service.class)
                .addAnnotation(AnnotationSpec.builder(Scope.class).addMember("value","$S","prototype").build())
                .superclass(managerService);

        //使用JavaFile构造java文本，指定包和类
        JavaFile javaFile = JavaFile.builder(servicePackages,serviceClassBuilder.build()).build();
        //使用writeTo将java写进本地磁盘
        javaFile.writeTo(new File(builder.filePath));
    }

}
