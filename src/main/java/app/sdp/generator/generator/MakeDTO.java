/*
 * Emits, through JavaPoet, a Lombok @Data class "<className>Dto" that extends DTO, with one
 * private field per column, and writes it under builder.filePath. Each field's type comes from
 * CommonUtils.changeType, and its name is the camel-cased column name. Primary-key columns get an
 * @ID annotation naming the raw column, with idType AUTO for auto-increment keys. The class is
 * tagged with @TableName, whose value is taken from the first column.
 */
package app.sdp.generator.generator;

import app.sdp.core.dto.DTO;
import app.sdp.core.util.ReflectUtil;
import app.sdp.generator.utils.ColumnInfo;
import app.sdp.generator.utils.CommonUtils;
import app.sdp.generator.utils.ID;
import app.sdp.generator.utils.TableName;

import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.Modifier;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * MakeController and MakeDao reference "<className>Dto", so className must equal the className
 * they are given.
 */
class MakeDTO {
    private GeneralBuilder builder;

    //表名
    private String tableName;

    //类名
    private String className;

    private List<ColumnInfo> columnInfos;

    private String entityPackages;

    MakeDTO(GeneralBuilder builder, String className, List<ColumnInfo> columnInfos) {
        this.builder = builder;
        this.className = className;
        this.columnInfos = columnInfos;
        // The table name comes from the first column, so an empty column list throws
        // IndexOutOfBoundsException here; the other columns' table names are not checked.
        this.tableName= columnInfos.get(0).getTableName();
        entityPackages = StringUtils.isBlank(builder.entityPackages) ? builder.packages : builder.entityPackages;
    }

    void makeClass() throws IOException {
        // MakeController and MakeDao reference "<className>Dto", so className must equal the
        // className they are given.
        TypeSpec.Builder classBuilder = TypeSpec.classBuilder(className + "Dto");
        columnInfos.forEach(c -> {
            // Fields are added in column order, each with the column comment as its Javadoc.
            FieldSpec.Builder fieldBuilder = FieldSpec.builder(CommonUtils.changeType(c.getType()), ReflectUtil.camelName(c.getName()), Modifier.PRIVATE)
                    .addJavadoc(c.getComment() + "\n");
            // 添加swagger注释
            if (builder.enableSwagger) {
                // With enableSwagger set, the same column comment also becomes the OpenAPI @Schema
                // description.
                fieldBuilder.addAnnotation(AnnotationSpec.builder(Schema.class).addMember("description", "$S", c.getComment()).build());
            }
            // Only primary-key columns are annotated; the @ID value is the column name as stored,
            // not the camel-cased field name.
            if (c.isPrimaryKey()) { //主键
                if (!c.isAtuoIncrement()) { //数据库主键生成策略
                    fieldBuilder.addAnnotation(AnnotationSpec.builder(ID.class).addMember("value", "$S", c.getName()).build());
                } else {
                    fieldBuilder.addAnnotation(AnnotationSpec.builder(ID.class).addMember("value", "$S", c.getName()).addMember("idType", "$T.$L", ID.IdType.class, ID.IdType.AUTO.name()).build());
                }
            }
            classBuilder.addField(fieldBuilder.build());
        });
        ClassName dto= ClassName.get(entityPackages, className + "Dto");
        List<TypeName> typeArguments = new ArrayList<>();
        typeArguments.add(dto);
        classBuilder.addModifiers(Modifier.PUBLIC)
                .addAnnotation(Data.class)
                .addAnnotation(AllArgsConstructor.class)
                .addAnnotation(NoArgsConstructor.class)
                .superclass(DTO.class)
                .addAnnotation(AnnotationSpec.builder(TableName.class).addMember("value","$S",tableName).build())
                .addJavadoc("@author " + builder.author + "\n");

        // The DTO is written to entityPackages, the same package MakeController and MakeDao use
        // when they refer to it.
        JavaFile javaFile = JavaFile.builder(entityPackages, classBuilder.build()).build();
        javaFile.writeTo(new File(builder.filePath));
    }
}
