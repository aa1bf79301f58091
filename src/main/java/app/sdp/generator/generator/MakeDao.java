/*
 * Emits, through JavaPoet, a public interface "<className>Dao" that extends the core DAO interface
 * and declares four abstract methods over "<className>Dto", then writes it under builder.filePath.
 * The add, update and getAll methods take the DTO as their single parameter named dto, and getAll
 * returns List<<className>Dto>. The delete method instead takes one @Param-annotated argument per
 * primary-key column, in column order, which mirrors the argument order MakeController builds for
 * its delete call.
 */
package app.sdp.generator.generator;

import app.sdp.core.service.DAO;
import app.sdp.core.util.ReflectUtil;
import app.sdp.generator.utils.ColumnInfo;
import app.sdp.generator.utils.CommonUtils;

import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.Modifier;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.annotations.Param;

/**
 * Generates the interface "<className>Dao" extending DAO, declaring add, update, deleteById and
 * getAll for "<className>Dto".
 */
class MakeDao {

    private GeneralBuilder builder;

    //类名
    private String className;

    private String entityPackages;

    private String mapperPackages;

    private List<ColumnInfo> columnInfos;

    /**
     * Filled at the start of makeClass with the primary-key columns, in the order they appear in
     * columnInfos.
     */
    private List<ColumnInfo> primaryKeys = new ArrayList<>();

    MakeDao(GeneralBuilder builder, String className, List<ColumnInfo> columnInfos) {
        this.columnInfos = columnInfos;
        this.builder = builder;
        this.className = className;
        // A blank package setting falls back to builder.packages; mapperPackages decides where the
        // interface is written.
        entityPackages = StringUtils.isBlank(builder.entityPackages)?builder.packages:builder.entityPackages;
        mapperPackages = StringUtils.isBlank(builder.mapperPackages)?builder.packages:builder.mapperPackages;
    }

    void makeClass() throws IOException {
        columnInfos.forEach(c -> {
            if(c.isPrimaryKey()) {
                primaryKeys.add(c);
            }
        });
        List<MethodSpec> methodSpecs = new ArrayList<>();
        List<ParameterSpec> parameterSpecs = new ArrayList<>();
        ClassName baseMapper = ClassName.get(DAO.class);
        ClassName paramerDto = ClassName.get(entityPackages, className + "Dto");
        // For each key, the parameter name and the @Param value are both the camel-cased column
        // name, so MyBatis binds the argument under that same name. The parameter type comes from
        // CommonUtils.changeType, as for the DTO fields.
        primaryKeys.forEach(c->{
            AnnotationSpec paramAnnotation = AnnotationSpec.builder(Param.class)
                    .addMember("value", "$S", ReflectUtil.camelName(c.getName())).build();
            ParameterSpec paramKey = ParameterSpec.builder(CommonUtils.changeType(c.getType()), ReflectUtil.camelName(c.getName())).addAnnotation(paramAnnotation).build();
            parameterSpecs.add(paramKey);
        });
        // The builder is kept, not a finished spec, and build() is called once for each method
        // that takes the DTO.
        ParameterSpec.Builder paramSpec = ParameterSpec.builder(paramerDto, "dto");
        //add方法
        MethodSpec method = MethodSpec.methodBuilder("add" + className)
                .addModifiers(Modifier.PUBLIC, Modifier.ABSTRACT)
                .addParameter(paramSpec.build())
                .addJavadoc("新增" + className + "表记录\n")
                .build();
        methodSpecs.add(method);

        //update方法
        method = MethodSpec.methodBuilder("update" + className)
                .addModifiers(Modifier.PUBLIC, Modifier.ABSTRACT)
                .addParameter(paramSpec.build())
                .addJavadoc("修改" + className + "表记录\n")
                .build();
        methodSpecs.add(method);

        //deleteById方法
        method = MethodSpec.methodBuilder("delete" + className + "ById")
                .addModifiers(Modifier.PUBLIC, Modifier.ABSTRACT)
                .addParameters(parameterSpecs)
                .addJavadoc("根据ID删除" + className + "表记录\n")
                .build();
        methodSpecs.add(method);

        //getAll方法
        method = MethodSpec.methodBuilder("getAll" + className)
                .addModifiers(Modifier.PUBLIC, Modifier.ABSTRACT)
                .addParameter(paramSpec.build())
                .returns(ParameterizedTypeName.get(ClassName.get(List.class),paramerDto))
                .addJavadoc("获取所有" + className + "表记录\n")
                .build();
        methodSpecs.add(method);

        // DAO is added as a raw superinterface, with no type arguments.
        TypeSpec.Builder classBuilder = TypeSpec.interfaceBuilder(className + "Dao")
                .addModifiers(Modifier.PUBLIC)
                .addMethods(methodSpecs)
                .addJavadoc("@author " + builder.author + "\n")
                .addSuperinterface(baseMapper);
        // The interface is written to mapperPackages, while the DTO it refers to lives in
        // entityPackages; JavaPoet adds the import when the two differ.
        JavaFile javaFile = JavaFile.builder(mapperPackages, classBuilder.build()).build();
        javaFile.writeTo(new File(builder.filePath));
    }


}
